/*
 * Defines a fixed table of named int identifiers, one public static final int per name, with no
 * behaviour and no mutable state. Every value shares the prefix 0x7f0f0000, and the low bits rise
 * by one per field in the alphabetical order of the names, from 0x0000 up to 0x00c0. That gives
 * 193 distinct values. Each field is a compile-time constant, so Java copies the number into every
 * class that reads it. A changed value therefore reaches only the callers that are recompiled.
 */
package com.galrifen.mastivideo;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated, and every field is read through the class name.
 */
public final class R$mipmap {
  /**
   * This field sits at offset zero of the block. Each later field is the previous value plus one,
   * so a field's offset equals its position in the list: alivc_icon_right_arrow is the nineteenth
   * field and holds 0x7f0f0012, which is offset 18.
   */
  public static final int alivc_common_icon_circle_progress = 0x7f0f0000;

  /**
   * The eight alivc_effect_sound_ values run from 0x7f0f0001 to 0x7f0f0008 with no gap.
   * Subtracting alivc_effect_sound_default therefore maps them onto 0 through 7; for example,
   * uncle gives 0x7f0f0008 - 0x7f0f0001 = 7. That holds only while the names keep their current
   * order and nothing is inserted between them.
   */
  public static final int alivc_effect_sound_default = 0x7f0f0001;

  public static final int alivc_effect_sound_devil = 0x7f0f0002;

  public static final int alivc_effect_sound_echo = 0x7f0f0003;

  public static final int alivc_effect_sound_loli = 0x7f0f0004;

  public static final int alivc_effect_sound_minions = 0x7f0f0005;

  public static final int alivc_effect_sound_reverb = 0x7f0f0006;

  public static final int alivc_effect_sound_robot = 0x7f0f0007;

  public static final int alivc_effect_sound_uncle = 0x7f0f0008;

  /**
   * The four alivc_icon_bottom_ values take offsets 0x09 through 0x0c. They are constant
   * expressions, so they can serve directly as case labels in a switch over an int. Java rejects
   * duplicate labels, and the values here are all distinct.
   */
  public static final int alivc_icon_bottom_home = 0x7f0f0009;

  public static final int alivc_icon_bottom_recorder_close = 0x7f0f000a;

  public static final int alivc_icon_bottom_recorder_normal = 0x7f0f000b;

  public static final int alivc_icon_bottom_user = 0x7f0f000c;

  public static final int alivc_icon_download_finish = 0x7f0f000d;

  public static final int alivc_icon_menu_editor = 0x7f0f000e;

  public static final int alivc_icon_menu_recorder = 0x7f0f000f;

  public static final int alivc_icon_mine_change_avatar = 0x7f0f0010;

  public static final int alivc_icon_mine_setting = 0x7f0f0011;

  public static final int alivc_icon_right_arrow = 0x7f0f0012;

  public static final int alivc_img_video_empty = 0x7f0f0013;

  public static final int alivc_little_icon_close = 0x7f0f0014;

  public static final int alivc_little_icon_download = 0x7f0f0015;

  public static final int alivc_little_icon_live = 0x7f0f0016;

  public static final int alivc_little_icon_narrowband = 0x7f0f0017;

  public static final int alivc_little_icon_share = 0x7f0f0018;

  public static final int alivc_little_icon_share_delete = 0x7f0f0019;

  public static final int alivc_little_icon_weixin = 0x7f0f001a;

  public static final int alivc_little_my_video = 0x7f0f001b;

  public static final int alivc_little_my_video_bg = 0x7f0f001c;

  public static final int alivc_little_setting = 0x7f0f001d;

  public static final int alivc_little_video_play = 0x7f0f001e;

  public static final int alivc_live_shift_icon = 0x7f0f001f;

  public static final int alivc_mine_avatar_mine = 0x7f0f0020;

  public static final int alivc_mine_face = 0x7f0f0021;

  public static final int alivc_mine_setting_bg_lines = 0x7f0f0022;

  public static final int alivc_svideo_black_circle = 0x7f0f0023;

  public static final int alivc_svideo_effect = 0x7f0f0024;

  public static final int alivc_svideo_effect_none = 0x7f0f0025;

  public static final int alivc_svideo_effect_time_fast = 0x7f0f0026;

  public static final int alivc_svideo_effect_time_flow = 0x7f0f0027;

  public static final int alivc_svideo_effect_time_invert = 0x7f0f0028;

  public static final int alivc_svideo_effect_time_repeat = 0x7f0f0029;

  public static final int alivc_svideo_icon_beauty_face = 0x7f0f002a;

  public static final int alivc_svideo_icon_cover = 0x7f0f002b;

  public static final int alivc_svideo_icon_effect_cancel = 0x7f0f002c;

