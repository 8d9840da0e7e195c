/*
 * Adds a home-tab choice to the before-login settings. It creates one radio button for each module
 * from ModuleManager and uses the module type itself as the button's view id. The choice is stored
 * under DEFAULT_HOME_PAGE as that type minus 2. Changes in the language and colour groups fall
 * through to the parent's handler.
 */
package com.evvevik.mtrader.gui.setting.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.manager.ModuleManager;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.util.app.PreferenceUtil;

/**
 * Settings inside the app: those before login and the home tab, stored as DEFAULT_HOME_PAGE (the
 * module type less 2, as the main tab reads it).
 */
public class TradeInsideSettingsPageActivity extends BeforeLoginSettingsPageActivity {

    public TradeInsideSettingsPageActivity() {
        // Page code 107 is the page the snapshot tab host builds for module type 8.
        super((short) 107);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RadioGroup homeTabs = (RadioGroup) findViewById(R.id.home_tab_group);
        for (Short module : ModuleManager.getInstance().getModules()) {
            RadioButton option = new RadioButton(this);
            // Because the view id is the module type, a plain minus 2 or plus 2 converts between a
            // button and its stored value.
            option.setId(module.intValue());
            option.setText(ModuleHelper.getLabel(module.shortValue()));
            homeTabs.addView(option);
        }
        // For example, a stored 3 checks the button with id 5, which is module type 5; the default
        // 0 points to type 2.
        homeTabs.check(PreferenceUtil.getInt(this, PreferenceKeys.prefsName, "DEFAULT_HOME_PAGE", 0) + 2);
        // The listener is attached after the initial check, so restoring the saved choice does not
        // write it again.
        homeTabs.setOnCheckedChangeListener(this);
        findViewById(R.id.home_tab_label).setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.home_tab_group) {
            PreferenceUtil.putInt(this, PreferenceKeys.prefsName, "DEFAULT_HOME_PAGE", checkedId - 2);
        } else {
            super.onCheckedChanged(group, checkedId);
        }
    }
}
