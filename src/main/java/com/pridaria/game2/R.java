package com.pridaria.game2;

public final class R {

    public static final class anim {
        public static int hold = 2130772001;

        private anim() {
        }
    }

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903042;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903043;

        private array() {
        }
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130969406;
        public static int metaButtonBarStyle = 2130969407;

        private attr() {
        }
    }

    public static final class color {
        public static int black_overlay = 2131099708;
        public static int ic_launcher_background = 2131099845;
        public static int splash_background = 2131100578;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_notification = 2131231126;
        public static int splash_background = 2131231396;
        public static int splash_bg = 2131231397;
        public static int splash_logo = 2131231398;

        private drawable() {
        }
    }

    public static final class id {
        public static int appIcon = 2131361887;
        public static int approveCellular = 2131361906;
        public static int buttonRow = 2131361949;
        public static int cancelButton = 2131361950;
        public static int cutoutSpace = 2131361998;
        public static int description = 2131362006;
        public static int downloaderDashboard = 2131362021;
        public static int downloaderDashboard2 = 2131362022;
        public static int notificationLayout = 2131362487;
        public static int pauseButton = 2131362524;
        public static int progressAsFraction = 2131362536;
        public static int progressAsPercentage = 2131362537;
        public static int progressAverageSpeed = 2131362538;
        public static int progressBar = 2131362539;
        public static int progressTimeRemaining = 2131362540;
        public static int progress_bar = 2131362541;
        public static int progress_bar_frame = 2131362542;
        public static int progress_text = 2131362545;
        public static int resumeOverCellular = 2131362552;
        public static int statusText = 2131362621;
        public static int textPausedParagraph1 = 2131362649;
        public static int textPausedParagraph2 = 2131362650;
        public static int time_remaining = 2131362667;
        public static int title = 2131362668;
        public static int wifiSettingsButton = 2131362703;

        private id() {
        }
    }

    public static final class layout {
        public static int main = 2131558509;
        public static int splash = 2131558663;
        public static int status_bar_ongoing_event_progress_bar = 2131558664;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_ambassador = 2131755009;
        public static int ic_launcher_ambassador_background = 2131755010;
        public static int ic_launcher_ambassador_foreground = 2131755011;
        public static int ic_launcher_ambassador_round = 2131755012;
        public static int ic_launcher_background = 2131755013;
        public static int ic_launcher_foreground = 2131755014;
        public static int ic_launcher_round = 2131755015;

        private mipmap() {
        }
    }

    public static final class string {
        public static int achievement_combat_king_i = 2131951644;
        public static int achievement_combat_king_ii = 2131951645;
        public static int achievement_combat_king_iii = 2131951646;
        public static int achievement_combat_king_iv = 2131951647;
        public static int achievement_combat_king_v = 2131951648;
        public static int achievement_defeat_boozy_burt = 2131951649;
        public static int achievement_defeat_captain_tinton = 2131951650;
        public static int achievement_defeat_cheerful_chuck = 2131951651;
        public static int achievement_defeat_diabolito = 2131951652;
        public static int achievement_defeat_jeanne_de_berry = 2131951653;
        public static int achievement_defeat_le_marquis_de_la_mer = 2131951654;
        public static int achievement_defeat_red_legs_rex = 2131951655;
        public static int achievement_defeat_sir_william_livington = 2131951656;
        public static int achievement_expansion_plans = 2131951657;
        public static int achievement_exploration_master = 2131951658;
        public static int achievement_explore_the_seas = 2131951659;
        public static int achievement_lets_make_some_progress = 2131951660;
        public static int achievement_lets_make_some_progress_ii = 2131951661;
        public static int achievement_life_on_the_ocean_waves = 2131951662;
        public static int achievement_ruler_of_the_seas = 2131951663;
        public static int achievement_up_the_ranks_i = 2131951664;
        public static int achievement_up_the_ranks_ii = 2131951665;
        public static int achievement_up_the_ranks_iii = 2131951666;
        public static int achievement_up_the_ranks_iv = 2131951667;
        public static int achievement_up_the_ranks_v = 2131951668;
        public static int app_id = 2131951674;
        public static int app_name = 2131951675;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951715;
        public static int com_google_firebase_crashlytics_version_control_info = 2131951716;
        public static int default_notification_channel_id = 2131951765;
        public static int default_web_client_id = 2131951767;
        public static int dummy_button = 2131951770;
        public static int dummy_content = 2131951771;
        public static int exit_game_body = 2131951791;
        public static int exit_game_title = 2131951792;
        public static int facebook_app_id = 2131951851;
        public static int facebook_client_token = 2131951852;
        public static int firebase_database_url = 2131951864;
        public static int gcm_defaultSenderId = 2131951865;
        public static int google_api_key = 2131951869;
        public static int google_app_id = 2131951870;
        public static int google_crash_reporting_api_key = 2131951871;
        public static int google_storage_bucket = 2131951872;
        public static int kilobytes_per_second = 2131951891;
        public static int notification_download_complete = 2131952053;
        public static int notification_download_failed = 2131952054;
        public static int project_id = 2131952078;
        public static int state_completed = 2131952099;
        public static int state_connecting = 2131952100;
        public static int state_downloading = 2131952101;
        public static int state_failed = 2131952102;
        public static int state_failed_cancelled = 2131952103;
        public static int state_failed_fetching_url = 2131952104;
        public static int state_failed_sdcard_full = 2131952105;
        public static int state_failed_unlicensed = 2131952106;
        public static int state_fetching_url = 2131952107;
        public static int state_idle = 2131952108;
        public static int state_paused_by_request = 2131952109;
        public static int state_paused_network_setup_failure = 2131952110;
        public static int state_paused_network_unavailable = 2131952111;
        public static int state_paused_roaming = 2131952112;
        public static int state_paused_sdcard_unavailable = 2131952113;
        public static int state_paused_wifi_disabled = 2131952114;
        public static int state_paused_wifi_unavailable = 2131952115;
        public static int state_unknown = 2131952116;
        public static int text_button_cancel = 2131952121;
        public static int text_button_cancel_verify = 2131952122;
        public static int text_button_pause = 2131952123;
        public static int text_button_resume = 2131952124;
        public static int text_button_resume_cellular = 2131952125;
        public static int text_button_wifi_settings = 2131952126;
        public static int text_go_to_settings = 2131952127;
        public static int text_insifficient_storage = 2131952128;
        public static int text_paused_cellular = 2131952129;
        public static int text_paused_cellular_2 = 2131952130;
        public static int text_storage_permissions_for_photo_mode_prompt = 2131952131;
        public static int text_storage_permissions_prompt = 2131952132;
        public static int text_validation_complete = 2131952133;
        public static int text_validation_failed = 2131952134;
        public static int text_verifying_download = 2131952135;
        public static int time_remaining = 2131952136;
        public static int time_remaining_notification = 2131952137;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogTheme = 2132017154;
        public static int AppTheme = 2132017165;
        public static int ButtonBackground = 2132017445;
        public static int ButtonBar = 2132017446;
        public static int ButtonBarButton = 2132017447;
        public static int FullscreenTheme = 2132017485;
        public static int NotificationText = 2132017523;
        public static int NotificationTextShadow = 2132017524;
        public static int NotificationTitle = 2132017525;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle};

        private styleable() {
        }
    }

    private R() {
    }
}
