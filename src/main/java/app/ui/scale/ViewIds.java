/*
 * Holds a fixed table of named int constants and has no methods or state, so callers only read
 * values by name. Each constant is public static final and set from a literal, which makes it a
 * Java constant variable: code that uses it keeps the value it had when that code was built, so a
 * changed value reaches callers only once they are rebuilt. Names are listed in character-code
 * order and the values rise strictly down that order, so no two names share a value.
 */
package app.ui.scale;

/**
 * Values run from 2131230741 to 2131232723, a span under 2000, and the numbering has gaps
 * (2131230783 jumps to 2131230786), so a constant's value cannot be computed from its position in
 * the list.
 */
public final class ViewIds {
  /**
   * The clickable-span entry sorts just before the custom-action block and takes the value one
   * below it, 2131230741 against 2131230742.
   */
  public static final int accessibility_action_clickable_span = 2131230741;
  /**
   * The 32 custom actions take consecutive values in text order of their names, not numeric suffix
   * order: _1 is 2131230743, _10 is 2131230744 and _2 is 2131230754, so adding a suffix to _0's
   * value gives the wrong constant for any suffix above 1.
   */
  public static final int accessibility_custom_action_0 = 2131230742;
  public static final int accessibility_custom_action_1 = 2131230743;
  public static final int accessibility_custom_action_10 = 2131230744;
  public static final int accessibility_custom_action_11 = 2131230745;
  public static final int accessibility_custom_action_12 = 2131230746;
  public static final int accessibility_custom_action_13 = 2131230747;
  public static final int accessibility_custom_action_14 = 2131230748;
  public static final int accessibility_custom_action_15 = 2131230749;
  public static final int accessibility_custom_action_16 = 2131230750;
  public static final int accessibility_custom_action_17 = 2131230751;
  public static final int accessibility_custom_action_18 = 2131230752;
  public static final int accessibility_custom_action_19 = 2131230753;
  /**
   * _2 comes after _19 because '2' sorts after '1' as a character; its value is one more than
   * _19's, 2131230753 plus one.
   */
  public static final int accessibility_custom_action_2 = 2131230754;
  public static final int accessibility_custom_action_20 = 2131230755;
  public static final int accessibility_custom_action_21 = 2131230756;
  public static final int accessibility_custom_action_22 = 2131230757;
  public static final int accessibility_custom_action_23 = 2131230758;
  public static final int accessibility_custom_action_24 = 2131230759;
  public static final int accessibility_custom_action_25 = 2131230760;
  public static final int accessibility_custom_action_26 = 2131230761;
  public static final int accessibility_custom_action_27 = 2131230762;
  public static final int accessibility_custom_action_28 = 2131230763;
  public static final int accessibility_custom_action_29 = 2131230764;
  public static final int accessibility_custom_action_3 = 2131230765;
  public static final int accessibility_custom_action_30 = 2131230766;
  public static final int accessibility_custom_action_31 = 2131230767;
  public static final int accessibility_custom_action_4 = 2131230768;
  public static final int accessibility_custom_action_5 = 2131230769;
  public static final int accessibility_custom_action_6 = 2131230770;
  public static final int accessibility_custom_action_7 = 2131230771;
  public static final int accessibility_custom_action_8 = 2131230772;
  public static final int accessibility_custom_action_9 = 2131230773;
  /**
   * The action_bar and action entries rise by one up to action_divider, then skip 2131230784,
   * 2131230785 and 2131230787, so neighbouring names here are not always one apart.
   */
  public static final int action_bar = 2131230774;
  public static final int action_bar_activity_content = 2131230775;
  public static final int action_bar_container = 2131230776;
  public static final int action_bar_root = 2131230777;
  public static final int action_bar_spinner = 2131230778;
  public static final int action_bar_subtitle = 2131230779;
  public static final int action_bar_title = 2131230780;
  public static final int action_container = 2131230781;
  public static final int action_context_bar = 2131230782;
  public static final int action_divider = 2131230783;
  public static final int action_image = 2131230786;
  public static final int action_menu_divider = 2131230788;
  public static final int action_menu_presenter = 2131230789;
  public static final int action_mode_bar = 2131230790;
  public static final int action_mode_bar_stub = 2131230791;
  public static final int action_mode_close_button = 2131230792;
  public static final int action_text = 2131230793;
  public static final int actions = 2131230802;
  public static final int activity_chooser_view_content = 2131230803;
  public static final int add = 2131230804;
  public static final int alertTitle = 2131230806;
  public static final int all = 2131230808;
  public static final int async = 2131230821;
  public static final int blocking = 2131230837;
  public static final int bottom = 2131230838;
  /**
   * buttonPanel jumps from bottom's 2131230838 to 2131231067, the widest gap so far, yet still
   * keeps the ascending order.
   */
  public static final int buttonPanel = 2131231067;
  public static final int center = 2131231130;
  public static final int checkbox = 2131231136;
  public static final int checked = 2131231137;
  public static final int chronometer = 2131231144;
  public static final int content = 2131231163;
  public static final int contentPanel = 2131231164;
  public static final int custom = 2131231172;
  public static final int customPanel = 2131231173;
  public static final int date_wheel_layout = 2131231180;
  public static final int decor_content_parent = 2131231183;
  public static final int default_activity_button = 2131231184;
  public static final int dialog_button = 2131231192;
  public static final int edit_query = 2131231261;
  public static final int expand_activities_button = 2131231426;
  public static final int expanded_menu = 2131231428;
  public static final int forever = 2131231454;
  public static final int fragment_container_view_tag = 2131231456;
  public static final int group_divider = 2131231468;
  public static final int home = 2131231479;
  /**
   * The four hour_ entries are consecutive, 2131231482 to 2131231485, ordered 12 before 24 and
   * has_second before no_second, as plain text order gives.
   */
  public static final int hour_12_has_second = 2131231482;
  public static final int hour_12_no_second = 2131231483;
  public static final int hour_24_has_second = 2131231484;
  public static final int hour_24_no_second = 2131231485;
  public static final int icon = 2131231487;
  public static final int icon_group = 2131231491;
  public static final int image = 2131231496;
  public static final int info = 2131231502;
  public static final int italic = 2131231512;
  public static final int item1 = 2131231515;
  public static final int item2 = 2131231516;
  public static final int item3 = 2131231517;
  public static final int item4 = 2131231518;
  public static final int left = 2131231675;
  public static final int line1 = 2131231678;
  public static final int line3 = 2131231679;
  /**
   * listMode sorts ahead of list_item because 'M' has a lower character code than '_', and the
   * values 2131231686 and 2131231687 follow that order.
   */
  public static final int listMode = 2131231686;
  public static final int list_item = 2131231687;
  public static final int message = 2131231858;
  public static final int month_day = 2131231863;
  public static final int multiply = 2131231896;
  public static final int none = 2131231926;
  public static final int normal = 2131231927;
  public static final int notification_background = 2131231928;
  public static final int notification_main_column = 2131231929;
  public static final int notification_main_column_container = 2131231930;
  public static final int off = 2131231938;
  public static final int on = 2131231941;
  public static final int parentPanel = 2131231956;
  public static final int progress_circular = 2131231983;
  public static final int progress_horizontal = 2131231984;
  public static final int radio = 2131231985;
  public static final int right = 2131232006;
  public static final int right_icon = 2131232009;
  public static final int right_side = 2131232010;
  public static final int screen = 2131232088;
  public static final int scrollIndicatorDown = 2131232091;
  public static final int scrollIndicatorUp = 2131232092;
  public static final int scrollView = 2131232093;
  /**
   * The ten search_ entries are consecutive, 2131232098 through 2131232107, in text order of their
   * suffixes.
   */
  public static final int search_badge = 2131232098;
  public static final int search_bar = 2131232099;
  public static final int search_button = 2131232100;
  public static final int search_close_btn = 2131232101;
  public static final int search_edit_frame = 2131232102;
  public static final int search_go_btn = 2131232103;
  public static final int search_mag_icon = 2131232104;
  public static final int search_plate = 2131232105;
  public static final int search_src_text = 2131232106;
  public static final int search_voice_btn = 2131232107;
  public static final int select_dialog_listview = 2131232119;
  public static final int shortcut = 2131232122;
  public static final int spacer = 2131232232;
  public static final int special_effects_controller_view_tag = 2131232237;
  public static final int split_action_bar = 2131232239;
  public static final int src_atop = 2131232243;
  public static final int src_in = 2131232244;
  public static final int src_over = 2131232245;
  public static final int submenuarrow = 2131232256;
  public static final int submit_area = 2131232257;
  public static final int tabMode = 2131232273;
  /**
   * The thirteen tag_ entries are consecutive, 2131232275 through 2131232287; tabMode just above
   * sits at 2131232273 because 'b' sorts before 'g'.
   */
  public static final int tag_accessibility_actions = 2131232275;
  public static final int tag_accessibility_clickable_spans = 2131232276;
  public static final int tag_accessibility_heading = 2131232277;
  public static final int tag_accessibility_pane_title = 2131232278;
  public static final int tag_on_apply_window_listener = 2131232279;
  public static final int tag_on_receive_content_listener = 2131232280;
  public static final int tag_on_receive_content_mime_types = 2131232281;
  public static final int tag_screen_reader_focusable = 2131232282;
  public static final int tag_state_description = 2131232283;
  public static final int tag_transition_group = 2131232284;
  public static final int tag_unhandled_key_event_manager = 2131232285;
  public static final int tag_unhandled_key_listeners = 2131232286;
  public static final int tag_window_insets_animation_callback = 2131232287;
  /**
   * text, text2 and the textSpacer entries keep text order since '2' sorts before 'S'; text2 is
   * twelve above text, 2131232304 against 2131232292.
   */
  public static final int text = 2131232292;
  public static final int text2 = 2131232304;
  public static final int textSpacerNoButtons = 2131232361;
  public static final int textSpacerNoTitle = 2131232362;
  public static final int time = 2131232381;
  /**
   * title, titleDividerNoCustom and title_template rise by one each because 'D' sorts before '_',
   * giving 2131232382, 2131232383 and 2131232384.
   */
  public static final int title = 2131232382;
  public static final int titleDividerNoCustom = 2131232383;
  public static final int title_template = 2131232384;
  public static final int top = 2131232387;
  public static final int topPanel = 2131232388;
  public static final int tv_cancel = 2131232423;
  public static final int tv_ok = 2131232526;
  public static final int tv_title = 2131232608;
  public static final int unchecked = 2131232653;
  public static final int uniform = 2131232654;
  public static final int up = 2131232656;
  public static final int view_tree_lifecycle_owner = 2131232689;
  public static final int view_tree_saved_state_registry_owner = 2131232690;
  public static final int view_tree_view_model_store_owner = 2131232691;
  public static final int visible_removing_fragment_view_tag = 2131232695;
  /**
   * The six wheel_picker_date entries are consecutive, 2131232710 through 2131232715, with each
   * unit's label one below its wheel, for example day label 2131232710 and day wheel 2131232711.
   */
  public static final int wheel_picker_date_day_label = 2131232710;
  public static final int wheel_picker_date_day_wheel = 2131232711;
  public static final int wheel_picker_date_month_label = 2131232712;
  public static final int wheel_picker_date_month_wheel = 2131232713;
  public static final int wheel_picker_date_year_label = 2131232714;
  public static final int wheel_picker_date_year_wheel = 2131232715;
  public static final int wrap_content = 2131232719;
  public static final int year_month = 2131232722;
  /**
   * year_month_day closes the list with the largest value, 2131232723, one above year_month since
   * the shorter name sorts first.
   */
  public static final int year_month_day = 2131232723;
}