  public static final int alivc_svideo_icon_effect_revoke = 0x7f0f002d;

  public static final int alivc_svideo_icon_effect_time = 0x7f0f002e;

  public static final int alivc_svideo_icon_gif_effect = 0x7f0f002f;

  public static final int alivc_svideo_icon_loacal_music = 0x7f0f0030;

  public static final int alivc_svideo_icon_magic_music = 0x7f0f0031;

  public static final int alivc_svideo_icon_magic_turn = 0x7f0f0032;

  public static final int alivc_svideo_icon_paint = 0x7f0f0033;

  public static final int alivc_svideo_icon_tab_mv = 0x7f0f0034;

  public static final int alivc_svideo_icon_version = 0x7f0f0035;

  public static final int alivc_svideo_take_photo = 0x7f0f0036;

  public static final int alivc_svideo_tip_bg = 0x7f0f0037;

  public static final int aliyun_crop_svideo_icon_next = 0x7f0f0038;

  public static final int aliyun_svideo_aliyun_svideo_icon_cover = 0x7f0f0039;

  public static final int aliyun_svideo_back = 0x7f0f003a;

  public static final int aliyun_svideo_bg_music_select = 0x7f0f003b;

  public static final int aliyun_svideo_cancel = 0x7f0f003c;

  public static final int aliyun_svideo_caption = 0x7f0f003d;

  public static final int aliyun_svideo_check = 0x7f0f003e;

  public static final int aliyun_svideo_color_check = 0x7f0f003f;

  public static final int aliyun_svideo_complete_gray = 0x7f0f0040;

  public static final int aliyun_svideo_complete_red = 0x7f0f0041;

  public static final int aliyun_svideo_cover = 0x7f0f0042;

  public static final int aliyun_svideo_crop_icon_cancel = 0x7f0f0043;

  public static final int aliyun_svideo_dismiss = 0x7f0f0044;

  public static final int aliyun_svideo_filter = 0x7f0f0045;

  public static final int aliyun_svideo_font_color_none = 0x7f0f0046;

  /**
   * The alter, beauty, complete and delete icon names each form a triple: the plain name, then
   * _dis at plus one, then _select at plus two. For example, alter is 0x7f0f0047, alter_dis is
   * 0x7f0f0048 and alter_select is 0x7f0f0049. In the same way, delete runs 0x5b, 0x5c, 0x5d.
   */
  public static final int aliyun_svideo_icon_alter = 0x7f0f0047;

  public static final int aliyun_svideo_icon_alter_dis = 0x7f0f0048;

  public static final int aliyun_svideo_icon_alter_select = 0x7f0f0049;

  public static final int aliyun_svideo_icon_animation = 0x7f0f004a;

  public static final int aliyun_svideo_icon_back = 0x7f0f004b;

  public static final int aliyun_svideo_icon_beauty = 0x7f0f004c;

  public static final int aliyun_svideo_icon_beauty_dis = 0x7f0f004d;

  public static final int aliyun_svideo_icon_beauty_select = 0x7f0f004e;

  public static final int aliyun_svideo_icon_caption = 0x7f0f004f;

  public static final int aliyun_svideo_icon_color = 0x7f0f0050;

  public static final int aliyun_svideo_icon_complete = 0x7f0f0051;

  public static final int aliyun_svideo_icon_complete_dis = 0x7f0f0052;

  public static final int aliyun_svideo_icon_complete_select = 0x7f0f0053;

  public static final int aliyun_svideo_icon_composite_fail = 0x7f0f0054;

  public static final int aliyun_svideo_icon_composite_success = 0x7f0f0055;

  public static final int aliyun_svideo_icon_confirm = 0x7f0f0056;

  public static final int aliyun_svideo_icon_cover_slide = 0x7f0f0057;

  public static final int aliyun_svideo_icon_cut_cheek = 0x7f0f0058;

  public static final int aliyun_svideo_icon_cut_face = 0x7f0f0059;

  public static final int aliyun_svideo_icon_default = 0x7f0f005a;

  public static final int aliyun_svideo_icon_delete = 0x7f0f005b;

  public static final int aliyun_svideo_icon_delete_dis = 0x7f0f005c;

  public static final int aliyun_svideo_icon_delete_select = 0x7f0f005d;

  public static final int aliyun_svideo_icon_detail = 0x7f0f005e;

  public static final int aliyun_svideo_icon_down = 0x7f0f005f;

  public static final int aliyun_svideo_icon_edit = 0x7f0f0060;

  public static final int aliyun_svideo_icon_effect_cancel = 0x7f0f0061;

  public static final int aliyun_svideo_icon_effect_confirm = 0x7f0f0062;

