/*
 * Feeds hand-written bodies through three key=value parsers and checks the fields that come out:
 * unknown keys and lines without '=' are skipped, a value keeps any later '=' signs, empty list
 * entries are dropped and text is read as UTF-8.
 */
package com.evvevik.app.network.parsers;

import com.evvevik.app.model.NewsInfo;
import com.evvevik.app.model.ResponseInfo;
import com.evvevik.app.stock.StockInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/** The entitlement server's "key=value" answers. */
public class EntitlementParsersTest {

    /**
     * Encodes as UTF-8, so the non-ASCII source name survives only if the parser decodes UTF-8
     * too.
     */
    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void valuesSplitAtTheFirstEqualsSignAndOtherLinesAreSkipped() throws Exception {
        ResponseInfo token = new ResponseInfoParser().parse(text("noise\ncode=126\nfoo=bar\ntoken=QUJD==\nextra=a=b\n"));
        assertEquals(126, token.getCode());
        assertEquals("QUJD==", token.getToken());
        assertEquals("a=b", token.getExtra());
        NewsInfo news = new NewsInfoParser().parse(text("enabled=true\nsourceIds=,MT_TELETEXT,,MT_SNAPSHOT_I\nsourceName=港股\n"));
        assertTrue(news.isEnabled());
        assertEquals(List.of("MT_TELETEXT", "MT_SNAPSHOT_I"), news.getSourceIds());
        assertEquals("港股", news.getSourceName());
        // a refusal has no token line: NewsInfoRequestTask tells it by the null token
        assertNull(new NewsInfoParser().parse(text("code=900401\n")).getToken());
        // Each stock line splits at its first comma into code and name, so commas in the name
        // stay; a line without a comma gets an empty name, and other keys add no stock.
        List<StockInfo> stocks = new NewsButtonParser().parse(text("stock=00005,Harbour Bank, Ltd\nstock=02800\nname=x\n"));
        assertEquals(2, stocks.size());
        assertEquals("Harbour Bank, Ltd", stocks.get(0).name);
        assertEquals("", stocks.get(1).name);
    }
}
