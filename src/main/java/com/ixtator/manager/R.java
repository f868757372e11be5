package com.ixtator.manager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int bundled_libs=0x7f010000;
    public static final int load_local_libs=0x7f010001;
    public static final int qt_libs=0x7f010002;
  }
  public static final class drawable {
    private drawable() {}

    public static final int icon=0x7f020000;
  }
  public static final class string {
    private string() {}

    public static final int bundle_local_qt_libs=0x7f030000;
    public static final int fatal_error_msg=0x7f030001;
    public static final int static_init_classes=0x7f030002;
    public static final int unsupported_android_version=0x7f030003;
    public static final int use_local_qt_libs=0x7f030004;
  }
}
