package com.ralbetec.asdk;

public final class R {
    public static final class anim {
        public static final int rotate = 2130968596;
    }

    public static final class array {
        public static final int bank_values = 2131623937;
        public static final int card_type = 2131623936;
        public static final int paypal_values = 2131623938;
    }

    public static final class color {
        public static final int bg_color = 2131165207;
        public static final int black = 2131165202;
        public static final int blue = 2131165210;
        public static final int blue_transparent = 2131165205;
        public static final int clear = 2131165209;
        public static final int dark = 2131165212;
        public static final int press = 2131165211;
        public static final int transparent = 2131165213;
    }

    public static final class drawable {
        public static final int ralbetec_logo = 2130837631;
        public static final int appotasdk_ic_loading = 2130837632;
        public static final int back = 2130837641;
        public static final int bg_body = 2130837654;
        public static final int bg_body_xml = 2130837655;
        public static final int bg_sms_price = 2130837665;
        public static final int box = 2130837685;
        public static final int btn = 2130837698;
        public static final int btn_close = 2130837702;
        public static final int btn_pressed = 2130837718;
        public static final int btn_red_normal = 2130837721;
        public static final int btn_red_selector = 2130837722;
        public static final int button = 2130837725;
        public static final int button_click = 2130837727;
        public static final int button_disabled = 2130837728;
        public static final int button_normal = 2130837729;
        public static final int button_pressed = 2130837730;
        public static final int edit_text_white = 2130837792;
        public static final int ic_launcher = 2130837844;
        public static final int ic_loading = 2130837850;
        public static final int list_focused_holo = 2130837894;
        public static final int list_longpressed_holo = 2130837895;
        public static final int list_pressed_holo_dark = 2130837896;
        public static final int list_pressed_holo_light = 2130837897;
        public static final int list_selector_background_transition_holo_light = 2130837899;
        public static final int list_selector_disabled_holo_dark = 2130837900;
        public static final int list_selector_disabled_holo_light = 2130837901;
        public static final int list_selector_holo_light = 2130837903;
        public static final int menu_dropdown_panel_holo_light = 2130837909;
        public static final int spinner_background_holo_light = 2130837994;
        public static final int spinner_default_holo_light = 2130837997;
        public static final int spinner_disabled_holo_light = 2130837999;
        public static final int spinner_focused_holo_light = 2130838001;
        public static final int spinner_pressed_holo_light = 2130838003;
        public static final int textfield_black_selected = 2130838021;
        public static final int textfield_white = 2130838023;
        public static final int textfield_white_disabled = 2130838024;
        public static final int title_bar = 2130838030;
    }

    public static final class id {
        public static final int appotasdk_btn_close =  2131296558;
        public static final int appotasdk_btn_logout = 2131296559;
        public static final int appotasdk_loading_progress = 2131296561;
        public static final int appotasdk_logo = 2131296557;
        public static final int appotasdk_title_layout = 2131296556;
        public static final int background = 2131296555;
        public static final int buyItBtn = 2131296554;
        public static final int btn_confirm = 2131296461;
        public static final int edit_code = 2131296553;
        public static final int edit_serial = 2131296552;
        public static final int sms_price = 2131296562;
        public static final int spn_bank = 2131296565;
        public static final int spn_card = 2131296551;
        public static final int spn_paypal = 2131296866;
        public static final int text_card_type = 2131296550;
        public static final int webview = 2131296560;
    }

    public static final class layout {
        public static final int appotasdk_activity_card = 2130903099;
        public static final int appotasdk_activity_paypal = 2130903100;
        public static final int appotasdk_activity_sms = 2130903101;
        public static final int appotasdk_activity_web = 2130903102;
        public static final int appotasdk_sms_item = 2130903103;
        public static final int bank_values = 2130903105;
        public static final int paypal_values = 2130903208;
    }

    public static final class raw {
        public static final int appotaks = 2131099648;
    }

    public static final class string {
        public static final int appotasdk_already_logged_in = 2131230785;
        public static final int appotasdk_card_code = 2131230796;
        public static final int appotasdk_card_serial = 2131230795;
        public static final int appotasdk_card_type = 2131230794;
        public static final int appotasdk_choose_title = 2131230807;
        public static final int appotasdk_confirm = 2131230797;
        public static final int appotasdk_confirm_card = 2131230798;
        public static final int appotasdk_loading = 2131230789;
        public static final int appotasdk_logout_en = 2131230786;
        public static final int appotasdk_logout_vi = 2131230787;
        public static final int appotasdk_network_error = 2131230788;
        public static final int appotasdk_no_item_bought = 2131230791;
        public static final int appotasdk_no_item_created = 2131230790;
        public static final int appotasdk_paypal_activity_title = 2131230806;
        public static final int appotasdk_send = 2131230793;
        public static final int appotasdk_soan_tin = 2131230792;
        public static final int appotasdk_validator_alnum = 2131230802;
        public static final int appotasdk_validator_confirm = 2131230801;
        public static final int appotasdk_validator_email = 2131230805;
        public static final int appotasdk_validator_empty = 2131230799;
        public static final int appotasdk_validator_hex = 2131230803;
        public static final int appotasdk_validator_regexp = 2131230804;
        public static final int appotasdk_validator_url = 2131230800;
        public static final int card_code = 2131230773;
        public static final int card_serial = 2131230772;
        public static final int card_type = 2131230771;
        public static final int choose_title = 2131230784;
        public static final int confirm = 2131230774;
        public static final int confirm_card = 2131230775;
        public static final int loading = 2131230761;
        public static final int logout_en = 2131230764;
        public static final int logout_vi = 2131230765;
        public static final int network_error = 2131230766;
        public static final int no_item_bought = 2131230768;
        public static final int no_item_created = 2131230767;
        public static final int paypal_activity_title = 2131230783;
        public static final int send = 2131230770;
        public static final int soan_tin = 2131230769;
        public static final int validator_alnum = 2131230779;
        public static final int validator_confirm = 2131230778;
        public static final int validator_email = 2131230782;
        public static final int validator_empty = 2131230776;
        public static final int validator_hex = 2131230780;
        public static final int validator_regexp = 2131230781;
        public static final int validator_url = 2131230777;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427419;
        public static final int MyDialogStyle = 2131427421;
    }
}
