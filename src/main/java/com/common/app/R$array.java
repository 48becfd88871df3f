package com.common.app;

/**
 * Array resource IDs use type 0x03. Each ID names a whole array, and the element values sit in the
 * resource file.
 */
public final class R$array {
  public static final int rc_apk_file_suffix = 0x7f030000;
  public static final int rc_audio_file_suffix = 0x7f030001;
  /**
   * The emoji code, description and resource arrays have adjacent IDs. Any code that indexes them
   * in parallel depends on their lengths matching in the resource files, not on these IDs.
   */
  public static final int rc_emoji_code = 0x7f030002;
  public static final int rc_emoji_description = 0x7f030003;
  public static final int rc_emoji_res = 0x7f030004;
  public static final int rc_excel_file_suffix = 0x7f030005;
  public static final int rc_file_file_suffix = 0x7f030006;
  public static final int rc_image_file_suffix = 0x7f030007;
  public static final int rc_key_file_suffix = 0x7f030008;
  public static final int rc_numbers_file_suffix = 0x7f030009;
  public static final int rc_other_file_suffix = 0x7f03000a;
  public static final int rc_pages_file_suffix = 0x7f03000b;
  public static final int rc_pdf_file_suffix = 0x7f03000c;
  public static final int rc_ppt_file_suffix = 0x7f03000d;
  public static final int rc_video_file_suffix = 0x7f03000e;
  public static final int rc_word_file_suffix = 0x7f03000f;

  /**
   * The class cannot be instantiated.
   */
  private R$array() {}
}
