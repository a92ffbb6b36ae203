package com.selraro.android.lib.newpopupmenu;

public final class R {
    public static final class color {
    	public static final int light_grey = 0x7f070001;
    	public static final int line_color = 0x7f070000;
    }
    public static final class drawable {
    	public static final int box = 0x7f0200b5;
    	public static final int box_old = 0x7f0200c0;
    	public static final int panel_background = 0x7f0201a7;
    	public static final int tym_green = 0x7f020212;
    	public static final int tym_purple = 0x7f020213;
    }
    public static final class id {
    	public static final int header_title = 0x7f090278;
    	public static final int icon = 0x7f090155;
    	public static final int img_tym = 0x7f090232;
    	public static final int items = 0x7f090279;
    	public static final int price = 0x7f0900a2;
    	public static final int title = 0x7f090231;
    }
    public static final class layout {
    	public static final int menu_list_item = 0x7f03009c;
    	public static final int popup_menu = 0x7f0300b0;
    }
    public static final class string {
    	public static final int free = 0x7f080000;
    }
}
