package com.vellara.app;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131361795;
        public static int buy_amount_format = 2131361796;
        public static int buy_connection_issue = 2131361797;
        public static int buy_expired_title = 2131361798;
        public static int buy_generate_new = 2131361799;
        public static int buy_generating_code = 2131361800;
        public static int buy_hint_mp_only = 2131361801;
        public static int buy_hint_opens_browser = 2131361802;
        public static int buy_paid_title = 2131361803;
        public static int buy_provider_mercadopago = 2131361804;
        public static int buy_provider_stripe = 2131361805;
        public static int buy_provider_stripe_pix = 2131361806;
        public static int buy_scan_to_pay = 2131361807;
        public static int buy_select_provider_title = 2131361808;
        public static int buy_waiting_confirmation = 2131361809;
        public static int clean_done_format = 2131361817;
        public static int clean_harden_desc_generic = 2131361818;
        public static int clean_harden_desc_restrict_port_format = 2131361819;
        public static int clean_harden_port_not_restricted_format = 2131361820;
        public static int clean_harden_port_restricted_format = 2131361821;
        public static int clean_harden_restrict = 2131361822;
        public static int clean_harden_title = 2131361823;
        public static int clean_launcher_active_desc = 2131361824;
        public static int clean_launcher_card_default_desc = 2131361825;
        public static int clean_launcher_card_title = 2131361826;
        public static int clean_launcher_dialog_body = 2131361827;
        public static int clean_launcher_dialog_title = 2131361828;
        public static int clean_launcher_disable_now = 2131361829;
        public static int clean_launcher_disabled_fail = 2131361830;
        public static int clean_launcher_disabled_ok = 2131361831;
        public static int clean_launcher_download_install = 2131361832;
        public static int clean_launcher_installed_desc = 2131361833;
        public static int clean_launcher_not_now = 2131361834;
        public static int clean_launcher_open_settings = 2131361835;
        public static int clean_launcher_toast_error = 2131361836;
        public static int clean_launcher_view_alternative = 2131361837;
        public static int clean_no_credits = 2131361838;
        public static int clean_nothing_to_clean = 2131361839;
        public static int clean_preparing = 2131361840;
        public static int clean_progress_format = 2131361841;
        public static int clean_risk_potentially_malicious = 2131361842;
        public static int clean_risk_probably_ok = 2131361843;
        public static int clean_risk_unknown = 2131361844;
        public static int clean_running_title = 2131361845;
        public static int clean_system_app_warning = 2131361846;
        public static int common_back_desc = 2131361849;
        public static int common_back_home = 2131361850;
        public static int common_downloading_ellipsis = 2131361851;
        public static int common_downloading_percent_format = 2131361852;
        public static int common_retry = 2131361853;
        public static int common_settings_label = 2131361854;
        public static int common_update_button = 2131361855;
        public static int disclosure_accept = 2131361858;
        public static int disclosure_item_device_id = 2131361859;
        public static int disclosure_item_installed_apps = 2131361860;
        public static int disclosure_item_network_traffic = 2131361861;
        public static int disclosure_subtitle = 2131361862;
        public static int disclosure_title = 2131361863;
        public static int error_http_format = 2131361865;
        public static int error_network = 2131361866;
        public static int error_unknown = 2131361867;
        public static int home_later = 2131361868;
        public static int home_reseller_balance_format = 2131361869;
        public static int home_scan_button = 2131361870;
        public static int home_settings_desc = 2131361871;
        public static int home_subtitle = 2131361872;
        public static int home_title = 2131361873;
        public static int home_update_available_format = 2131361874;
        public static int login_enter_button = 2131361877;
        public static int login_error_missing_fields = 2131361878;
        public static int login_hide_technician = 2131361879;
        public static int login_password_label = 2131361880;
        public static int login_scan_button = 2131361881;
        public static int login_scan_subtitle = 2131361882;
        public static int login_show_technician = 2131361883;
        public static int login_username_label = 2131361884;
        public static int results_clean_body = 2131361955;
        public static int results_clean_button = 2131361956;
        public static int results_clean_title = 2131361957;
        public static int results_model_not_researched_with_threats_format = 2131361958;
        public static int results_model_unresearched_body_format = 2131361959;
        public static int results_model_unresearched_title = 2131361960;
        public static int results_mostly_clean_title = 2131361961;
        public static int results_no_results = 2131361962;
        public static int results_threats_body = 2131361963;
        public static int results_threats_found_format = 2131361964;
        public static int results_warnings_only_body_format = 2131361965;
        public static int results_warnings_with_threats_format = 2131361966;
        public static int settings_account_none = 2131361968;
        public static int settings_account_reseller = 2131361969;
        public static int settings_account_single_use = 2131361970;
        public static int settings_checking_updates = 2131361971;
        public static int settings_copied = 2131361972;
        public static int settings_copy_device_id_desc = 2131361973;
        public static int settings_credits_available_format = 2131361974;
        public static int settings_debug_server_url_title = 2131361975;
        public static int settings_device_id_title = 2131361976;
        public static int settings_logout = 2131361977;
        public static int settings_open_system_settings = 2131361978;
        public static int settings_privacy_subtitle = 2131361979;
        public static int settings_privacy_title = 2131361980;
        public static int settings_save = 2131361981;
        public static int settings_saved_hint = 2131361982;
        public static int settings_search_updates = 2131361983;
        public static int settings_up_to_date = 2131361984;
        public static int settings_update_available_format = 2131361985;
        public static int settings_updates_title = 2131361986;
        public static int settings_usage_access_title = 2131361987;
        public static int settings_usage_granted = 2131361988;
        public static int settings_usage_not_granted = 2131361989;
        public static int settings_version_installed_format = 2131361990;

        private string() {}
    }

    public static final class style {
        public static int Theme_Amk = 2131427337;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131558400;
        public static int network_security_config = 2131558401;

        private xml() {}
    }
}
