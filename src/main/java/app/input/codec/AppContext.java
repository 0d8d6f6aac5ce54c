/*
 * Builds, once at class load, static lookup tables that turn bracketed text tags and some bare
 * characters into Layer values built from one or two bytes. Two-byte codes are grouped by their
 * first byte (F7, F8, F9, FD), and single-byte codes have their own table. Those five tables are
 * merged into ALL_TAGS, which imagePtrCheck then re-keys by each entry's getName value. HEX_TAGS
 * covers every raw byte as [00]..[FF], TAG_ALIASES rewrites upper-case tag spellings, and
 * WILDCARD_PATTERNS holds parameterised tags keyed by a control number. Static fields initialise
 * top to bottom, so every table that reads others must stay below them.
 */
package app.input.codec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.cache.codec.image.BiMap;

/**
 * 文本编码使用的标签映射表
 */
public class AppContext {
  /**
   * FIRST_GROUP and SECOND_GROUP each hold three one-letter strings, added by the instance
   * initializer of an anonymous HashSet subclass; within this class only ALL_GROUPS reads them.
   */
  public static final Set<String> FIRST_GROUP = new HashSet<String>() {{
    add("l");
    add("p");
    add("n");
  }};

  public static final Set<String> SECOND_GROUP = new HashSet<String>() {{
    add("c");
    add("v");
    add("h");
  }};

