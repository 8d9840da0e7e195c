package com.evvevik.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.gui.tab.ParentTab;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.listener.ProgressListener;

/**
 * A page that shows its title (its manifest label) and registers itself under its page code
 * while it is shown.
 */
public abstract class TitlePageActivity extends MTActivity implements ProgressListener {

    public TitlePageActivity(short pageCode) {
        super(pageCode);
    }

    /**
     * The page's content: its title, then what a subclass adds.
     */
    protected LinearLayout page = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(16, 16, 16, 16);
        TextView title = new TextView(this);
        title.setText(getTitle());
        title.setTextSize(20);
        page.addView(title);
        setContentView(page);
    }

    /**
     * Adds a button that shows the page of the code inside the tab host.
     */
    protected void addSubPage(int label, final short code) {
        Button item = new Button(this);
        item.setText(label);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParentTab parentTab = (ParentTab) getIntent().getSerializableExtra("parent_tab");
                parentTab.getActivity().showPage(code, parentTab);
            }
        });
        page.addView(item);
    }

    @Override
    protected void onResume() {
        PageRegistry.getInstance().register(Short.valueOf(pageCode), this);
        super.onResume();
    }

    @Override
    public void closePage() {
        PageRegistry.getInstance().unregister(Short.valueOf(pageCode));
        finish();
    }
}
