package com.lanveria.boyaaad;

public final class R {
	public static final class color {
		public static final int black = 0x7f050003;
		public static final int black_name = 0x7f050004;
		public static final int context_color = 0x7f050006;
		public static final int dark_slate_gray = 0x7f050000;
		public static final int dialog_color_bg = 0x7f050008;
		public static final int gray_1 = 0x7f050002;
		public static final int gray_2 = 0x7f050001;
		public static final int line_color = 0x7f050007;
		public static final int title_color = 0x7f050005;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
		public static final int column_title = 0x7f060002;
	}

	public static final class drawable {
		public static final int ad_float_normal = 0x7f020000;
		public static final int ad_float_press = 0x7f020001;
		public static final int lanveria_ad_btn_green_selector = 0x7f02000d;
		public static final int lanveria_ad_btn_yellow_selector = 0x7f02000e;
		public static final int lanveria_ad_close = 0x7f02000f;
		public static final int lanveria_ad_common_bg = 0x7f020010;
		public static final int lanveria_ad_continue_btn = 0x7f020011;
		public static final int lanveria_ad_continue_btn_press = 0x7f020012;
		public static final int lanveria_ad_costum_progress_bar = 0x7f020013;
		public static final int lanveria_ad_dot_default = 0x7f020014;
		public static final int lanveria_ad_dot_selected = 0x7f020015;
		public static final int lanveria_ad_exit = 0x7f020016;
		public static final int lanveria_ad_exit_press = 0x7f020017;
		public static final int lanveria_ad_grid_item_bg = 0x7f020018;
		public static final int lanveria_ad_grid_press = 0x7f020019;
		public static final int lanveria_ad_grid_selector = 0x7f02001a;
		public static final int lanveria_ad_icon_defaut = 0x7f02001b;
		public static final int lanveria_ad_recommend_selector = 0x7f02001c;
		public static final int lanveria_ad_setting_text_selector = 0x7f02001d;
		public static final int lanveria_ad_shape = 0x7f02001e;
		public static final int lanveria_ad_sidebar_left = 0x7f02001f;
		public static final int lanveria_ad_sidebar_right = 0x7f020020;
		public static final int lanveria_ad_act_bg = 0x7f02000c;
		
		public static final int lanveria_donw_tip_bg = 0x7f020022;
		public static final int ic_launcher = 0x7f020083;
		public static final int line = 0x7f020087;
	}

	public static final class id {
		public static final int ad_tv_sidebar = 0x7f090025;
		public static final int lanveria_banner_ad_root = 0x7f09001c;
		public static final int bsg_poster = 0x7f09001e;
		public static final int btn_ad_banner_continue = 0x7f090021;
		public static final int btn_ad_banner_exit = 0x7f090022;
		public static final int btn_banner_single_close = 0x7f090023;
		public static final int btn_close = 0x7f090037;
		public static final int btn_interstitial_close = 0x7f09002d;
		public static final int btn_interstitial_exit = 0x7f09002e;
		public static final int btn_interstitial_single_close = 0x7f09002f;
		public static final int dots_poster = 0x7f09001f;
		public static final int fl_root = 0x7f090034;
		public static final int gv_app = 0x7f090036;
		public static final int image_interstitial_ad = 0x7f09002a;
		public static final int interstitial_error_tv = 0x7f09002b;
		public static final int iv_ad_poster = 0x7f090028;
		public static final int iv_icon = 0x7f09001a;
		public static final int ll_ad_sidebar = 0x7f090024;
		public static final int ll_banner_btn_root = 0x7f090020;
		public static final int ll_interstitial_btn_root = 0x7f09002c;
		public static final int ll_root = 0x7f090035;
		public static final int load_more_footer = 0x7f090030;
		public static final int load_more_progressBar = 0x7f090032;
		public static final int load_more_view = 0x7f090031;
		public static final int percent = 0x7f090027;
		public static final int rl_interstitial_root = 0x7f090029;
		public static final int rl_poster = 0x7f09001d;
		public static final int rl_sodu_root = 0x7f090017;
		public static final int small_window_layout = 0x7f090026;
		public static final int sudo_iv_bg = 0x7f090019;
		public static final int sudo_line = 0x7f09001b;
		public static final int tv_name = 0x7f090018;
		public static final int tv_nodata = 0x7f090033;
		
	}

	public static final class layout {
		public static final int lanveria_ad_app_grid_item = 0x7f030002;
		public static final int lanveria_ad_banner = 0x7f030003;
		public static final int lanveria_ad_float_sidebar_small = 0x7f030004;
		public static final int lanveria_ad_float_window_small = 0x7f030005;
		
		public static final int lanveria_ad_gridview_item_act = 0x7f030006;
		public static final int lanveria_ad_interstitial_main = 0x7f030007;
		public static final int lanveria_ad_load_more_footer = 0x7f030008;
		
		public static final int lanveria_ad_no_data_layout = 0x7f030009;
		
		public static final int lanveria_ad_sudoku_main = 0x7f03000a;
	}

	public static final class string {
		public static final int lanveria_ad_download_texy = 0x7f070000;
		public static final int lanveria_ad_float_text = 0x7f070007;
		public static final int lanveria_ad_nodata = 0x7f070008;
		public static final int lanveria_ad_start_download_app = 0x7f070002;
		public static final int lanveria_ad_text_continue = 0x7f070003;
		public static final int lanveria_ad_text_exit = 0x7f070004;
		public static final int lanveria_ad_title_applist = 0x7f070001;
		public static final int 	lanveria_ad_network_error = 0x7f070005;
		public static final int	lanveria_ad_no_ad_tip = 0x7f070006;
		
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
		public static final int TextAppearance_GameList_GameItem_GameName = 0x7f080004;
		public static final int TextAppearance_Nodata_Text = 0x7f080003;
		public static final int myDialog = 0x7f080002;
	}
}
