package com.garsalor.thirdparty;

public final class R {
    public static final class array {
        public static final int quickSideBarLetters = 2131558402;
    }
    public static final class attr {
        public static final int sidebarBackgroundColor = 2130772251;
        public static final int sidebarItemHeight = 2130772255;
        public static final int sidebarTextColor = 2130772250;
        public static final int sidebarTextColorChoose = 2130772252;
        public static final int sidebarTextSize = 2130772253;
        public static final int sidebarTextSizeChoose = 2130772254;
    }
    public static final class dimen {
        public static final int height_quicksidebaritem = 2131361897;
        public static final int height_quicksidebartips = 2131361898;
        public static final int textSize_quicksidebar = 2131361915;
        public static final int textSize_quicksidebar_choose = 2131361916;
        public static final int textSize_quicksidebartips = 2131361917;
    }
    public static final class string {
        public static final int app_name = 2131230776;
    }
    public static final class styleable {
        public static final int[] QuickSideBarView = {
            2130772250, 2130772251, 2130772252, 2130772253, 
            2130772254, 2130772255
        };
        public static final int QuickSideBarView_sidebarBackgroundColor = 1;
        public static final int QuickSideBarView_sidebarItemHeight = 5;
        public static final int QuickSideBarView_sidebarTextColor = 0;
        public static final int QuickSideBarView_sidebarTextColorChoose = 2;
        public static final int QuickSideBarView_sidebarTextSize = 3;
        public static final int QuickSideBarView_sidebarTextSizeChoose = 4;
    }
}
