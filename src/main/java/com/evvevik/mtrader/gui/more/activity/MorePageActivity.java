/*
 * Builds one button for each module that ModuleManager lists for the More page, and tags each
 * button with its module type. A click reads the ParentTab that the tab host put in this page's
 * intent under "parent_tab". It then opens the tagged module from that ParentTab's host activity.
 */
package com.evvevik.mtrader.gui.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvevik.gui.activity.TitlePageActivity;
import com.evvevik.gui.manager.ModuleManager;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.util.ModuleHelper;

/**
 * The modules that are not on the tab bar; choosing one shows its tab in the tab host.
 */
public class MorePageActivity extends TitlePageActivity implements View.OnClickListener {

    public MorePageActivity() {
        super((short) 109);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (Short module : ModuleManager.getInstance().getMoreModules()) {
            Button item = new Button(this);
            item.setText(ModuleHelper.getLabel(module.shortValue()));
            // onClick reads the tag back and casts it to Short, so the tag must stay a Short
            // module type.
            item.setTag(module);
            item.setOnClickListener(this);
            page.addView(item);
        }
    }

    @Override
    public void onClick(View item) {
        // This relies on the tab host having added the shared ParentTab to this page's intent when
        // it built the tab.
        ParentTab parentTab = (ParentTab) getIntent().getSerializableExtra("parent_tab");
        ModuleHelper.openModule(parentTab.getActivity(), ((Short) item.getTag()).shortValue());
    }
}