  public static final int aliyun_svideo_icon_effect_manage = 0x7f0f0063;

  public static final int aliyun_svideo_icon_font = 0x7f0f0064;

  public static final int aliyun_svideo_icon_frame = 0x7f0f0065;

  public static final int aliyun_svideo_icon_keyboard = 0x7f0f0066;

  public static final int aliyun_svideo_icon_lb = 0x7f0f0067;

  /**
   * The five aliyun_svideo_icon_light fields sit together at offsets 0x68 to 0x6c. In name order
   * these are plain light, then auto, dis, off and on. So light_off is 0x7f0f006b and light_on is
   * the next value, 0x7f0f006c.
   */
  public static final int aliyun_svideo_icon_light = 0x7f0f0068;

  public static final int aliyun_svideo_icon_light_auto = 0x7f0f0069;

  public static final int aliyun_svideo_icon_light_dis = 0x7f0f006a;

  public static final int aliyun_svideo_icon_light_off = 0x7f0f006b;

  public static final int aliyun_svideo_icon_light_on = 0x7f0f006c;

  public static final int aliyun_svideo_icon_long_face = 0x7f0f006d;

  public static final int aliyun_svideo_icon_lower_jaw = 0x7f0f006e;

  public static final int aliyun_svideo_icon_magic_music = 0x7f0f006f;

  public static final int aliyun_svideo_icon_mouth_width = 0x7f0f0070;

  public static final int aliyun_svideo_icon_music_download = 0x7f0f0071;

  public static final int aliyun_svideo_icon_none = 0x7f0f0072;

  public static final int aliyun_svideo_icon_overlay = 0x7f0f0073;

  public static final int aliyun_svideo_icon_ps = 0x7f0f0074;

  /**
   * The record icons normal, pause and press take three consecutive values, 0x75, 0x76 and 0x77,
   * in that name order.
   */
  public static final int aliyun_svideo_icon_record_normal = 0x7f0f0075;

  public static final int aliyun_svideo_icon_record_pause = 0x7f0f0076;

  public static final int aliyun_svideo_icon_record_press = 0x7f0f0077;

  public static final int aliyun_svideo_icon_slide_head = 0x7f0f0078;

  public static final int aliyun_svideo_icon_sweep_left = 0x7f0f0079;

  public static final int aliyun_svideo_icon_sweep_right = 0x7f0f007a;

  public static final int aliyun_svideo_icon_thin_mandible = 0x7f0f007b;

  public static final int aliyun_svideo_icon_thin_nose = 0x7f0f007c;

  public static final int aliyun_svideo_icon_transition = 0x7f0f007d;

  /**
   * For add, circle, fade, fivepointstar, shutter and the four translate directions, the _selected
   * name always holds the plain value plus one. For example, transition_add is 0x7f0f007e and
   * transition_add_selected is 0x7f0f007f.
   */
  public static final int aliyun_svideo_icon_transition_add = 0x7f0f007e;

  public static final int aliyun_svideo_icon_transition_add_selected = 0x7f0f007f;

  public static final int aliyun_svideo_icon_transition_circle = 0x7f0f0080;

  public static final int aliyun_svideo_icon_transition_circle_selected = 0x7f0f0081;

  public static final int aliyun_svideo_icon_transition_fade = 0x7f0f0082;

  public static final int aliyun_svideo_icon_transition_fade_selected = 0x7f0f0083;

  public static final int aliyun_svideo_icon_transition_fivepointstar = 0x7f0f0084;

  public static final int aliyun_svideo_icon_transition_fivepointstar_selected = 0x7f0f0085;

  /**
   * The linearwipe and scale transition names have no _selected partner, so the plus-one rule
   * lands on a different name here. Linearwipe 0x7f0f0086 plus one is scale at 0x7f0f0087, and
   * scale plus one is shutter at 0x7f0f0088.
   */
  public static final int aliyun_svideo_icon_transition_linearwipe = 0x7f0f0086;

  public static final int aliyun_svideo_icon_transition_scale = 0x7f0f0087;

  public static final int aliyun_svideo_icon_transition_shutter = 0x7f0f0088;

  public static final int aliyun_svideo_icon_transition_shutter_selected = 0x7f0f0089;

  public static final int aliyun_svideo_icon_transition_translate_down = 0x7f0f008a;

  public static final int aliyun_svideo_icon_transition_translate_down_selected = 0x7f0f008b;

  public static final int aliyun_svideo_icon_transition_translate_left = 0x7f0f008c;

  public static final int aliyun_svideo_icon_transition_translate_left_selected = 0x7f0f008d;

  public static final int aliyun_svideo_icon_transition_translate_right = 0x7f0f008e;

  public static final int aliyun_svideo_icon_transition_translate_right_selected = 0x7f0f008f;

