package com.ralbetec.ads;

public final class R {
	public static final class color {
		public static final int bg_color = 2131165207;
		public static final int bg_user = 2131165199;
		public static final int black = 2131165202;
		public static final int blue_transparent = 2131165205;
		public static final int cache_colorhint = 2131165200;
		public static final int gray = 2131165208;
		public static final int green = 2131165204;
		public static final int light_blue_transparent = 2131165206;
		public static final int text_color = 2131165203;
		public static final int white = 2131165201;
	}
	
	public static final class drawable {
		public static final int bg_list = 2130837658;
		public static final int box = 2130837685;
		public static final int ic_launcher = 2130837844;
	}

	public static final class id {
		public static final int app_name = 2131296863;
		public static final int condition = 2131296864;
		public static final int get_free = 2131296862;
		public static final int icon = 2131296597;
		public static final int list_offer = 2131296865;
		public static final int price = 2131296418;
		public static final int title = 2131296817;
	}
	
	public static final class layout {
		public static final int offer_item = 2130903206;
		public static final int offer_wall = 2130903207;
	}
	
	public static final class raw {
		public static final int appotaks = 2131099648;
		public static final int publickey = 2131099652;
	}
	
	public static final class string {
		public static final int app_name = 2131230759;
		public static final int loading = 2131230761;
		public static final int no_offer = 2131230760;
		public static final int congrats = 2131230762;
		public static final int msg = 2131230763;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 2131427419;
		public static final int AppTheme = 2131427420;
	}
}
