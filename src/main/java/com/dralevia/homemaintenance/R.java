package com.dralevia.homemaintenance;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background = 0x7f05001d;
        public static int on_primary = 0x7f0502f0;
        public static int on_secondary = 0x7f0502f1;
        public static int on_surface = 0x7f0502f2;
        public static int on_surface_variant = 0x7f0502f3;
        public static int popup_background = 0x7f0502f4;
        public static int popup_text = 0x7f0502f5;
        public static int primary = 0x7f0502f6;
        public static int primary_dark = 0x7f0502f7;
        public static int primary_variant = 0x7f050300;
        public static int secondary = 0x7f050303;
        public static int status_ok = 0x7f050308;
        public static int status_overdue = 0x7f050309;
        public static int status_pending = 0x7f05030a;
        public static int surface = 0x7f05030b;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_house_broom = 0x7f07008f;
    }

    public static final class id {
        private id() {}

        public static int action_about = 0x7f080034;
        public static int action_backup = 0x7f080035;
        public static int action_print_log = 0x7f080046;
        public static int action_restore = 0x7f080047;
        public static int action_tip_jar = 0x7f080049;
        public static int action_toggle_theme = 0x7f08004a;
        public static int btnEdit = 0x7f08006b;
        public static int btnMarkDone = 0x7f08006c;
        public static int btnPrintSelected = 0x7f08006d;
        public static int btnSetDate = 0x7f08006e;
        public static int cbReminder = 0x7f080074;
        public static int cbSelect = 0x7f080075;
        public static int fabAdd = 0x7f0800c6;
        public static int recyclerView = 0x7f08017a;
        public static int tabLayout = 0x7f0801c0;
        public static int toolbar = 0x7f0801e4;
        public static int tvEmpty = 0x7f0801f3;
        public static int tvLastDone = 0x7f0801f4;
        public static int tvNextDue = 0x7f0801f5;
        public static int tvStatus = 0x7f0801f6;
        public static int tvTaskName = 0x7f0801f7;
        public static int viewPager = 0x7f0801ff;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int fragment_category = 0x7f0b002d;
        public static int item_task = 0x7f0b0030;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class menu {
        private menu() {}

        public static int main_menu = 0x7f0d0000;
    }

    public static final class string {
        private string() {}

        public static int about_title = 0x7f10001b;
        public static int add_task = 0x7f10001c;
        public static int app_name = 0x7f10001e;
        public static int backup = 0x7f100020;
        public static int edit = 0x7f100032;
        public static int empty_list = 0x7f100033;
        public static int mark_done = 0x7f10004c;
        public static int print_log = 0x7f1000a6;
        public static int print_selected = 0x7f1000a7;
        public static int reminder = 0x7f1000a8;
        public static int restore = 0x7f1000a9;
        public static int select = 0x7f1000ae;
        public static int set_date = 0x7f1000af;
        public static int tip_jar = 0x7f1000b3;
        public static int toggle_theme = 0x7f1000b4;
    }

    public static final class style {
        private style() {}

        public static int TextAppearance_App_PopupMenuItem = 0x7f110193;
        public static int ThemeOverlay_App_ToolbarPopup = 0x7f110276;
        public static int Theme_HomeMaintenanceTracker = 0x7f110228;
        public static int Widget_App_PopupMenu = 0x7f1102e9;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int file_paths = 0x7f130002;
    }
}
