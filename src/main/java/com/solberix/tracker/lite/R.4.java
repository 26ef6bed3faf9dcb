package com.solberix.tracker.lite;

public final class R {

    public static final class string {

        //Temperature Activity Unit
        public final static int celsius_unit_text = 2131166069;
        
        //Calendar Activity
        public final static int activity_calendar_titlebar = 2131165335;
        public final static int activity_calendar_period = 2131165337;
        public final static int activity_calendar_ovulation = 2131165339;
        public final static int activity_calendar_symptoms = 2131165342;
        public final static int activity_calendar_note_period_ended = 2131165343;
        public final static int activity_calendar_note_intimate = 2131165344;
        public final static int activity_calendar_note_took_pill = 2131165345;
        
        //Settings Activity
        public final static int activity_settings_titlebar = 2131165363;
        public final static int activity_settings_security = 2131165364;
        public final static int activity_settings_passcode = 2131165365;
        public final static int activity_settings_units = 2131166117;
        public final static int activity_settings_units_deluxe = 2131165369;
        public final static int activity_settings_units_lite = 2131165370;
        public final static int activity_settings_help = 2131165367;
        public final static int activity_settings_support = 2131165366;
        public final static int activity_settings_restore = 2131165371;
        public final static int activity_settings_restore_description = 2131165372;
        public final static int activity_settings_appearance = 2131165368;
        public final static int activity_settings_period_and_fertility = 2131165373;
        public final static int activity_settings_cycle_ovulation = 2131165374;
        public final static int activity_settings_cycle_ovulation_pregnancy = 2131165375;
        public final static int activity_settings_data = 2131165376;
        public final static int activity_settings_widget = 2131165378;
        public final static int activity_settings_widget_desc = 2131165379;
        public final static int activity_settings_data_import = 2131165380;
        public final static int activity_settings_data_import_from = 2131165381;
        public final static int activity_settings_notifications = 2131165382;
        public final static int activity_settings_notifications_alerts = 2131165383;
        public final static int activity_settings_backup_restore = 2131165377;
        
        //Hide_show_moods
        public final static int activity_hide_show_symptoms_custom = 2131165526;
        public final static int activity_hide_show_moods_custom = 2131165527;
        public final static int activity_hide_show_moods_this_cennot = 2131165528;
        public final static int activity_hide_show_moods_will_be = 2131165529;
        
        //LogIn and Create Account
        public final static int activity_log_in_titlebar = 2131165464;
        public final static int activity_log_in_forgot = 2131165465;
        public final static int activity_log_in_email = 2131165466;
        public final static int activity_log_in_password = 2131165467;
        public final static int activity_log_in_email_hint = 2131165468;
        public final static int activity_log_in_password_hint = 2131165469;
        public final static int activity_log_in_please_check = 2131165470;
        public final static int activity_log_in_reset_password = 2131165471;
        public final static int activity_log_in_email_cannot_be_empty = 2131165472;
        public final static int activity_log_in_invalid_email = 2131165473;
        public final static int activity_log_in_internet_connection = 2131165474;
        public final static int activity_log_in_for_the = 2131166115;
        public final static int activity_new_account_email_account = 2131165387;
        public final static int activity_new_account_email_cannot_be_empty = 2131165388;
        public final static int activity_new_account_email_password_must = 2131165389;
        public final static int activity_new_account_email_password_mismatch = 2131165390;
        public final static int activity_new_account_email_please_reenter = 2131165391;
        
