/*
 * Holds fixed int constants in two nested groups for code to reference by name. Most fields get
 * their literal inline; two are assigned in static initializer blocks instead, which changes how
 * the compiler may use them.
 */
package com.torvetec.module.framework;

/**
 * Final and without members of its own; it only groups the two nested classes.
 */
public final class ResourceIds
{

    /**
     * Values in this group rise with the order of the fields, notification_crash included, so no
     * two fields share one.
     */
    public static final class IntegerIds
    {
        /**
         * Fields initialized with a literal are compile-time constants, so Java copies their
         * values into every class that reads them; changing a value here needs those classes
         * recompiled too.
         */
        public static final int abc_config_activityDefaultDur = 2131296256;
        public static final int abc_config_activityShortDur = 2131296257;
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int cfg_commerce_funid_45 = 2131296261;
        public static final int cfg_commerce_intelligent_adpos = 2131296262;
        public static final int cfg_commerce_intelligent_adpos_install_preparse = 2131296263;
        public static final int cfg_commerce_intelligent_adpos_mob = 2131296264;
        public static final int cfg_commerce_intelligent_adpos_mob_new = 2131296265;
        public static final int cfg_commerce_native_presolve_request_id = 2131296266;
        public static final int cfg_commerce_statistic_id_105 = 2131296267;
        public static final int cfg_commerce_system_install_adpos = 2131296268;
        public static final int config_tooltipAnimTime = 2131296269;
        public static final int dy_product_id = 2131296272;
        /**
         * Blank final: it has no initializer here and must be assigned exactly once in the static
         * block below, or the class won't compile.
         */
        public static final int notification_crash;
        public static final int status_bar_notification_info_maxnum = 2131296280;

        /**
         * Because the value is set in a static block, notification_crash is not a compile-time
         * constant: readers fetch it at run time, which triggers this class's initialization, and
         * it can't serve as a switch case label or annotation value.
         */
        static
        {
            notification_crash = 2131296278;
        }
    }

    /**
     * Same layout as IntegerIds; values rise with field order here as well, and
     * notification_crash_chanel sits in that sequence though it is assigned later.
     */
    public static final class StringIds
    {

        public static final int abc_action_bar_home_description = 2131623936;
        public static final int abc_action_bar_up_description = 2131623937;
        public static final int abc_action_menu_overflow_description = 2131623938;
        public static final int abc_action_mode_done = 2131623939;
        public static final int abc_activity_chooser_view_see_all = 2131623940;
        public static final int abc_activitychooserview_choose_application = 2131623941;
        public static final int abc_capital_off = 2131623942;
        public static final int abc_capital_on = 2131623943;
        public static final int abc_font_family_body_1_material = 2131623944;
        public static final int abc_font_family_body_2_material = 2131623945;
        public static final int abc_font_family_button_material = 2131623946;
        public static final int abc_font_family_caption_material = 2131623947;
        public static final int abc_font_family_display_1_material = 2131623948;
        public static final int abc_font_family_display_2_material = 2131623949;
        public static final int abc_font_family_display_3_material = 2131623950;
        public static final int abc_font_family_display_4_material = 2131623951;
        public static final int abc_font_family_headline_material = 2131623952;
        public static final int abc_font_family_menu_material = 2131623953;
        public static final int abc_font_family_subhead_material = 2131623954;
        public static final int abc_font_family_title_material = 2131623955;
        public static final int abc_menu_alt_shortcut_label = 2131623956;
        public static final int abc_menu_ctrl_shortcut_label = 2131623957;
        public static final int abc_menu_delete_shortcut_label = 2131623958;
        public static final int abc_menu_enter_shortcut_label = 2131623959;
        public static final int abc_menu_function_shortcut_label = 2131623960;
        public static final int abc_menu_meta_shortcut_label = 2131623961;
        public static final int abc_menu_shift_shortcut_label = 2131623962;
        public static final int abc_menu_space_shortcut_label = 2131623963;
        public static final int abc_menu_sym_shortcut_label = 2131623964;
        public static final int abc_prepend_shortcut_label = 2131623965;
        public static final int abc_search_hint = 2131623966;
        public static final int abc_searchview_description_clear = 2131623967;
        public static final int abc_searchview_description_query = 2131623968;
        public static final int abc_searchview_description_search = 2131623969;
        public static final int abc_searchview_description_submit = 2131623970;
        public static final int abc_searchview_description_voice = 2131623971;
        public static final int abc_shareactionprovider_share_with = 2131623972;
        public static final int abc_shareactionprovider_share_with_application = 2131623973;
        public static final int abc_toolbar_collapse_description = 2131623974;
        public static final int app_name = 2131623990;
        public static final int cfg_commerce_ad_request_access_key = 2131624032;
        public static final int cfg_commerce_ad_request_product_key = 2131624033;
        public static final int cfg_commerce_channel = 2131624034;
        public static final int cfg_commerce_cid = 2131624035;
        public static final int cfg_commerce_custom_domain = 2131624036;
        public static final int cfg_commerce_data_channel = 2131624037;
        public static final int cfg_commerce_entrance_id = 2131624038;
        public static final int company_name = 2131624044;
        public static final int copyright = 2131624045;
        public static final int flavors_app_name = 2131624139;
        /**
         * Assigned only in the static block at the end of this class; like notification_crash, it
         * is read at run time rather than copied into callers.
         */
        public static final int notification_crash_chanel;
        public static final int search_menu_title = 2131624216;
        public static final int status_bar_notification_info_overflow = 2131624228;
        public static final int wallpapper_guide_desc_1 = 2131624321;

        /**
         * Runs once when StringIds is first initialized, before any code can read
         * notification_crash_chanel.
         */
        static
        {
            notification_crash_chanel = 2131624178;
        }
    }
}
