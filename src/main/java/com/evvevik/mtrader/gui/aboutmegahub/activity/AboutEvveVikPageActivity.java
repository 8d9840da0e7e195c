/*
 * Shows the app's name in size-20 text and, below it, the version name prefixed with "v"; both are
 * added to the page container of the title-page base class.
 */
package com.evvevik.mtrader.gui.aboutmegahub.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.TitlePageActivity;

/**
 * The app's name and version.
 */
public class AboutEvveVikPageActivity extends TitlePageActivity {

    public AboutEvveVikPageActivity() {
        // Page code 108 is the page the snapshot tab host builds for module type 9.
        super((short) 108);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(20);
        page.addView(name);
        TextView version = new TextView(this);
        try {
            version.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, the version line stays
            // empty and the page still opens.
            version.setText("");
        }
        page.addView(version);
    }
}