        // Symptoms
        public final static int activity_symptoms_acne = 2131165278;
        public final static int activity_symptoms_backaches = 2131165279;
        public final static int activity_symptoms_bloating = 2131165280;
        public final static int activity_symptoms_bodyaches = 2131165281;
        public final static int activity_symptoms_cramps = 2131165282;
        public final static int activity_symptoms_flow = 2131165283;
        public final static int activity_symptoms_spotting = 2131165284;
        public final static int activity_symptoms_headaches = 2131165285;
        public final static int activity_symptoms_nausea = 2131165286;
        public final static int activity_symptoms_neckaches = 2131165287;
        public final static int activity_symptoms_tender_breasts = 2131165288;
        public final static int activity_symptoms_salty = 2131165289;
        public final static int activity_symptoms_sweet = 2131165290;
        public final static int activity_symptoms_dizziness = 2131165291;
        public final static int activity_symptoms_indigestion = 2131165292;
        public final static int activity_symptoms_insomnia = 2131165293;
        public final static int activity_symptoms_joint = 2131165294;
        public final static int activity_symptoms_constipation = 2131165295;
        public final static int activity_symptoms_add_symptom = 2131165296;
        
        //moods
        public final static int activity_moods_feel = 2131165297;
        public final static int activity_moods_angry = 2131165298;
        public final static int activity_moods_calm = 2131165299;
        public final static int activity_moods_depressed = 2131165300;
        public final static int activity_moods_flirty = 2131165301;
        public final static int activity_moods_happy = 2131165302;
        public final static int activity_moods_sad = 2131165303;
        public final static int activity_moods_anxious = 2131165304;
        public final static int activity_moods_confident = 2131165305;
        public final static int activity_moods_confused = 2131165306;
        public final static int activity_moods_energized = 2131165307;
        public final static int activity_moods_fatigued = 2131165308;
        public final static int activity_moods_forgetful = 2131165309;
        public final static int activity_moods_frustrated = 2131165310;
        public final static int activity_moods_gloomy = 2131165311;
        public final static int activity_moods_hungry = 2131165312;
        public final static int activity_moods_hyper = 2131165313;
        public final static int activity_moods_impatient = 2131165314;
        public final static int activity_moods_in_love = 2131165315;
        public final static int activity_moods_insecure = 2131165316;
        public final static int activity_moods_irritable = 2131165317;
        public final static int activity_moods_jealous = 2131165318;
        public final static int activity_moods_lethargic = 2131165319;
        public final static int activity_moods_mean = 2131165320;
        public final static int activity_moods_moody = 2131165321;
        public final static int activity_moods_nervous = 2131165322;
        public final static int activity_moods_refreshed = 2131165323;
        public final static int activity_moods_sensitive = 2131165325;
        public final static int activity_moods_scared = 2131165324;
        public final static int activity_moods_shy = 2131165326;
        public final static int activity_moods_sick = 2131165327;
        public final static int activity_moods_sleepy = 2131165328;
        public final static int activity_moods_spacey = 2131165329;
        public final static int activity_moods_stressed = 2131165330;
        public final static int activity_moods_tired = 2131165331;
        public final static int activity_moods_unbalanced = 2131165332;
        public final static int activity_moods_weepy = 2131165333;
        public final static int activity_moods_add_mood = 2131165334;
        
        
      //Security
        public final static int activity_security_titlebar = 2131165430;
        public final static int activity_security_passcode = 2131165431;
        public final static int activity_security_passcode_help = 2131165432;
        
        //Help
        public final static int activity_passcode_help_titlebar = 2131165447;
        public final static int activity_passcode_help_text = 2131165448;
        
        
       //Support Activity
        public final static int activity_support_titlebar = 2131165435;
        public final static int activity_support_email = 2131165436;
        public final static int activity_support_email_subject = 2131165437;
        public final static int activity_support_email_subject_lite = 2131165438;
        public final static int activity_support_eula = 2131165439;
        public final static int activity_support_upgrading = 2131165440;
        public final static int activity_support_webpage = 2131165441;
        public final static int activity_support_videos = 2131165442;
        public final static int activity_support_review = 2131165443;
        public final static int activity_support_tell_a_friend = 2131165444;
        public final static int activity_support_blog = 2131165445;
        public final static int activity_support_about = 2131165446;
        
        //Sponsor
        public final static int activity_sponsor_titlebar = 2131165359;
        public final static int activity_sponsor_sponsored = 2131165360;
        public final static int activity_sponsor_period = 2131165361;
        public final static int activity_sponsor_deluxe = 2131165362;
        
