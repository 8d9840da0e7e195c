/*
 * Checks that with the China discount flag set the feature is enabled only while the middleware
 * port accepts connections, and that once flags are cleared it is enabled even with the port
 * closed.
 */
package com.evvevik.app.session;

import com.evvevik.core.config.ServerConfig;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import static org.junit.Assert.*;

public class FeatureFlagsTest {

    @Test
    public void chinaDiscountNeedsTheMiddlewareReachableOnlyWhenFlagged() throws Exception {
        String host = ServerConfig.host;
        int port = ServerConfig.port;
        FeatureFlags flags = new FeatureFlags();
        // Port 0 lets the system pick a free loopback port; ServerConfig is pointed at it, and
        // closing the socket later makes that port refuse connections.
        ServerSocket middleware = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            ServerConfig.host = "localhost";
            ServerConfig.port = middleware.getLocalPort();
            flags.addFlag("MT_CHINA_DISCOUNT");
            assertTrue(flags.isChinaDiscountEnabled());
            middleware.close();
            assertFalse(flags.isChinaDiscountEnabled());
            flags.clearFlags();
            assertTrue(flags.isChinaDiscountEnabled());
        } finally {
            // A second close does nothing; ServerConfig's fields are static, so they are put back
            // for other tests.
            middleware.close();
            ServerConfig.host = host;
            ServerConfig.port = port;
        }
    }
}
