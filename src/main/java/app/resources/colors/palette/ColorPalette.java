/*
 * Holds one flat table of named int constants, one per colour entry, with no methods, no changing
 * state and no order of calls. Code elsewhere reads a field by name and passes the number on;
 * nothing here turns a number back into a name or a colour. Every field is a compile-time
 * constant, so javac copies its value into each class that reads it, and a changed value reaches
 * those classes only after they are recompiled. Names sort in plain string order, and the values
 * rise strictly with them, with gaps between some neighbours.
 */
package app.resources.colors.palette;

/**
 * Final, so it cannot be subclassed. No constructor is declared, so Java supplies a public
 * no-argument one, but every member is static and an instance would carry no data of its own.
 */
public final class ColorPalette {
    /**
     * The table opens here at 2131034113, the smallest value in it. From this entry through
     * background_material_light the values step by exactly one per entry, ending at 2131034145
     * (thirty-three entries).
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131034113;
    /**
     * Where a name ends in _dark and its partner in _light, the _light value is one more than the
     * _dark one here, 2131034113 and 2131034114. Read the named field instead of adding one,
     * because a later entry could fall between them.
     */
    public static final int abc_background_cache_hint_selector_material_light = 2131034114;
    public static final int abc_btn_colored_borderless_text_material = 2131034115;
    public static final int abc_btn_colored_text_material = 2131034116;
    /**
     * All values in the table are distinct, so any set of these fields can share one switch as
     * case labels. Two fields with an equal value would make such a switch fail to compile.
     */
    public static final int abc_color_highlight_material = 2131034117;
    public static final int abc_decor_view_status_guard = 2131034118;
    public static final int abc_decor_view_status_guard_light = 2131034119;
    public static final int abc_hint_foreground_material_dark = 2131034120;
    public static final int abc_hint_foreground_material_light = 2131034121;
    public static final int abc_primary_text_disable_only_material_dark = 2131034122;
    public static final int abc_primary_text_disable_only_material_light = 2131034123;
    public static final int abc_primary_text_material_dark = 2131034124;
    public static final int abc_primary_text_material_light = 2131034125;
    public static final int abc_search_url_text = 2131034126;
    public static final int abc_search_url_text_normal = 2131034127;
    public static final int abc_search_url_text_pressed = 2131034128;
    public static final int abc_search_url_text_selected = 2131034129;
    public static final int abc_secondary_text_material_dark = 2131034130;
    public static final int abc_secondary_text_material_light = 2131034131;
    public static final int abc_tint_btn_checkable = 2131034132;
    public static final int abc_tint_default = 2131034133;
    public static final int abc_tint_edittext = 2131034134;
    public static final int abc_tint_seek_thumb = 2131034135;
    public static final int abc_tint_spinner = 2131034136;
    public static final int abc_tint_switch_track = 2131034137;
    public static final int accent_material_dark = 2131034138;
    public static final int accent_material_light = 2131034139;
    public static final int androidx_core_ripple_material_light = 2131034140;
    public static final int androidx_core_secondary_text_default_material_light = 2131034141;
    public static final int background_floating_material_dark = 2131034142;
    public static final int background_floating_material_light = 2131034143;
    public static final int background_material_dark = 2131034144;
    public static final int background_material_light = 2131034145;
    /**
     * The numbering jumps here from 2131034145 to 2131034153, a step of 8. No value can be found
     * by counting from a neighbour, so always read the field itself.
     */
    public static final int bright_foreground_disabled_material_dark = 2131034153;
    public static final int bright_foreground_disabled_material_light = 2131034154;
    public static final int bright_foreground_inverse_material_dark = 2131034155;
    public static final int bright_foreground_inverse_material_light = 2131034156;
    public static final int bright_foreground_material_dark = 2131034157;
    public static final int bright_foreground_material_light = 2131034158;
    public static final int button_material_dark = 2131034159;
    public static final int button_material_light = 2131034160;
    /**
     * Continues straight on from button_material_light at 2131034160, so the cardview_ entries
     * take 2131034161 through 2131034164.
     */
    public static final int cardview_dark_background = 2131034161;
    public static final int cardview_light_background = 2131034162;
    public static final int cardview_shadow_end_color = 2131034163;
    public static final int cardview_shadow_start_color = 2131034164;
    /**
     * The next entry, design_bottom_navigation_shadow_color, sits at 2131034172, a jump of 7 from
     * this one at 2131034165.
     */
    public static final int checkbox_themeable_attribute_color = 2131034165;
    public static final int design_bottom_navigation_shadow_color = 2131034172;
    public static final int design_box_stroke_color = 2131034173;
    /**
     * These thirteen design_dark_default_color_ entries run from 2131034174 to 2131034186, and the
     * thirteen design_default_color_ entries below carry the same suffixes in the same order from
     * 2131034187 to 2131034199. Each plain entry is thirteen above its dark partner. For example,
     * design_dark_default_color_primary is 2131034181 and design_default_color_primary is
     * 2131034194. Code that picks between the two sets should name the field, not add 13.
     */
    public static final int design_dark_default_color_background = 2131034174;
    public static final int design_dark_default_color_error = 2131034175;
    public static final int design_dark_default_color_on_background = 2131034176;
    public static final int design_dark_default_color_on_error = 2131034177;
    public static final int design_dark_default_color_on_primary = 2131034178;
    public static final int design_dark_default_color_on_secondary = 2131034179;
    public static final int design_dark_default_color_on_surface = 2131034180;
    public static final int design_dark_default_color_primary = 2131034181;
    public static final int design_dark_default_color_primary_dark = 2131034182;
    public static final int design_dark_default_color_primary_variant = 2131034183;
    public static final int design_dark_default_color_secondary = 2131034184;
    public static final int design_dark_default_color_secondary_variant = 2131034185;
    public static final int design_dark_default_color_surface = 2131034186;
    /**
     * Second set of the pair, starting one after design_dark_default_color_surface at 2131034186.
     */
    public static final int design_default_color_background = 2131034187;
    public static final int design_default_color_error = 2131034188;
    public static final int design_default_color_on_background = 2131034189;
    public static final int design_default_color_on_error = 2131034190;
    public static final int design_default_color_on_primary = 2131034191;
    public static final int design_default_color_on_secondary = 2131034192;
    public static final int design_default_color_on_surface = 2131034193;
    public static final int design_default_color_primary = 2131034194;
    public static final int design_default_color_primary_dark = 2131034195;
    public static final int design_default_color_primary_variant = 2131034196;
    public static final int design_default_color_secondary = 2131034197;
    public static final int design_default_color_secondary_variant = 2131034198;
    public static final int design_default_color_surface = 2131034199;
    /**
     * Follows design_default_color_surface without a gap, at 2131034200. The design_fab_ entries
     * after it take 2131034201 through 2131034207.
     */
    public static final int design_error = 2131034200;
    public static final int design_fab_shadow_end_color = 2131034201;
    public static final int design_fab_shadow_mid_color = 2131034202;
    public static final int design_fab_shadow_start_color = 2131034203;
    public static final int design_fab_stroke_end_inner_color = 2131034204;
    public static final int design_fab_stroke_end_outer_color = 2131034205;
    public static final int design_fab_stroke_top_inner_color = 2131034206;
    public static final int design_fab_stroke_top_outer_color = 2131034207;
    public static final int design_icon_tint = 2131034208;
    public static final int design_snackbar_background_color = 2131034209;
    /**
     * The dim_foreground_ entries hold 2131034210 through 2131034213. The editor_ block after them
     * starts at 2131034218, a jump of 5.
     */
    public static final int dim_foreground_disabled_material_dark = 2131034210;
    public static final int dim_foreground_disabled_material_light = 2131034211;
    public static final int dim_foreground_material_dark = 2131034212;
    public static final int dim_foreground_material_light = 2131034213;
    /**
     * The editor_ block is the largest group in the table. It splits by the part after editor_:
     * css_, def_, a few single names, xml_ and xse_, each a run of rising values.
     */
    public static final int editor_css_attr_name = 2131034218;
    public static final int editor_css_attr_value = 2131034219;
    public static final int editor_css_class = 2131034220;
    /**
     * The editor_def_ run is unbroken: twenty-five entries from 2131034221 to 2131034245, one per
     * step.
     */
    public static final int editor_def_annotation = 2131034221;
    public static final int editor_def_background = 2131034222;
    public static final int editor_def_block_line = 2131034223;
    public static final int editor_def_block_line_current = 2131034224;
    public static final int editor_def_comment = 2131034225;
    public static final int editor_def_current_line = 2131034226;
    public static final int editor_def_default = 2131034227;
    public static final int editor_def_function_name = 2131034228;
    public static final int editor_def_keyword = 2131034229;
    public static final int editor_def_line_divider = 2131034230;
    public static final int editor_def_line_number = 2131034231;
    public static final int editor_def_line_number_panel = 2131034232;
    public static final int editor_def_literal = 2131034233;
    public static final int editor_def_matched_text_background = 2131034234;
    public static final int editor_def_non_printable_char = 2131034235;
    public static final int editor_def_number_background = 2131034236;
    public static final int editor_def_operator = 2131034237;
    public static final int editor_def_scroll_bar_thumb = 2131034238;
    public static final int editor_def_scroll_bar_thumb_pressed = 2131034239;
    public static final int editor_def_scroll_bar_track = 2131034240;
    public static final int editor_def_selected_text_background = 2131034241;
    public static final int editor_def_selection_handle = 2131034242;
    public static final int editor_def_selection_insert = 2131034243;
    public static final int editor_def_text_normal = 2131034244;
    public static final int editor_def_underline = 2131034245;
    /**
     * Gaps appear inside the editor_ block here. editor_def_underline is 2131034245, this one is
     * 2131034248, and editor_js_ver jumps again to 2131034250. Position in the block therefore
     * says nothing about the value.
     */
    public static final int editor_function_name = 2131034248;
    public static final int editor_js_ver = 2131034250;
    public static final int editor_keyword = 2131034251;
    public static final int editor_number = 2131034252;
    /**
     * The editor_xml_ run has thirteen entries, 2131034255 through 2131034267, one per step. It
     * starts 3 above editor_number at 2131034252.
     */
    public static final int editor_xml_attribute_name = 2131034255;
    public static final int editor_xml_attribute_value = 2131034256;
    public static final int editor_xml_background = 2131034257;
    public static final int editor_xml_comment = 2131034258;
    public static final int editor_xml_current_line = 2131034259;
    public static final int editor_xml_default = 2131034260;
    public static final int editor_xml_linenumber = 2131034261;
    public static final int editor_xml_linenumber_background = 2131034262;
    public static final int editor_xml_linenumber_divider = 2131034263;
    public static final int editor_xml_number = 2131034264;
    public static final int editor_xml_operation = 2131034265;
    public static final int editor_xml_selection_insert = 2131034266;
    public static final int editor_xml_tag = 2131034267;
    /**
     * The editor_xse_ run follows editor_xml_tag directly. It has eleven entries from 2131034268
     * to 2131034278 and closes the editor_ block.
     */
    public static final int editor_xse_annotation = 2131034268;
    public static final int editor_xse_background = 2131034269;
    public static final int editor_xse_builtins = 2131034270;
    public static final int editor_xse_comment = 2131034271;
    public static final int editor_xse_default = 2131034272;
    public static final int editor_xse_enum = 2131034273;
    public static final int editor_xse_include = 2131034274;
    public static final int editor_xse_keyword = 2131034275;
    public static final int editor_xse_number = 2131034276;
    public static final int editor_xse_operation = 2131034277;
    public static final int editor_xse_string = 2131034278;
    /**
     * The error_color_ pair takes 2131034279 and 2131034280. The foreground_ pair after it starts
     * at 2131034286, a jump of 6.
     */
    public static final int error_color_material_dark = 2131034279;
    public static final int error_color_material_light = 2131034280;
    public static final int foreground_material_dark = 2131034286;
    public static final int foreground_material_light = 2131034287;
    /**
     * A jump of 13 from foreground_material_light at 2131034287 to 2131034300 comes before this
     * pair.
     */
    public static final int highlighted_text_material_dark = 2131034300;
    public static final int highlighted_text_material_light = 2131034301;
    /**
     * The material_ entries run from 2131034303 to 2131034336.
     */
    public static final int material_blue_grey_800 = 2131034303;
    public static final int material_blue_grey_900 = 2131034304;
    public static final int material_blue_grey_950 = 2131034305;
    public static final int material_cursor_color = 2131034306;
    public static final int material_deep_teal_200 = 2131034307;
    public static final int material_deep_teal_500 = 2131034308;
    /**
     * String order, not numeric order, places the grey entries. grey_100 is 2131034309 and
     * grey_300 is 2131034310. grey_50 then comes next at 2131034311, since "5" sorts after "3",
     * and grey_600 follows at 2131034312. A new entry kept in this order would need a value
     * between its neighbours.
     */
    public static final int material_grey_100 = 2131034309;
    public static final int material_grey_300 = 2131034310;
    public static final int material_grey_50 = 2131034311;
    public static final int material_grey_600 = 2131034312;
    public static final int material_grey_800 = 2131034313;
    public static final int material_grey_850 = 2131034314;
    public static final int material_grey_900 = 2131034315;
    /**
     * The material_on_ entries come in threes per surface (background, primary, surface), each
     * with disabled, emphasis_high_type and emphasis_medium. material_on_surface_stroke is the one
     * extra, at 2131034325.
     */
    public static final int material_on_background_disabled = 2131034316;
    public static final int material_on_background_emphasis_high_type = 2131034317;
    public static final int material_on_background_emphasis_medium = 2131034318;
    public static final int material_on_primary_disabled = 2131034319;
    public static final int material_on_primary_emphasis_high_type = 2131034320;
    public static final int material_on_primary_emphasis_medium = 2131034321;
    public static final int material_on_surface_disabled = 2131034322;
    public static final int material_on_surface_emphasis_high_type = 2131034323;
    public static final int material_on_surface_emphasis_medium = 2131034324;
    public static final int material_on_surface_stroke = 2131034325;
    /**
     * The slider and timepicker entries continue the material_ run without gaps, from 2131034326
     * to 2131034336.
     */
    public static final int material_slider_active_tick_marks_color = 2131034326;
    public static final int material_slider_active_track_color = 2131034327;
    public static final int material_slider_halo_color = 2131034328;
    public static final int material_slider_inactive_tick_marks_color = 2131034329;
    public static final int material_slider_inactive_track_color = 2131034330;
    public static final int material_slider_thumb_color = 2131034331;
    public static final int material_timepicker_button_background = 2131034332;
    public static final int material_timepicker_button_stroke = 2131034333;
    public static final int material_timepicker_clock_text_color = 2131034334;
    public static final int material_timepicker_clockface = 2131034335;
    public static final int material_timepicker_modebutton_tint = 2131034336;
    /**
     * The mtrl_ run is the longest unbroken stretch here: fifty-one entries from 2131034337 to
     * 2131034387, one per step.
     */
    public static final int mtrl_btn_bg_color_selector = 2131034337;
    public static final int mtrl_btn_ripple_color = 2131034338;
    public static final int mtrl_btn_stroke_color_selector = 2131034339;
    public static final int mtrl_btn_text_btn_bg_color_selector = 2131034340;
    public static final int mtrl_btn_text_btn_ripple_color = 2131034341;
    public static final int mtrl_btn_text_color_disabled = 2131034342;
    public static final int mtrl_btn_text_color_selector = 2131034343;
    public static final int mtrl_btn_transparent_bg_color = 2131034344;
    public static final int mtrl_calendar_item_stroke_color = 2131034345;
    public static final int mtrl_calendar_selected_range = 2131034346;
    public static final int mtrl_card_view_foreground = 2131034347;
    public static final int mtrl_card_view_ripple = 2131034348;
    public static final int mtrl_chip_background_color = 2131034349;
    public static final int mtrl_chip_close_icon_tint = 2131034350;
    public static final int mtrl_chip_surface_color = 2131034351;
    public static final int mtrl_chip_text_color = 2131034352;
    public static final int mtrl_choice_chip_background_color = 2131034353;
    public static final int mtrl_choice_chip_ripple_color = 2131034354;
    public static final int mtrl_choice_chip_text_color = 2131034355;
    public static final int mtrl_error = 2131034356;
    public static final int mtrl_fab_bg_color_selector = 2131034357;
    public static final int mtrl_fab_icon_text_color_selector = 2131034358;
    public static final int mtrl_fab_ripple_color = 2131034359;
    public static final int mtrl_filled_background_color = 2131034360;
    public static final int mtrl_filled_icon_tint = 2131034361;
    public static final int mtrl_filled_stroke_color = 2131034362;
    public static final int mtrl_indicator_text_color = 2131034363;
    public static final int mtrl_navigation_bar_colored_item_tint = 2131034364;
    public static final int mtrl_navigation_bar_colored_ripple_color = 2131034365;
    public static final int mtrl_navigation_bar_item_tint = 2131034366;
    public static final int mtrl_navigation_bar_ripple_color = 2131034367;
    public static final int mtrl_navigation_item_background_color = 2131034368;
    public static final int mtrl_navigation_item_icon_tint = 2131034369;
    public static final int mtrl_navigation_item_text_color = 2131034370;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131034371;
    public static final int mtrl_on_surface_ripple_color = 2131034372;
    public static final int mtrl_outlined_icon_tint = 2131034373;
    public static final int mtrl_outlined_stroke_color = 2131034374;
    public static final int mtrl_popupmenu_overlay_color = 2131034375;
    public static final int mtrl_scrim_color = 2131034376;
    public static final int mtrl_tabs_colored_ripple_color = 2131034377;
    public static final int mtrl_tabs_icon_color_selector = 2131034378;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131034379;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131034380;
    public static final int mtrl_tabs_ripple_color = 2131034381;
    public static final int mtrl_text_btn_text_color_selector = 2131034382;
    public static final int mtrl_textinput_default_box_stroke_color = 2131034383;
    public static final int mtrl_textinput_disabled_color = 2131034384;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131034385;
    public static final int mtrl_textinput_focused_box_stroke_color = 2131034386;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131034387;
    /**
     * Two notification_ entries, 2131034389 and 2131034390, come after a jump of 2 from
     * mtrl_textinput_hovered_box_stroke_color.
     */
    public static final int notification_action_color_filter = 2131034389;
    public static final int notification_icon_bg_color = 2131034390;
    /**
     * The primary_ entries hold eight values without a gap, 2131034391 through 2131034398. The
     * order is primary_dark_, primary_material_, primary_text_default_ and primary_text_disabled_,
     * each as a _dark/_light pair.
     */
    public static final int primary_dark_material_dark = 2131034391;
    public static final int primary_dark_material_light = 2131034392;
    public static final int primary_material_dark = 2131034393;
    public static final int primary_material_light = 2131034394;
    public static final int primary_text_default_material_dark = 2131034395;
    public static final int primary_text_default_material_light = 2131034396;
    public static final int primary_text_disabled_material_dark = 2131034397;
    public static final int primary_text_disabled_material_light = 2131034398;
    /**
     * This sits at 2131034399. The ripple_ pair after it starts at 2131034402, a jump of 3.
     */
    public static final int radiobutton_themeable_attribute_color = 2131034399;
    public static final int ripple_material_dark = 2131034402;
    public static final int ripple_material_light = 2131034403;
    /**
     * A jump of 5 from ripple_material_light at 2131034403 comes before this run. The run holds
     * four entries, 2131034408 to 2131034411.
     */
    public static final int secondary_text_default_material_dark = 2131034408;
    public static final int secondary_text_default_material_light = 2131034409;
    public static final int secondary_text_disabled_material_dark = 2131034410;
    public static final int secondary_text_disabled_material_light = 2131034411;
    /**
     * Six switch_thumb_ entries, 2131034416 to 2131034421, again after a jump of 5.
     */
    public static final int switch_thumb_disabled_material_dark = 2131034416;
    public static final int switch_thumb_disabled_material_light = 2131034417;
    public static final int switch_thumb_material_dark = 2131034418;
    public static final int switch_thumb_material_light = 2131034419;
    public static final int switch_thumb_normal_material_dark = 2131034420;
    public static final int switch_thumb_normal_material_light = 2131034421;
    /**
     * Two test_mtrl_ entries, 2131034422 and 2131034423, directly after the switch_thumb_ run.
     */
    public static final int test_mtrl_calendar_day = 2131034422;
    public static final int test_mtrl_calendar_day_selected = 2131034423;
    /**
     * The only mixed-case name in the table, at 2131034424. Java names are case-sensitive, so
     * callers must spell it exactly as it stands.
     */
    public static final int textActionNameColor = 2131034424;
    /**
     * The table closes after a jump of 6, and tooltip_background_light is the largest value at
     * 2131034431. Every value is positive and below Integer.MAX_VALUE (2147483647), so comparing
     * or subtracting two of them as ints cannot overflow. The widest difference is 2131034431
     * minus 2131034113, which is 318.
     */
    public static final int tooltip_background_dark = 2131034430;
    public static final int tooltip_background_light = 2131034431;
}