        //Charts
        public final static int activity_charts = 2131165669;
        public final static int activity_charts_menstrual_cycle = 2131165670;
        public final static int activity_charts_days = 2131165671;
        public final static int activity_charts_temperature = 2131165672;
        public final static int activity_charts_weight = 2131165673;
        public final static int activity_charts_moods = 2131165674;
        public final static int activity_charts_symptoms = 2131165675;

        //Legend rMenu Notes
        public final static int activity_legend_titlebar = 2131165346;
        public final static int activity_legend_light = 2131165347;
        public final static int activity_legend_medium = 2131165348;
        public final static int activity_legend_heavy = 2131165349;
        public final static int activity_legend_fertile = 2131165351;
        public final static int activity_legend_future = 2131165350;
        public final static int activity_legend_ovulation = 2131165352;
        public final static int activity_legend_intimate = 2131165353;
        public final static int activity_legend_spotting = 2131165354;
        public final static int activity_legend_note_added = 2131165355;

        //Choose Symptoms Charts
        public final static int activity_choose_symptoms_charts_text = 2131165687;
        
      //Your Cycle
        public final static int activity_data_cycle = 2131165631;
        public final static int activity_data_n_a = 2131165632;
        public final static int activity_data_due = 2131165633;
        public final static int activity_data_symptoms = 2131165634;
        public final static int activity_data_moods = 2131165635;
        public final static int activity_data_temp = 2131165636;
        public final static int activity_data_temp_c = 2131165637;
        public final static int activity_data_temp_f = 2131165638;
        public final static int activity_data_weight = 2131165639;
        public final static int activity_data_weight_lbs = 2131165640;
        public final static int activity_data_weight_kg = 2131165641;
        public final static int activity_data_intimate= 2131165642;
        public final static int activity_notes_intimate_today = 2131165273;
        
        
      //NOTES
        public final static int activity_notes_hint = 2131165270;
        public final static int activity_notes_started = 2131165271;
        public final static int activity_notes_ended = 2131165272;
        public final static int activity_notes_last_period = 2131165274;
        public final static int activity_notes_next_period = 2131165275;
        public final static int activity_notes_today = 2131165276;
        public final static int activity_notes_cycle_day = 2131165277;

        //Period And Fertility      
        public final static int activity_period_and_fertility_abstinencemode= 2131165747;
        public final static int activity_period_and_fertility_abstinencemode_desc= 2131165748;
        
        //Custom Notifications
        public final static int activity_notification_titlebar = 2131165676;
        public final static int activity_notifications_period = 2131165538;
        public final static int activity_notifications_fertility = 2131165539;
        public final static int activity_notifications_ovulation = 2131165540;  
        
        //Period Alert
        public final static int activity_period_alert_text = 2131165541;
        public final static int activity_period_alert_on_the_day = 2131165542;
        public final static int activity_period_alert_1_day = 2131165543;
        public final static int activity_period_alert_2_days = 2131165544;
        public final static int activity_period_alert_3_days = 2131165545;
        public final static int activity_period_alert_4_days = 2131165546;
        public final static int activity_period_alert_5_days = 2131165547;
        
        //HOME ACTIVITY
        public final static int activity_home_text_period_ended = 2131165247;
        public final static int activity_home_text_period_started = 2131165248;
        public final static int activity_home_text_tap_here = 2131165249;
        public final static int activity_home_text_projected_date = 2131165250;
        public final static int activity_home_theme_natureg_text_flowers = 2131165251;
        public final static int activity_home_theme_girlyg_text_flowers = 2131165252;
        public final static int activity_home_theme_beachyg_text_flowers = 2131165253;
        public final static int activity_home_theme_retrog_text_flowers = 2131165254;
        public final static int activity_home_theme_glamg_text_flowers = 2131165255;
        public final static int activity_home_theme_glowg_text_flowers = 2131165256;
        public final static int activity_home_theme_holidayg_text_flowers = 2131165257;
        public final static int activity_home_theme_luxg_text_flowers = 2131165258;
        public final static int activity_home_theme_outdoorsyg_text_flowers = 2131165259;
        public final static int activity_home_theme_partyg_text_flowers = 2131165260;
        public final static int activity_home_theme_stageg_text_flowers = 2131165261;
        public final static int activity_home_text_date_already_logged = 2131165262;
        public final static int activity_home_your_monthly_backup = 2131165263;
        public final static int activity_home_would_you = 2131165264;
        public final static int activity_home_theme_fantasyg_text_flowers = 2131166095;
        public final static int activity_home_text_flowers = 2131166116;
       