  // 两组的并集
  public static final Set<String> ALL_GROUPS = new HashSet<String>() {{
    // This works only because FIRST_GROUP and SECOND_GROUP are declared above. If this field moved
    // higher, addAll would receive null and class loading would fail.
    addAll(FIRST_GROUP);
    addAll(SECOND_GROUP);
  }};
  // 十六进制标签映射表（00-FF范围）
  public static final BiMap<String, Layer> HEX_TAGS = new BiMap<String, Layer>() {{
    // Covers every byte value from 0 to 255 as a four-character key, because %02X pads to two
    // upper-case hex digits: 10 gives [0A] and 255 gives [FF]. The (byte) cast keeps the low eight
    // bits, so 200 is stored as byte -56 with bit pattern 0xC8.
    for (int i = 0; i < 256; i++) {
      put("[" + String.format("%02X", i) + "]", Layer.of((byte) i));
    }
  }};
  /**
   * Maps upper-case tag spellings to mixed- or lower-case ones, for example [BUFFER2] to
   * [buffer2]. Every key here is also a key of ALL_TAGS, found in taskRunner, KEY_TAGS or
   * userAgent.
   */
  public static final Map<String, String> TAG_ALIASES = new HashMap<String, String>() {{
    put("[VERSION]", "[Version]");
    put("[TEAM1]", "[Team1]");
    put("[TEAM2]", "[Team2]");
    put("[TEAMLEADER1]", "[TeamLeader1]");
    put("[TEAMLEADER2]", "[TeamLeader2]");
    put("[LEGENDPOKEMON1]", "[LegendPokemon1]");
    put("[LEGENDPOKEMON2]", "[LegendPokemon2]");
    put("[键START]", "[键Start]");
    put("[键SEL]", "[键Sel]");
    // The ranges 1..3 and 0..7 match the [BUFFERn] keys of taskRunner and the [DYNAMICn] keys of
    // userAgent.
    for (int i = 1; i <= 3; i++) {
      put("[BUFFER" + i + "]", "[buffer" + i + "]");
    }
    for (int i = 0; i < 8; i++) {
      put("[DYNAMIC" + i + "]", "[dynamic" + i + "]");
    }
  }};
  // 动态标签（F7范围）
  public static final BiMap<String, Layer> userAgent = new BiMap<String, Layer>() {{
    // Two-byte codes with prefix 0xF7 followed by the index, so [DYNAMIC3] becomes F7 03.
    for (int i = 0; i < 8; i++) {
      put("[DYNAMIC" + i + "]", Layer.of((byte) 0xF7, (byte) i));
    }
  }};
  /**
   * Two-byte codes with prefix 0xFD and second bytes 0x01 through 0x0D in order.
   */
  public static final BiMap<String, Layer> taskRunner = new BiMap<String, Layer>() {{
    put("[玩家]", Layer.of((byte) 0xFD, (byte) 0x01));
    put("[BUFFER1]", Layer.of((byte) 0xFD, (byte) 0x02));
    put("[BUFFER2]", Layer.of((byte) 0xFD, (byte) 0x03));
    put("[BUFFER3]", Layer.of((byte) 0xFD, (byte) 0x04));
    put("[占位符]", Layer.of((byte) 0xFD, (byte) 0x05));
    put("[对手]", Layer.of((byte) 0xFD, (byte) 0x06));
    // The seven entries from 0x07 on are also given a name through withName. imagePtrCheck keys
    // each ALL_TAGS entry by its getName value and skips null names.
    Layer entry;

    entry = Layer.of((byte) 0xFD, (byte) 0x07);
    entry.withName("[GAME]");
    put("[VERSION]", entry);

    entry = Layer.of((byte) 0xFD, (byte) 0x08);
    entry.withName("[TEAM]");
    put("[TEAM1]", entry);

    entry = Layer.of((byte) 0xFD, (byte) 0x09);
    entry.withName("[OTHERTEAM]");
    put("[TEAM2]", entry);

    entry = Layer.of((byte) 0xFD, (byte) 0x0A);
    entry.withName("[TEAMLEADER]");
    put("[TEAMLEADER1]", entry);

    entry = Layer.of((byte) 0xFD, (byte) 0x0B);
    entry.withName("[OTHERTEAMLEADER]");
    put("[TEAMLEADER2]", entry);

    entry = Layer.of((byte) 0xFD, (byte) 0x0C);
    entry.withName("[LEGEND]");
    put("[LEGENDPOKEMON1]", entry);

    entry = Layer.of((byte) 0xFD, (byte) 0x0D);
    entry.withName("[OTHERLEGEND]");
    put("[LEGENDPOKEMON2]", entry);
  }};
  // 基础功能标签（单字节）
  public static final BiMap<String, Layer> SIMPLE_TAGS = new BiMap<String, Layer>() {{
    // Single-byte codes, unlike the two-byte tables around them; [EOS] takes 0xFF.
    put("[LV]", Layer.of((byte) 0x34));
    put("[PK]", Layer.of((byte) 0x53));
    put("[MN]", Layer.of((byte) 0x54));
    put("[PO]", Layer.of((byte) 0x55));
    put("[KE]", Layer.of((byte) 0x56));
    put("[BL]", Layer.of((byte) 0x57));
    put("[OC]", Layer.of((byte) 0x58));
    put("[K]", Layer.of((byte) 0x59));
    put("[EOS]", Layer.of((byte) 0xFF));
  }};
  // 按键标签（0xF8）
  public static final BiMap<String, Layer> KEY_TAGS = new BiMap<String, Layer>() {{
    // Prefix 0xF8 with second bytes 0x00 through 0x0C; [键START] and [键SEL] are also keys of
    // TAG_ALIASES.
    put("[键A]", Layer.of((byte) 0xF8, (byte) 0x00));
    put("[键B]", Layer.of((byte) 0xF8, (byte) 0x01));
    put("[键L]", Layer.of((byte) 0xF8, (byte) 0x02));
    put("[键R]", Layer.of((byte) 0xF8, (byte) 0x03));
    put("[键START]", Layer.of((byte) 0xF8, (byte) 0x04));
    put("[键SEL]", Layer.of((byte) 0xF8, (byte) 0x05));
    put("[方向上]", Layer.of((byte) 0xF8, (byte) 0x06));
    put("[方向下]", Layer.of((byte) 0xF8, (byte) 0x07));
    put("[方向左]", Layer.of((byte) 0xF8, (byte) 0x08));
    put("[方向右]", Layer.of((byte) 0xF8, (byte) 0x09));
    put("[方向上下]", Layer.of((byte) 0xF8, (byte) 0x0A));
    put("[方向左右]", Layer.of((byte) 0xF8, (byte) 0x0B));
    put("[方向空]", Layer.of((byte) 0xF8, (byte) 0x0C));
  }};
  /**
   * Prefix 0xF9, with second bytes running 0x00..0x17 and then 0xD0..0xFE. Some keys are bare
   * characters such as _, |, ~ or @ rather than bracketed tags.
   */
  public static final BiMap<String, Layer> SYMBOL_TAGS = new BiMap<String, Layer>() {
    {
      put("[上箭头]", Layer.of((byte) 0xF9, (byte) 0x00));
      put("[下箭头]", Layer.of((byte) 0xF9, (byte) 0x01));
      put("[左箭头]", Layer.of((byte) 0xF9, (byte) 0x02));
      put("[右箭头]", Layer.of((byte) 0xF9, (byte) 0x03));
      put("[+]", Layer.of((byte) 0xF9, (byte) 0x04));
      put("[LV2]", Layer.of((byte) 0xF9, (byte) 0x05));
      put("[PP]", Layer.of((byte) 0xF9, (byte) 0x06));
      put("[ID]", Layer.of((byte) 0xF9, (byte) 0x07));
      put("[NO]", Layer.of((byte) 0xF9, (byte) 0x08));
      put("_", Layer.of((byte) 0xF9, (byte) 0x09));
      // From here several entries carry a second spelling through withName. The circled digits are
      // keyed by the character itself and given [1]..[9] as the name.
      Layer tag;
      tag = Layer.of((byte) 0xF9, (byte) 0x0A);
      tag.withName("[1]");
      put("①", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x0B);
      tag.withName("[2]");
      put("②", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x0C);
      tag.withName("[3]");
      put("③", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x0D);
      tag.withName("[4]");
      put("④", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x0E);
      tag.withName("[5]");
      put("⑤", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x0F);
      tag.withName("[6]");
      put("⑥", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x10);
      tag.withName("[7]");
      put("⑦", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x11);
      tag.withName("[8]");
      put("⑧", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0x12);
      tag.withName("[9]");
      put("⑨", tag);

      put("[左括号]", Layer.of((byte) 0xF9, (byte) 0x13));
      put("[右括号]", Layer.of((byte) 0xF9, (byte) 0x14));

      // This entry is the other way round: the key is the bracketed [双环] and the name is the bare
      // character.
      tag = Layer.of((byte) 0xF9, (byte) 0x15);
      tag.withName("◎");
      put("[双环]", tag);

      put("[三角]", Layer.of((byte) 0xF9, (byte) 0x16));
      put("[叉]", Layer.of((byte) 0xF9, (byte) 0x17));
      put("▁", Layer.of((byte) 0xF9, (byte) 0xD0));
      put("|", Layer.of((byte) 0xF9, (byte) 0xD1));
      put("¯", Layer.of((byte) 0xF9, (byte) 0xD2));
      put("~", Layer.of((byte) 0xF9, (byte) 0xD3));
      put("[左圆括号]", Layer.of((byte) 0xF9, (byte) 0xD4));
      put("[右圆括号]", Layer.of((byte) 0xF9, (byte) 0xD5));
      put("[倒U]", Layer.of((byte) 0xF9, (byte) 0xD6));
      put("[大于号]", Layer.of((byte) 0xF9, (byte) 0xD7));
      put("[左眼]", Layer.of((byte) 0xF9, (byte) 0xD8));
      put("[右眼]", Layer.of((byte) 0xF9, (byte) 0xD9));
      put("@", Layer.of((byte) 0xF9, (byte) 0xDA));
      put("[分号]", Layer.of((byte) 0xF9, (byte) 0xDB));
      put("[加号]", Layer.of((byte) 0xF9, (byte) 0xDC));
      put("[减号]", Layer.of((byte) 0xF9, (byte) 0xDD));
      put("[等号]", Layer.of((byte) 0xF9, (byte) 0xDE));
      put("[螺旋]", Layer.of((byte) 0xF9, (byte) 0xDF));
      put("[舌头]", Layer.of((byte) 0xF9, (byte) 0xE0));
      put("[三角2]", Layer.of((byte) 0xF9, (byte) 0xE1));
      put("ˊ", Layer.of((byte) 0xF9, (byte) 0xE2));
      put("ˋ", Layer.of((byte) 0xF9, (byte) 0xE3));
      put("●", Layer.of((byte) 0xF9, (byte) 0xE4));
      put("▼", Layer.of((byte) 0xF9, (byte) 0xE5));
      put("■", Layer.of((byte) 0xF9, (byte) 0xE6));
      put("♥", Layer.of((byte) 0xF9, (byte) 0xE7));
      put("[月亮]", Layer.of((byte) 0xF9, (byte) 0xE8));
      put("♪", Layer.of((byte) 0xF9, (byte) 0xE9));
      put("[精灵球]", Layer.of((byte) 0xF9, (byte) 0xEA));
      put("[电]", Layer.of((byte) 0xF9, (byte) 0xEB));
      put("[草]", Layer.of((byte) 0xF9, (byte) 0xEC));
      put("[火]", Layer.of((byte) 0xF9, (byte) 0xED));
      put("[水]", Layer.of((byte) 0xF9, (byte) 0xEE));
      put("[左手]", Layer.of((byte) 0xF9, (byte) 0xEF));
      put("[右手]", Layer.of((byte) 0xF9, (byte) 0xF0));
      put("[花]", Layer.of((byte) 0xF9, (byte) 0xF1));
      put("[小圈]", Layer.of((byte) 0xF9, (byte) 0xF2));
      put("\u25f6", Layer.of((byte) 0xF9, (byte) 0xF3));
      put("[#]", Layer.of((byte) 0xF9, (byte) 0xF4));

      // The face entries F9 F5..FE are keyed by Chinese words and named with ASCII emoticons such
      // as [:(].
      tag = Layer.of((byte) 0xF9, (byte) 0xF5);
      tag.withName("[:(]");
      put("[伤心]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xF6);
      tag.withName("[:>]");
      put("[开心]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xF7);
      tag.withName("[|:(]");
      put("[生气]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xF8);
      tag.withName("[:o]");
      put("[哇]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xF9);
      tag.withName("[^^]");
      put("[大笑]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xFA);
      tag.withName("[>:)]");
      put("[阴险]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xFB);
      tag.withName("[D:]");
      put("[囧]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xFC);
      tag.withName("['_']");
      put("[无语]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xFD);
      tag.withName("[8O]");
      put("[羡慕]", tag);

      tag = Layer.of((byte) 0xF9, (byte) 0xFE);
      tag.withName("[D:(]");
      put("[呲牙]", tag);
    }
  };
  // ==================== 复杂功能标签 ====================
  public static final BiMap<Integer, WildcardPattern> WILDCARD_PATTERNS = new BiMap<Integer, WildcardPattern>() {
    {
      // Parameterised tags keyed by an Integer control number, running 0x01 through 0x18 without
      // gaps. The extra numeric constructor arguments differ per entry, and withRegex attaches a
      // second pattern text, such as [文本色_%D] beside [文本色%H]. Every pattern containing %H passes a
      // second argument of 3 or more, and every fixed-text pattern except [UNKNOWN] passes 2.
      WildcardPattern pattern;

      pattern = new WildcardPattern("[文本色%H]", 3);
      pattern.withRegex("[文本色_%D]");
      put(0x01, pattern);

      pattern = new WildcardPattern("[背景色%H]", 3);
      pattern.withRegex("[背景色_%D]");
      put(0x02, pattern);

      pattern = new WildcardPattern("[阴影色%H]", 3);
      pattern.withRegex("[阴影色_%D]");
      put(0x03, pattern);

      pattern = new WildcardPattern("[字景色%H]", 5);
      pattern.withRegex("[字景色]");
      put(0x04, pattern);

      put(0x05, new WildcardPattern("[调色板%H]", 3));

      pattern = new WildcardPattern("[字体%H]", 3, 6);
      pattern.withRegex("[字号]");
      put(0x06, pattern);

      put(0x07, new WildcardPattern("[字体重置]", 2));

      pattern = new WildcardPattern("[延时%H]", 3, 0xFF);
      pattern.withRegex("[延时]");
      put(0x08, pattern);

      pattern = new WildcardPattern("[等待按键]", 2);
      pattern.withRegex("[按键]");
      put(0x09, pattern);

      put(0x0A, new WildcardPattern("[等待提示音]", 2));

      pattern = new WildcardPattern("[音乐%H]", 4, 0xFFFF, 2);
      pattern.withRegex("[播放音乐]");
      put(0x0B, pattern);

      // [UNKNOWN] is the only entry whose third argument is negative.
      put(0x0C, new WildcardPattern("[UNKNOWN]", 3, -1));

      pattern = new WildcardPattern("[缩进%H]", 3, 0xFF);
      pattern.withRegex("[缩进]");
      put(0x0D, pattern);

      put(0x0E, new WildcardPattern("[下移%H]", 3, 0xFF));

      put(0x0F, new WildcardPattern("[铺满窗口]", 2));

      put(0x10, new WildcardPattern("[提示音%H]", 4, 0xFFFF, 2));

      put(0x11, new WildcardPattern("[擦除%H]", 3, 0xFF));

      put(0x12, new WildcardPattern("[跳过%H]", 3, 0xFF));

      put(0x13, new WildcardPattern("[擦除到%H]", 3, 0xFF));

      put(0x14, new WildcardPattern("[字间距%H]", 3, 0xFF));

      pattern = new WildcardPattern("[日文]", 2);
      pattern.withRegex("[日文字体]");
      put(0x15, pattern);

      pattern = new WildcardPattern("[英文]", 2);
      pattern.withRegex("[西文字体]");

      put(0x16, pattern);

      pattern = new WildcardPattern("[暂停音乐]", 2);
      pattern.withRegex("[暂停音乐]");
      put(0x17, pattern);

      pattern = new WildcardPattern("[继续音乐]", 2);
      pattern.withRegex("[继续音乐]");
      put(0x18, pattern);
    }
  };
  /**
   * Merges the five single- and two-byte tables and reads them during its own initialisation, so
   * it must stay below all of them. HEX_TAGS, TAG_ALIASES and WILDCARD_PATTERNS are not merged in.
   */
  public static final BiMap<String, Layer> ALL_TAGS = new BiMap<String, Layer>() {{
    putAll(taskRunner);
    putAll(SIMPLE_TAGS);
    putAll(KEY_TAGS);
    putAll(SYMBOL_TAGS);
    putAll(userAgent);
  }};
  /**
   * Re-keys ALL_TAGS by each entry's getName value, such as [GAME] for the FD 07 entry or [1] for
   * the ① entry. Entries whose name is null are left out, so this table holds some of ALL_TAGS's
   * values under different keys.
   */
  public static final BiMap<String, Layer> imagePtrCheck = new BiMap<String, Layer>() {{
    for (Map.Entry<String, Layer> entry : ALL_TAGS.entrySet()) {
      Layer tag = entry.getValue();
      String tagName = tag.getName();

      if (tagName != null) {
        put(tagName, tag);
      }
    }
  }};
  /**
   * 全部标签键的最大长度（至少为11）
   */
  public static final int MAX_KEY_LENGTH = computeMaxKeyLength();

  /**
   * Starts from a floor of 11 and raises it to the length, in UTF-16 chars, of the longest key of
   * ALL_TAGS; with the keys above, [LEGENDPOKEMON1] at 16 chars gives 16. It scans only ALL_TAGS
   * keys. MAX_KEY_LENGTH calls it during static initialisation, so ALL_TAGS must be declared above
   * that field or this loop would meet null.
   */
  public static int computeMaxKeyLength() {
    int max = 11;
    for (String key : ALL_TAGS.keySet()) {
      if (key.length() > max) {
        max = key.length();
      }
    }
    return max;
  }
}
