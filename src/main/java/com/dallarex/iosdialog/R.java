package com.dallarex.iosdialog;

/**
 * 获取资源文件
 */
public final class R {

    public static final class layout {
        private layout() {
        }

        public static final int layout_dialog_progress = 0x7f0c0057;
    }

    public static final class drawable {
        private drawable() {
        }
        public static final int dialog_progress_bg = 0x7f080067;
        public static final int dialog_progress_rotate = 0x7f080068;
        public static final int ic_loading_bg = 0x7f080079;
    }

    public static final class id {
        private id() {
        }
        public static final int pb4 = 0x7f0900e3;
        public static final int message = 0x7f0900c4;
    }

    public static final class style {
        private style() {
        }
        public static final int dialog_progress = 0x7f1101f6;
    }

}