  public static final int aliyun_svideo_icon_transition_translate_up = 0x7f0f0090;

  public static final int aliyun_svideo_icon_transition_translate_up_selected = 0x7f0f0091;

  public static final int aliyun_svideo_icon_up = 0x7f0f0092;

  public static final int aliyun_svideo_icon_voice = 0x7f0f0093;

  public static final int aliyun_svideo_more = 0x7f0f0094;

  public static final int aliyun_svideo_music = 0x7f0f0095;

  public static final int aliyun_svideo_mv = 0x7f0f0096;

  public static final int aliyun_svideo_none = 0x7f0f0097;

  public static final int aliyun_svideo_none_emoj = 0x7f0f0098;

  public static final int aliyun_svideo_overlay = 0x7f0f0099;

  public static final int aliyun_svideo_paint = 0x7f0f009a;

  public static final int aliyun_svideo_parser_preview_cancel = 0x7f0f009b;

  public static final int aliyun_svideo_parser_preview_cancel_pressed = 0x7f0f009c;

  public static final int aliyun_svideo_pause = 0x7f0f009d;

  public static final int aliyun_svideo_play = 0x7f0f009e;

  public static final int aliyun_svideo_qupai_edit_overlay_cancel = 0x7f0f009f;

  public static final int aliyun_svideo_qupai_edit_overlay_mirror = 0x7f0f00a0;

  public static final int aliyun_svideo_qupai_edit_overlay_text = 0x7f0f00a1;

  public static final int aliyun_svideo_qupai_edit_overlay_transform = 0x7f0f00a2;

  public static final int aliyun_svideo_round = 0x7f0f00a3;

  public static final int aliyun_svideo_sound = 0x7f0f00a4;

  public static final int aliyun_svideo_speed = 0x7f0f00a5;

  public static final int aliyun_svideo_system_font_icon = 0x7f0f00a6;

  public static final int aliyun_svideo_time = 0x7f0f00a7;

  /**
   * The five time_ modes backrun, fast, none, repeat and slow each pair a _normal name with a
   * _select name one higher. The pairs fill offsets 0xa8 through 0xb1 without a gap; for example,
   * time_fast_normal is 0x7f0f00aa and time_fast_select is 0x7f0f00ab.
   */
  public static final int aliyun_svideo_time_backrun_normal = 0x7f0f00a8;

  public static final int aliyun_svideo_time_backrun_select = 0x7f0f00a9;

  public static final int aliyun_svideo_time_fast_normal = 0x7f0f00aa;

  public static final int aliyun_svideo_time_fast_select = 0x7f0f00ab;

  public static final int aliyun_svideo_time_none_normal = 0x7f0f00ac;

  public static final int aliyun_svideo_time_none_select = 0x7f0f00ad;

  public static final int aliyun_svideo_time_repeat_normal = 0x7f0f00ae;

  public static final int aliyun_svideo_time_repeat_select = 0x7f0f00af;

  public static final int aliyun_svideo_time_slow_normal = 0x7f0f00b0;

  public static final int aliyun_svideo_time_slow_select = 0x7f0f00b1;

  public static final int aliyun_svideo_transition = 0x7f0f00b2;

  public static final int aliyun_svideo_undo = 0x7f0f00b3;

  public static final int aliyun_svideo_voice_none = 0x7f0f00b4;

  public static final int aliyun_video_icon_raw_effect = 0x7f0f00b5;

  public static final int apnxt_adchoices = 0x7f0f00b6;

  public static final int ic_back_search = 0x7f0f00b7;

  public static final int ic_discover_tab = 0x7f0f00b8;

  /**
   * The three ic_launcher names are adjacent, at offsets 0xb9, 0xba and 0xbb. The plain name comes
   * before its _foreground and _round forms because a shorter prefix sorts first.
   */
  public static final int ic_launcher = 0x7f0f00b9;

  public static final int ic_launcher_foreground = 0x7f0f00ba;

  public static final int ic_launcher_round = 0x7f0f00bb;

  public static final int ic_painting = 0x7f0f00bc;

  public static final int icon_delete_tips = 0x7f0f00bd;

  public static final int icon_donwload = 0x7f0f00be;

  public static final int music_aliyun_svideo_icon_back = 0x7f0f00bf;

  /**
   * This is the last and largest value. Its offset 0xc0 is decimal 192, which counts 193 fields
   * from offset zero. Any int above 0x7f0f00c0 or below 0x7f0f0000 is not a value of this class.
   */
  public static final int round_corner_progress_icon = 0x7f0f00c0;

  /**
   * This private no-argument constructor is the only one, so no code outside this class can create
   * an instance.
   */
  private R$mipmap() {}
}