        //Cycle Information
        public final static int activity_period_log_titlebar = 2131165356;
        public final static int activity_period_log_average = 2131165357;
        public final static int activity_period_log_swipe = 2131165358;
        public final static int activity_period_log_if_you = 2131165649;
        public final static int activity_period_log_please = 2131165650;

        
        //About
        public final static int app_name = 2131165184;
        public final static int backup_subdirectory = 2131165204;
        
        //Common button textS
        public final static int button_ok = 2131165226;
        public final static int button_delete = 2131165232;
        public final static int button_back = 2131165228;
        public final static int button_cancel = 2131165227;
        public final static int button_done = 2131165229;
        public final static int button_save = 2131165230;
        public final static int button_home = 2131165231;
        public final static int button_import = 2131165233;
        public final static int button_try_again = 2131165234;
        public final static int button_restore = 2131165236;
        public final static int button_reset = 2131165237;
        public final static int button_support = 2131165235;
        public final static int button_data = 2131165238;
        public final static int button_log_in = 2131165239;
        public final static int button_login = 2131165240;
        public final static int button_next = 2131165241;
        public final static int button_backup_now = 2131165242;
        public final static int button_backup_resend = 2131165243;
        public final static int button_backup_delete = 2131165244;
        public final static int button_backup_log_out = 2131165245;
        public final static int button_edit = 2131165246;
        public final static int button_helpful_text = 2131165811;
        public final static int button_send = 2131165985;

        //Import data
        public final static int activity_data_import_titlebar = 2131165384;
        public final static int activity_data_import_from_iPhone = 2131165385;
        public final static int activity_data_import_from_my_period_tracker = 2131165386;
        
        //Data Backup
        public final static int activity_data_titlebar = 2131165455;
        public final static int activity_data_backup = 2131165456;
        public final static int activity_data_schedule_backup = 2131165457;
        public final static int activity_data_restore = 2131165458;
        public final static int activity_data_restore_your_data = 2131165459;
        public final static int activity_data_export = 2131165460;
        public final static int activity_data_sends_email = 2131165461;
        
        //Restore
        public final static int activity_restore = 2131165462;
        public final static int activity_restore_not_loged_in = 2131165463;
        public final static int activity_restore_online_status = 2131165475;
        public final static int activity_restore_almost_titlebar = 2131165476;
        public final static int activity_restore_almost_confirmation = 2131165477;
        public final static int activity_restore_almost_confirmation_if = 2131165478;
        public final static int activity_restore_custom_dialog_please_select = 2131165479;
        public final static int activity_restore_custom_dialog_error_import = 2131165480;
        public final static int activity_restore_custom_dialog_data_has_been_imported = 2131165481;
        public final static int activity_restore_account = 2131165651;
        public final static int activity_restore_no_backup_yet = 2131165652;
        public final static int activity_restore_kb = 2131165653;
        public final static int activity_restore_from = 2131165654;
        public final static int activity_restore_restore = 2131165655;
        
      //More Details Dialog 
        public final static int activity_export_to_deluxe_titlebar = 2131165677;
        public final static int activity_export_to_deluxe_deluxe = 2131165678;
        public final static int activity_export_to_deluxe_text = 2131165679;
     
        public final static int activity_export_to_deluxe_looks_like = 2131165684;
        public final static int activity_export_to_deluxe_would_you_like = 2131165685;
       
        public final static int activity_export_to_deluxe_marketplace = 2131165681;

          //Export Activity
      public final static int button_export_to_deluxe = 2131165680;
        
