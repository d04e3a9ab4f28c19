package jp.co.melvinor.mhssfen;

public final class R {
    public static final class xml {
        public static final int file_paths = 2131427328;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = new int[] { 2130771969, 2130771971, 2130771972 };
        public static final int[] SignInButton = new int[] { 2130771968, 2130771970, 2130771973 };
    }

    public static final class string {
        public static final int app_id = 2131230720;
        public static final int app_name = 2131230721;
        public static final int app_setting_open = 2131230722;
        public static final int btn_Cancel = 2131230723;
        public static final int btn_OK = 2131230724;
        public static final int btn_Send = 2131230725;
        public static final int camera_permission_error_message = 2131230726;
        public static final int camera_permission_error_title = 2131230727;
        public static final int camera_permission_info_message = 2131230728;
        public static final int common_google_play_services_enable_button = 2131230729;
        public static final int common_google_play_services_enable_text = 2131230730;
        public static final int common_google_play_services_enable_title = 2131230731;
        public static final int common_google_play_services_install_button = 2131230732;
        public static final int common_google_play_services_install_text = 2131230733;
        public static final int common_google_play_services_install_title = 2131230734;
        public static final int common_google_play_services_notification_channel_name = 2131230735;
        public static final int common_google_play_services_notification_ticker = 2131230736;
        public static final int common_google_play_services_unknown_issue = 2131230737;
        public static final int common_google_play_services_unsupported_text = 2131230738;
        public static final int common_google_play_services_update_button = 2131230739;
        public static final int common_google_play_services_update_text = 2131230740;
        public static final int common_google_play_services_update_title = 2131230741;
        public static final int common_google_play_services_updating_text = 2131230742;
        public static final int common_google_play_services_wear_update_text = 2131230743;
        public static final int common_open_on_phone = 2131230744;
        public static final int common_signin_button_text = 2131230745;
        public static final int common_signin_button_text_long = 2131230746;
        public static final int gamehelper_app_misconfigured = 2131230747;
        public static final int gamehelper_license_failed = 2131230748;
        public static final int gamehelper_sign_in_failed = 2131230749;
        public static final int gamehelper_unknown_error = 2131230750;
        public static final int kilobytes_per_second = 2131230751;
        public static final int license_verification_error_code = 2131230752;
        public static final int license_verification_error_message = 2131230753;
        public static final int license_verification_error_title = 2131230754;
        public static final int notification_download_complete = 2131230755;
        public static final int notification_download_failed = 2131230756;
        public static final int read_storage_permission_error_message = 2131230757;
        public static final int read_storage_permission_info_message = 2131230758;
        public static final int state_completed = 2131230759;
        public static final int state_connecting = 2131230760;
        public static final int state_downloading = 2131230761;
        public static final int state_failed = 2131230762;
        public static final int state_failed_cancelled = 2131230763;
        public static final int state_failed_fetching_url = 2131230764;
        public static final int state_failed_sdcard_full = 2131230765;
        public static final int state_failed_unlicensed = 2131230766;
        public static final int state_fetching_url = 2131230767;
        public static final int state_idle = 2131230768;
        public static final int state_paused_by_request = 2131230769;
        public static final int state_paused_network_setup_failure = 2131230770;
        public static final int state_paused_network_unavailable = 2131230771;
        public static final int state_paused_roaming = 2131230772;
        public static final int state_paused_sdcard_unavailable = 2131230773;
        public static final int state_paused_wifi_disabled = 2131230774;
        public static final int state_paused_wifi_unavailable = 2131230775;
        public static final int state_unknown = 2131230776;
        public static final int storage_permission_error_title = 2131230777;
        public static final int systemconfig_error_messeage = 2131230778;
        public static final int systemconfig_error_title = 2131230779;
        public static final int text_button_cancel = 2131230780;
        public static final int text_button_pause = 2131230781;
        public static final int text_button_resume = 2131230782;
        public static final int text_button_resume_cellular = 2131230783;
        public static final int text_button_wifi_settings = 2131230784;
        public static final int text_paused_cellular = 2131230785;
        public static final int text_paused_cellular_2 = 2131230786;
        public static final int time_remaining = 2131230787;
        public static final int time_remaining_notification = 2131230788;
        public static final int title_name = 2131230789;
        public static final int write_storage_permission_error_message = 2131230790;
        public static final int write_storage_permission_info_message = 2131230791;
    }

    public static final class raw {
        public static final int dummy = 2131165184;
    }

    public static final class layout {
        public static final int defaultconsoleandroid = 2131099648;
        public static final int defaultconsoleandroidphone = 2131099649;
        public static final int defaultconsoleandroidphonetextview = 2131099650;
        public static final int defaultconsoleandroidtextview = 2131099651;
        public static final int defaultlayout = 2131099652;
        public static final int main = 2131099653;
        public static final int qrcode = 2131099654;
        public static final int status_bar_ongoing_event_progress_bar = 2131099655;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131034112;
        public static final int obb_main_size = 2131034113;
        public static final int obb_main_version = 2131034114;
        public static final int obb_patch_size = 2131034115;
        public static final int obb_patch_version = 2131034116;
        public static final int obb_skip = 2131034117;
    }

