package ru.norderix.progressswitcher;

public final class R {
    public static final class attr {
        /**
         * Layout id for displaying in empty state
         */
        public static final int emptyViewLayout = 0x7f010114;
        /**
         * Layout id for displaying errors
         */
        public static final int errorViewLayout = 0x7f010113;
        /**
         * Animation for content view in
         */
        public static final int animationIn = 0x7f010116;
        /**
         * Animation for content view out
         */
        public static final int animationOut = 0x7f010117;
        /**
         * Layout id for displaying in progress state
         */
        public static final int progressViewLayout = 0x7f010115;
    }
    public static final class id {
        public static final int content_container = 0x7f0f0004;
        public static final int content_view = 0x7f0f0005;
        public static final int empty_view = 0x7f0f0006;
        public static final int error_text = 0x7f0f034c;
        public static final int error_view = 0x7f0f0007;
        public static final int progress_view = 0x7f0f000c;
        public static final int retry = 0x7f0f000d;
        public static final int progress_text = 0x7f0f034d;
    }
    public static final class layout {
        public static final int ps_empty_view = 0x7f0400d1;
        public static final int ps_error_view = 0x7f0400d2;
        public static final int ps_progress_view = 0x7f0400d3;
        public static final int switcher_layout = 0x7f0400f6;
        public static final int retry_button = 0x7f0400d8;
    }
    public static final class string {
        public static final int retry = 0x7f080209;
        public static final int error = 0x7f0801d3;
        public static final int empty = 0x7f0801d2;
    }
    public static final class styleable {
        public static final int[] ProgressWidget = new int[]{
                0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116, 0x7f010117
        };
        public static final int ProgressWidget_emptyViewLayout = 1;
        public static final int ProgressWidget_errorViewLayout = 0;
        public static final int ProgressWidget_animationIn = 3;
        public static final int ProgressWidget_animationOut = 4;
        public static final int ProgressWidget_progressViewLayout = 2;
    }
}