        //Call to action Dialog
        public final static int button_symptoms = 2131165686;
        public final static int button_preview = 2131165688;
        public final static int button_month_view = 2131165689;
        public final static int button_week_view = 2131165690;
        //Skins Activity
        public final static int activity_select_skin_titlebar = 2131165667;
        public final static int activity_select_skin_preview = 2131165668;
        public final static int activity_default_cycle_title = 2131165726;
        public final static int activity_default_ovulation = 2131165728;
      
      //Splash Activity
        public final static int activity_splash_success = 2131165682;
        public final static int activity_splash_successfully_imported = 2131165683;
        
       //Pregnancy Mode Settings
        public final static int activity_period_and_fertility_pregnancymode = 2131165745;
        public final static int activity_period_and_fertility_pregnancymode_desc = 2131165746;
        
       //Chart
        public final static int chart_bar_cycle = 2131165749;
        public final static int chart_bar_day = 2131165750;
        
        //Period Log Activity
        public final static int activity_period_log_past = 2131165722;
        public final static int activity_period_log_future = 2131165723;
        public final static int activity_period_log_future_periods = 2131165724;
        
        //Settings
        public final static int activity_settings_numbers_always = 2131165721;
        
        //Passcode Activity
        public final static int activity_set_passcode_titlebar = 2131165433;
        public final static int activity_set_passcode_enter = 2131165434;
       
        //Data Activity
          public final static int activity_data_period_start = 2131165627;
          public final static int activity_data_period_end = 2131165628;
          public final static int activity_data_notes = 2131165630;
          public final static int activity_data_pregnancy = 2131165629;
          
       //Charts Activity   
          public final static int charts_text_more = 2131165699;
          public final static int charts_moods_pastweek = 2131165695;
          public final static int charts_moods_past2weeks = 2131165696;
          public final static int charts_moods_pastmonth = 2131165697;
          public final static int charts_moods_past3months = 2131165698;
          
       //Cycles Activity   
          public final static int activity_period_length = 2131165727;
          
       //Pregnancy Mode Activity   
          public final static int activity_pregnancy_mode_titlebar = 2131165533;
          public final static int activity_pregnancy_mode_switching = 2131165534;
          public final static int activity_pregnancy_mode_pregnant = 2131165535;
          public final static int activity_pregnancy_mode_oops = 2131165536;
          public final static int activity_pregnancy_mode_no_longer_pregnant = 2131165537;
          public final static int activity_pregnancy_mode_estimated = 2131165643;
          public final static int activity_pregnancy_mode_congratulations = 2131165644;
          public final static int activity_pregnancy_mode_if = 2131165645;
          public final static int activity_pregnancy_mode_no_longer = 2131165646;
          public final static int activity_pregnancy_mode_calculate = 2131165647;
          public final static int activity_pregnancy_mode_no_pregnant_date = 2131165648;
          public final static int activity_period_and_fertility_default_cycle = 2131165393; 
          public final static int activity_period_and_fertility_default_ovulation = 2131165395; 
          
       //Due Date Activity
          public final static int activity_due_date_titlebar = 2131165548;
          public final static int activity_due_date_text = 2131165549;
     
        //Period And Fertility      
        public final static int activity_period_and_fertility_titlebar = 2131165392;
        public final static int activity_period_and_fertility_period_length = 2131165394;
        public final static int activity_period_and_fertility_cycle = 2131165396;
        public final static int activity_period_and_fertility_set_cycle = 2131165397;
        public final static int activity_period_and_fertility_period = 2131165398;
        public final static int activity_period_and_fertility_set_period = 2131165399;
        public final static int activity_period_and_fertility_ovulation = 2131165400;
        public final static int activity_period_and_fertility_set_ovulation = 2131165401;
       