    public static final class id {
        public static final int adjust_height = 2130968576;
        public static final int adjust_width = 2130968577;
        public static final int appIcon = 2130968578;
        public static final int approveCellular = 2130968579;
        public static final int auto = 2130968580;
        public static final int buttonRow = 2130968581;
        public static final int cancelButton = 2130968582;
        public static final int dark = 2130968583;
        public static final int defaultconsoleandroid_LinearLayout = 2130968584;
        public static final int defaultconsoleandroid_buttonCancel = 2130968585;
        public static final int defaultconsoleandroid_buttonOK = 2130968586;
        public static final int defaultconsoleandroid_editText = 2130968587;
        public static final int defaultconsoleandroidphone_LinearLayout = 2130968588;
        public static final int defaultconsoleandroidphone_buttonCancel = 2130968589;
        public static final int defaultconsoleandroidphone_buttonOK = 2130968590;
        public static final int defaultconsoleandroidphone_editText = 2130968591;
        public static final int defaultconsoleandroidphonetextview_LinearLayout = 2130968592;
        public static final int defaultconsoleandroidphonetextview_buttonCancel = 2130968593;
        public static final int defaultconsoleandroidphonetextview_buttonOK = 2130968594;
        public static final int defaultconsoleandroidphonetextview_editText = 2130968595;
        public static final int defaultconsoleandroidtextview_LinearLayout = 2130968596;
        public static final int defaultconsoleandroidtextview_buttonCancel = 2130968597;
        public static final int defaultconsoleandroidtextview_buttonOK = 2130968598;
        public static final int defaultconsoleandroidtextview_editText = 2130968599;
        public static final int defaultlayout_LinearLayout = 2130968600;
        public static final int defaultlayout_buttonCancel = 2130968601;
        public static final int defaultlayout_buttonOK = 2130968602;
        public static final int defaultlayout_editText = 2130968603;
        public static final int description = 2130968604;
        public static final int downloaderDashboard = 2130968605;
        public static final int downloaderDashboardSub = 2130968606;
        public static final int icon_only = 2130968607;
        public static final int input_preview = 2130968608;
        public static final int input_preview_container = 2130968609;
        public static final int light = 2130968610;
        public static final int none = 2130968611;
        public static final int notificationLayout = 2130968612;
        public static final int output_preview = 2130968613;
        public static final int pauseButton = 2130968614;
        public static final int progressAsFraction = 2130968615;
        public static final int progressAsPercentage = 2130968616;
        public static final int progressAverageSpeed = 2130968617;
        public static final int progressBar = 2130968618;
        public static final int progressTimeRemaining = 2130968619;
        public static final int progress_bar = 2130968620;
        public static final int progress_bar_frame = 2130968621;
        public static final int progress_text = 2130968622;
        public static final int qr_input = 2130968623;
        public static final int qr_output = 2130968624;
        public static final int resumeOverCellular = 2130968625;
        public static final int standard = 2130968626;
        public static final int statusText = 2130968627;
        public static final int textPausedParagraph1 = 2130968628;
        public static final int textPausedParagraph2 = 2130968629;
        public static final int time_remaining = 2130968630;
        public static final int title = 2130968631;
        public static final int wide = 2130968632;
        public static final int wifiSettingsButton = 2130968633;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130903040;
        public static final int common_google_signin_btn_icon_dark = 2130903041;
        public static final int common_google_signin_btn_icon_dark_focused = 2130903042;
        public static final int common_google_signin_btn_icon_dark_normal = 2130903043;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130903044;
        public static final int common_google_signin_btn_icon_disabled = 2130903045;
        public static final int common_google_signin_btn_icon_light = 2130903046;
        public static final int common_google_signin_btn_icon_light_focused = 2130903047;
        public static final int common_google_signin_btn_icon_light_normal = 2130903048;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130903049;
        public static final int common_google_signin_btn_text_dark = 2130903050;
        public static final int common_google_signin_btn_text_dark_focused = 2130903051;
        public static final int common_google_signin_btn_text_dark_normal = 2130903052;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130903053;
        public static final int common_google_signin_btn_text_disabled = 2130903054;
        public static final int common_google_signin_btn_text_light = 2130903055;
        public static final int common_google_signin_btn_text_light_focused = 2130903056;
        public static final int common_google_signin_btn_text_light_normal = 2130903057;
        public static final int common_google_signin_btn_text_light_normal_background = 2130903058;
        public static final int googleg_disabled_color_18 = 2130903059;
        public static final int googleg_standard_color_18 = 2130903060;
        public static final int ic_launcher = 2130903061;
        public static final int notify_panel_notification_icon_bg = 2130903062;
        public static final int qr_mask = 2130903063;
        public static final int shape = 2130903064;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130837504;
        public static final int common_google_signin_btn_text_dark_default = 2130837505;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837506;
        public static final int common_google_signin_btn_text_dark_focused = 2130837507;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837508;
        public static final int common_google_signin_btn_text_light = 2130837509;
        public static final int common_google_signin_btn_text_light_default = 2130837510;
        public static final int common_google_signin_btn_text_light_disabled = 2130837511;
        public static final int common_google_signin_btn_text_light_focused = 2130837512;
        public static final int common_google_signin_btn_text_light_pressed = 2130837513;
        public static final int common_google_signin_btn_tint = 2130837514;
    }

    public static final class attr {
        public static final int buttonSize = 2130771968;
        public static final int circleCrop = 2130771969;
        public static final int colorScheme = 2130771970;
        public static final int imageAspectRatio = 2130771971;
        public static final int imageAspectRatioAdjust = 2130771972;
        public static final int scopeUris = 2130771973;
    }

    public static final class style {
        public static final int ButtonBackground = 2131296256;
        public static final int NotificationText = 2131296257;
        public static final int NotificationTextSecondary = 2131296258;
        public static final int NotificationTextShadow = 2131296259;
        public static final int NotificationTitle = 2131296260;
    }
}
