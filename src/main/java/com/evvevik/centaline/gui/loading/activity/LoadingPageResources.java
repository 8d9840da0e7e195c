/*
 * Holds the layout and root view resource ids that the loading page uses for setContentView and
 * for releasing its views on stop.
 */
package com.evvevik.centaline.gui.loading.activity;

public final class LoadingPageResources {
    public static final class LayoutRes {
        public static final int loadingPageLayout;

        static {
            loadingPageLayout = 2130903049;
        }
    }

    public static final class IdRes {
        public static final int loadingPageRoot;

        static {
            loadingPageRoot = 2131296321;
        }
    }
}