        //OTHERS
        public final static int activity_others_weight_kg = 2131165449;
        public final static int activity_others_weight_lbs = 2131165450;
        public final static int activity_others_temperature_f = 2131165451;
        public final static int activity_others_temperature_c = 2131165452;
        public final static int activity_others_fertility = 2131165453;
        public final static int activity_others_pills = 2131165454;
        public final static int activity_others_fertility_ovulated = 2131165700;
        public final static int activity_others_fertility_cervical_mucus = 2131165701;
        public final static int activity_others_fertility_dry = 2131165702;
        public final static int activity_others_fertility_sticky = 2131165703;
        public final static int activity_others_fertility_creamy = 2131165704;
        public final static int activity_others_fertility_watery = 2131165705;
        public final static int activity_others_fertility_egg_white = 2131165706;
        public final static int activity_others_fertility_cervical_observations = 2131165707;
        public final static int activity_others_fertility_positions = 2131165708;
        public final static int activity_others_fertility_texture = 2131165709;
        public final static int activity_others_fertility_opening = 2131165710;
        public final static int activity_others_fertility_low = 2131165711;
        public final static int activity_others_fertility_med = 2131165712;
        public final static int activity_others_fertility_high = 2131165713;
        public final static int activity_others_fertility_firm = 2131165714;
        public final static int activity_others_fertility_soft = 2131165715;
        public final static int activity_others_fertility_open = 2131165716;
        public final static int activity_others_fertility_closed = 2131165717;
        public final static int activity_others_fertility_none = 2131165718;
        public final static int activity_others_fertility_ovul = 2131165719;
        public final static int activity_others_fertility_cervix = 2131165720;
        
        //Alerts, backups, months and community texts
        public final static int add_a_period_text = 2131166033;
        public final static int add_answer_text = 2131165810;
        public final static int add_comment_text = 2131165808;
        public final static int add_custom_alert_text = 2131166041;
        public final static int add_edit_pills_text = 2131166027;
        public final static int add_link_text = 2131165919;
        public final static int add_pill_name = 2131165759;
        public final static int add_post_text = 2131165801;
        public final static int age_below_13_alert_text = 2131165955;
        public final static int age_filter_all_text = 2131165942;
        public final static int age_filter_description_text = 2131165844;
        public final static int age_filter_select_one = 2131165941;
        public final static int age_filter_text = 2131165836;
        public final static int age_text = 2131165848;
        public final static int alert_daily = 2131165992;
        public final static int alert_monthly = 2131165994;
        public final static int alert_weekly = 2131165993;
        public final static int alert_xdays = 2131165995;
        public final static int answer_no_match = 2131165626;
        public final static int answers_follow_successful_text = 2131165825;
        public final static int answers_unfollow_successful_text = 2131165826;
        public final static int april = 2131165571;
        public final static int august = 2131165575;
        public final static int authentication_chats_text = 2131165780;
        public final static int authentication_profile_text = 2131165781;
        public final static int authentication_text = 2131165777;
        public final static int back = 2131165656;
        public final static int backup_error_message_text = 2131165768;
        public final static int backup_error_title_text = 2131165767;
        public final static int backup_failed_error = 2131166008;
        public final static int backup_successful = 2131165729;
        public final static int block_text = 2131165937;
        public final static int blocked_by_author_text = 2131165935;
        public final static int blocked_by_user_text = 2131165883;
        public final static int blocked_users_text = 2131165936;
        public final static int blog_hint_text = 2131165863;
        public final static int blog_url_text = 2131165861;
        public final static int browse_groups_text = 2131165799;
        public final static int change_email = 2131166108;
        public final static int change_password = 2131166109;
        public final static int change_profile_pic_text = 2131165845;
        public final static int chat_follow_successful_text = 2131165824;
        public final static int chat_reply_text = 2131165899;
        public final static int choose_a_backup = 2131166053;
        public final static int choose_a_skin_text = 2131166046;
        public final static int choose_alert_frequency = 2131165997;
        public final static int choose_icon_text = 2131165872;
        public final static int choose_note_error = 2131165741;
        public final static int choose_note_to_move = 2131165740;
        public final static int city_text = 2131165856;
        public final static int closed_by_text = 2131165934;
        public final static int closed_posts_faq_title = 2131166026;
        public final static int comments_follow_successful_text = 2131165827;
            
      }
    }
