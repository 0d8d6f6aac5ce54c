package app.cache.codec.image;

import app.settings.AppPreferences;

public class PlotData {
  public static final String[] DATA_TYPES = new String[]{"U8", "S8", "U16", "S16", "U32", "S32"};
  /**
   * Stored settings are compared against these exact strings, so editing a label stops old stored
   * values from matching.
   */
  public static final String[] RADIX_OPTIONS = new String[]{"十六进制(HEX)", "十进制(DEC)"};
  public static final String[] ENDIAN_OPTIONS = new String[]{"大端序(BE)", "小端序(LE)"};
  public static final String[] MODE_OPTIONS = new String[]{"数值", "地址"};
  public static final String[] TITLES = new String[]{"进制", "数据类型", "字节序"};
  public String activity;
  public String radix;
  public String endian;
  public String mode;
  public String titles;
  
  public PlotData() {
    load();
  }
  
  public void reset() {
    activity = null;
    radix = null;
    endian = null;
    mode = null;
    titles = null;
  }

  /**
   * Null, 8-bit and unknown type names all give a width of 1.
   */
  public int byteSize() {
    if (activity == null) {
      return 1;
    }
    switch (activity) {
      case "U16":
      case "S16":
        return 2;
      case "U32":
      case "S32":
        return 4;
      default:
        return 1;
    }
  }

  public void load() {
    this.activity = AppPreferences.getHexEditorInfoBitType();
    this.radix = AppPreferences.getHexEditorInfoRadix();
    this.endian = AppPreferences.getHexEditorInfoByteOrder();
    this.mode = AppPreferences.getHexEditorInfoClickSwitch();
    this.titles = AppPreferences.getHexEditorInfoLongPressCopy();
  }

  /**
   * Null or any value other than the LE option means big-endian.
   */
  public boolean isLittleEndian() {
    if (endian == null) {
      return false;
    }
    return endian.equals(ENDIAN_OPTIONS[1]);
  }

  /**
   * Null defaults to hex; any other value than the HEX option means decimal.
   */
  public boolean isHex() {
    if (radix == null) {
      return true;
    }
    return radix.equals(RADIX_OPTIONS[0]);
  }

  /**
   * Null fields are skipped, so reset() then save() leaves stored values unchanged.
   */
  public void save() {
    if (activity != null) {
      AppPreferences.setHexEditorInfoBitType(activity);
    }
    if (radix != null) {
      AppPreferences.setHexEditorInfoRadix(radix);
    }
    if (endian != null) {
      AppPreferences.setHexEditorInfoByteOrder(endian);
    }
    if (mode != null) {
      AppPreferences.setHexEditorInfoClickSwitch(mode);
    }
    if (titles != null) {
      AppPreferences.setHexEditorInfoLongPressCopy(titles);
    }
  }

  // Creates an instance without loading the stored values
  public PlotData(Object o) {}
}
