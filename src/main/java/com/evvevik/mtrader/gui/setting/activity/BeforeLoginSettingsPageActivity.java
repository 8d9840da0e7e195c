/*
 * Binds two radio groups of the settings layout to int preferences. The language group maps to
 * four stored values and the colour group to one of two. onCreate checks the stored choices before
 * it attaches the listener, so those initial check calls write nothing back. onCheckedChanged
 * turns the checked button id into the stored value by its position. A subclass passes its own
 * page code and adds to the same layout.
 */
package com.evvevik.mtrader.gui.setting.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.TitlePageActivity;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.util.app.PreferenceUtil;

/**
 * Settings before login: the language and the price colour scheme that the pages read from the
 * preferences.
 */
public class BeforeLoginSettingsPageActivity extends TitlePageActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * These ids are in the same order as languages(), so index i links a button to its stored
     * value.
     */
    private static final int[] LANGUAGE_OPTIONS = { R.id.language_option_1, R.id.language_option_2,
            R.id.language_option_3, R.id.language_option_4 };

    public BeforeLoginSettingsPageActivity() {
        // Page code 4 is for the standalone page; subclasses pass their own code through the
        // protected constructor.
        this((short) 4);
    }

    protected BeforeLoginSettingsPageActivity(short pageCode) {
        super(pageCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getLayoutInflater().inflate(R.layout.settings_page, page);
        int[] languages = languages();
        // A stored value that matches none of the four values leaves the language group with
        // nothing checked.
        int language = PreferenceUtil.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.languageKey, 0);
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] == language) {
                ((RadioGroup) findViewById(R.id.language_group)).check(LANGUAGE_OPTIONS[i]);
            }
        }
        // Only secondOptionIndex selects the cn scheme; any other stored value, including the
        // default, checks hk.
        int colour = PreferenceUtil.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.styleKey, PreferenceKeys.firstOptionIndex);
        ((RadioGroup) findViewById(R.id.colour_group)).check(colour == PreferenceKeys.secondOptionIndex
                ? R.id.colour_option_cn : R.id.colour_option_hk);
        ((RadioGroup) findViewById(R.id.language_group)).setOnCheckedChangeListener(this);
        ((RadioGroup) findViewById(R.id.colour_group)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.language_group) {
            int[] languages = languages();
            // The position of the checked id among the four buttons picks the value at the same
            // position; an id that matches no button writes nothing.
            for (int i = 0; i < LANGUAGE_OPTIONS.length; i++) {
                if (LANGUAGE_OPTIONS[i] == checkedId) {
                    PreferenceUtil.putInt(this, PreferenceKeys.prefsName, PreferenceKeys.languageKey, languages[i]);
                }
            }
        } else if (group.getId() == R.id.colour_group) {
            PreferenceUtil.putInt(this, PreferenceKeys.prefsName, PreferenceKeys.styleKey,
                    checkedId == R.id.colour_option_cn ? PreferenceKeys.secondOptionIndex : PreferenceKeys.firstOptionIndex);
        }
    }

    /**
     * The four language values of the preference, in the order of the options.
     */
    private static int[] languages() {
        return new int[] { PreferenceKeys.firstOptionIndex, PreferenceKeys.secondOptionIndex,
                PreferenceKeys.thirdOptionIndex, PreferenceKeys.fourthOptionIndex };
    }
}
