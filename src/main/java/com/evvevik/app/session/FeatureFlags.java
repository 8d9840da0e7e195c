package com.evvevik.app.session;

import java.io.IOException;
import java.util.HashSet;

import com.evvevik.util.ui.ConnectivityChecker;

/**
 * Set of case-sensitive string flags, filled from the source ids of NewsInfo.
 */
public final class FeatureFlags {
    // =================
    // Class variables
    // =================
    private static FeatureFlags instance = null;

    // ===================
    // Instance variables
    // ===================
    private HashSet<String> flags = null;

    /**
     * Class constructor to initialize all Feature Flags related properties.
     */
    public FeatureFlags() {
        this.flags = new HashSet<String>();
    }

    /**
     * Accessor functions to the single {@link FeatureFlags} instance in the system. <br/>
     * Every object wishing to access data in {@link FeatureFlags} should access the object through this function.
     * 
     * @return the {@link FeatureFlags} instance created.
     */
    public static FeatureFlags getInstance() {
        // Created on first call. The public constructor can still build other instances that do
        // not share these flags.
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    /**
     * Adds a new flag into the {@link FeatureFlags} instance.<br/>
     * Thread-safe function to be called externally to add new flag.
     * 
     * @param flag string representation of the flag to be added (case-sensitive).
     */
    public final synchronized void addFlag(String flag) {
        if (this.flags != null) {
            // HashSet.add already ignores duplicates, so each flag is stored once either way.
            if (!this.flags.contains(flag)) {
                this.flags.add(flag);
            }
        }
    }

    /**
     * Removes all flags inside the {@link FeatureFlags} instance.<br/>
     * Thread-safe function to be called externally to clear flags.
     */
    public final synchronized void clearFlags() {
        if (this.flags != null) {
            this.flags.clear();
        }
    }

    /**
     * Returns true when MT_CHINA_DISCOUNT is absent. When it is present, the result follows the
     * connectivity check, and an IOException counts as a failed check.
     */
    public final boolean isChinaDiscountEnabled() {
        // With the MT_CHINA_DISCOUNT flag set, the connectivity check has to pass as well
        if (this.flags.contains("MT_CHINA_DISCOUNT")) {
            try {
                if (!ConnectivityChecker.check()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live set, not a copy, so later addFlag and clearFlags calls are visible through
     * it.
     */
    public final HashSet<String> getFlags() {
        return flags;
    }
}
