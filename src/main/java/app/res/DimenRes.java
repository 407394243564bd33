/*
 * Holds 117 named int constants, each distinct and declared in ascending order from 2131165188 to
 * 2131165421. Because they are static final with constant initializers, they are compile-time
 * constants: the compiler copies each value into every class that reads it, so a changed number
 * here only reaches callers once they are recompiled. For the same reason any of them can be used
 * as a switch case label. The class keeps no instance state and has no behaviour; it is a fixed
 * name-to-number table.
 */
package app.res;

/**
 * Final, so it cannot be subclassed to add or shadow entries; callers read the fields statically,
 * and reading a constant variable like these does not even trigger initialization of the class,
 * since the value is substituted at compile time.
 */
public final class DimenRes {
	/**
	 * First block: 78 entries from 2131165188 up to 2131165265, rising by exactly one per line, so
	 * a value equals 2131165188 plus its position in the block, e.g.
	 * abc_action_bar_default_height_material at position 2 is 2131165188 + 2 = 2131165190.
	 */
	public static final int abc_action_bar_content_inset_material = 2131165188;
	public static final int abc_action_bar_content_inset_with_nav = 2131165189;
	public static final int abc_action_bar_default_height_material = 2131165190;
	public static final int abc_action_bar_default_padding_end_material = 2131165191;
	public static final int abc_action_bar_default_padding_start_material = 2131165192;
	public static final int abc_action_bar_elevation_material = 2131165193;
	public static final int abc_action_bar_icon_vertical_padding_material = 2131165194;
	public static final int abc_action_bar_overflow_padding_end_material = 2131165195;
	public static final int abc_action_bar_overflow_padding_start_material = 2131165196;
	public static final int abc_action_bar_stacked_max_height = 2131165197;
	public static final int abc_action_bar_stacked_tab_max_width = 2131165198;
	public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165199;
	public static final int abc_action_bar_subtitle_top_margin_material = 2131165200;
	public static final int abc_action_button_min_height_material = 2131165201;
	public static final int abc_action_button_min_width_material = 2131165202;
	public static final int abc_action_button_min_width_overflow_material = 2131165203;
	public static final int abc_alert_dialog_button_bar_height = 2131165204;
	public static final int abc_alert_dialog_button_dimen = 2131165205;
	public static final int abc_button_inset_horizontal_material = 2131165206;
	public static final int abc_button_inset_vertical_material = 2131165207;
	public static final int abc_button_padding_horizontal_material = 2131165208;
	public static final int abc_button_padding_vertical_material = 2131165209;
	public static final int abc_cascading_menus_min_smallest_width = 2131165210;
	/**
	 * This name keeps its mixed-case spelling; Java field names are case sensitive, so references
	 * must match it exactly.
	 */
	public static final int abc_config_prefDialogWidth = 2131165211;
	public static final int abc_control_corner_material = 2131165212;
	public static final int abc_control_inset_material = 2131165213;
	public static final int abc_control_padding_material = 2131165214;
	public static final int abc_dialog_corner_radius_material = 2131165215;
	public static final int abc_dialog_fixed_height_major = 2131165216;
	public static final int abc_dialog_fixed_height_minor = 2131165217;
	public static final int abc_dialog_fixed_width_major = 2131165218;
	public static final int abc_dialog_fixed_width_minor = 2131165219;
	public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165220;
	public static final int abc_dialog_list_padding_top_no_title = 2131165221;
	public static final int abc_dialog_min_width_major = 2131165222;
	public static final int abc_dialog_min_width_minor = 2131165223;
	public static final int abc_dialog_padding_material = 2131165224;
	public static final int abc_dialog_padding_top_material = 2131165225;
	public static final int abc_dialog_title_divider_material = 2131165226;
	/**
	 * Despite the alpha in the name, this field and its light twin hold identifiers (2131165227
	 * and 2131165228), not opacity fractions; no alpha value itself is stored in this class.
	 */
	public static final int abc_disabled_alpha_material_dark = 2131165227;
	public static final int abc_disabled_alpha_material_light = 2131165228;
	public static final int abc_dropdownitem_icon_width = 2131165229;
	public static final int abc_dropdownitem_text_padding_left = 2131165230;
	public static final int abc_dropdownitem_text_padding_right = 2131165231;
	public static final int abc_edit_text_inset_bottom_material = 2131165232;
	public static final int abc_edit_text_inset_horizontal_material = 2131165233;
	public static final int abc_edit_text_inset_top_material = 2131165234;
	public static final int abc_floating_window_z = 2131165235;
	public static final int abc_list_item_height_large_material = 2131165236;
	public static final int abc_list_item_height_material = 2131165237;
	public static final int abc_list_item_height_small_material = 2131165238;
	public static final int abc_list_item_padding_horizontal_material = 2131165239;
	public static final int abc_panel_menu_list_width = 2131165240;
	public static final int abc_progress_bar_height_material = 2131165241;
	public static final int abc_search_view_preferred_height = 2131165242;
	public static final int abc_search_view_preferred_width = 2131165243;
	public static final int abc_seekbar_track_background_height_material = 2131165244;
	public static final int abc_seekbar_track_progress_height_material = 2131165245;
	public static final int abc_select_dialog_padding_start_material = 2131165246;
	public static final int abc_switch_padding = 2131165247;
	/**
	 * The text-size entries 2131165248 through 2131165265 are likewise plain IDs; their numeric
	 * order follows declaration order, not any font size, so comparing them says nothing about
	 * which text is larger.
	 */
	public static final int abc_text_size_body_1_material = 2131165248;
	public static final int abc_text_size_body_2_material = 2131165249;
	public static final int abc_text_size_button_material = 2131165250;
	public static final int abc_text_size_caption_material = 2131165251;
	public static final int abc_text_size_display_1_material = 2131165252;
	public static final int abc_text_size_display_2_material = 2131165253;
	public static final int abc_text_size_display_3_material = 2131165254;
	public static final int abc_text_size_display_4_material = 2131165255;
	public static final int abc_text_size_headline_material = 2131165256;
	public static final int abc_text_size_large_material = 2131165257;
	public static final int abc_text_size_medium_material = 2131165258;
	public static final int abc_text_size_menu_header_material = 2131165259;
	public static final int abc_text_size_menu_material = 2131165260;
	public static final int abc_text_size_small_material = 2131165261;
	public static final int abc_text_size_subhead_material = 2131165262;
	public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
	public static final int abc_text_size_title_material = 2131165264;
	public static final int abc_text_size_title_material_toolbar = 2131165265;
	/**
	 * The compat block starts at 2131165274, nine above abc_text_size_title_material_toolbar
	 * (2131165265), so stepping from one entry to the next by adding one only holds inside a
	 * block, never across a block boundary.
	 */
	public static final int compat_button_inset_horizontal_material = 2131165274;
	public static final int compat_button_inset_vertical_material = 2131165275;
	public static final int compat_button_padding_horizontal_material = 2131165276;
	public static final int compat_button_padding_vertical_material = 2131165277;
	public static final int compat_control_corner_material = 2131165278;
	public static final int compat_notification_large_icon_max_height = 2131165279;
	public static final int compat_notification_large_icon_max_width = 2131165280;
	/**
	 * These two (2131165325, 2131165326) are different from abc_disabled_alpha_material_dark and
	 * _light (2131165227, 2131165228); the names differ only by the abc_ prefix, so picking the
	 * wrong one still compiles but yields a different ID.
	 */
	public static final int disabled_alpha_material_dark = 2131165325;
	public static final int disabled_alpha_material_light = 2131165326;
	/**
	 * Seven consecutive values, 2131165334 to 2131165340, cover the highlight, hint and
	 * hint-pressed names; each dark/light pair differs by one.
	 */
	public static final int highlight_alpha_material_colored = 2131165334;
	public static final int highlight_alpha_material_dark = 2131165335;
	public static final int highlight_alpha_material_light = 2131165336;
	public static final int hint_alpha_material_dark = 2131165337;
	public static final int hint_alpha_material_light = 2131165338;
	public static final int hint_pressed_alpha_material_dark = 2131165339;
	public static final int hint_pressed_alpha_material_light = 2131165340;
	/**
	 * Notification block: 15 consecutive values, 2131165393 to 2131165407, starting 53 above the
	 * last hint entry (2131165340).
	 */
	public static final int notification_action_icon_size = 2131165393;
	public static final int notification_action_text_size = 2131165394;
	public static final int notification_big_circle_margin = 2131165395;
	public static final int notification_content_margin_start = 2131165396;
	public static final int notification_large_icon_height = 2131165397;
	public static final int notification_large_icon_width = 2131165398;
	public static final int notification_main_column_padding_top = 2131165399;
	public static final int notification_media_narrow_margin = 2131165400;
	public static final int notification_right_icon_size = 2131165401;
	public static final int notification_right_side_padding_top = 2131165402;
	public static final int notification_small_icon_background_padding = 2131165403;
	public static final int notification_small_icon_size_as_large = 2131165404;
	public static final int notification_subtext_size = 2131165405;
	public static final int notification_top_pad = 2131165406;
	public static final int notification_top_pad_large_text = 2131165407;
	/**
	 * The tooltip block closes the class with 2131165414 to 2131165421; 2131165421 is the largest
	 * value here and stays below every DrawableRes value, which start at 2131230837, so an ID from
	 * one class never equals one from the other.
	 */
	public static final int tooltip_corner_radius = 2131165414;
	public static final int tooltip_horizontal_padding = 2131165415;
	public static final int tooltip_margin = 2131165416;
	public static final int tooltip_precise_anchor_extra_offset = 2131165417;
	public static final int tooltip_precise_anchor_threshold = 2131165418;
	public static final int tooltip_vertical_padding = 2131165419;
	public static final int tooltip_y_offset_non_touch = 2131165420;
	public static final int tooltip_y_offset_touch = 2131165421;
}
