package app.app.core.core.core.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/**
	 * Each entry is an opening and closing symbol written together, so isPairSymbol needs an exact
	 * match: "()" is true, "(" alone is false.
	 */
	public static final List<String> PAIR_SYMBOLS = Arrays.asList("{}", "<>", "()", "\"\"", "''", "``");

	/**
	 * 在字符串前添加指定数量的零
	 * @param origin 原始字符串
	 * @param zeroNumber 需要添加的零的数量
	 * @return 添加零后的新字符串
	 */
	public static String prependZeros(String origin, int zeroNumber) {
		// A zero or negative zeroNumber inserts nothing and returns origin unchanged.
		StringBuilder builder = new StringBuilder(origin);
		for (int i = 0; i < zeroNumber; i++) {
			builder.insert(0, "0");
		}
		return builder.toString();
	}/**执行时间格式换***/

	/**
	 * 格式化时间长度
	 * @param time 毫秒数
	 * @return 根据时间长度返回不同单位的字符串（毫秒、秒、分钟、小时）
	 */
	public static String formatDuration(long time) {
		// Each unit is chosen only below its upper limit, so 1500 gives "1.50秒" and 60000 gives
		// "1分钟".
		if (time < 1000L) {
			return time + "毫秒";
		}
		if (time < 60000) {
			return formatNumber((time * 1D) / 1000D) + "秒";
		}
		if (time < 3600000) {
			return formatNumber((time * 1D) / (1000 * 60D)) + "分钟";
		}

		return formatNumber((time * 1D) / (1000 * 60 * 60D)) + "小时";
	}

	/**
	 * 填充字符串到指定长度
	 * @param input 输入字符串
	 * @param length 目标长度
	 * @return 填充后的字符串
	 */
	public static String padToLength(String input, int length) {
		// If input is already longer than length, the negative difference makes prependZeros add
		// nothing, so the input is never cut short.
		int pl = input.length();
		if (pl == length) {
			return input;
		}
		return prependZeros(input, length - pl);
	}

	/**
	 * 判断字符串是否非空
	 * @param str 输入字符串
	 * @return 如果字符串非空返回true，否则返回false
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 判断字符序列是否为空或空白
	 * @param sequence 字符序列
	 * @return 如果字符序列为空或空白返回true，否则返回false
	 */
	public static boolean isBlank(String sequence) {
		// Both null and whitespace-only input count as blank.
		return sequence == null || sequence.isEmpty() || sequence.trim().isEmpty();
	}

	/**
	 * 生成指定数量的零字符串
	 * @param length 零的数量
	 * @return 包含指定数量零的字符串
	 */
	public static String zeros(int length) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < length; i++) {
			ret.append('0');
		}
		return ret.toString();
	}

	/**
	 * 判断字符串是否为数字
	 * @param str 输入字符串
	 * @return 如果字符串为数字返回true，否则返回false
	 */
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// Only ASCII digits count, with no sign, decimal point or spaces, so "-1" and "1.0" are
		// false.
		return str.matches("^[0-9]+$");
	}

	/**
	 * 返回字符串的最后一个字符
	 * @param str 输入字符串
	 * @return 最后一个字符
	 */
	@NonNull
	public static String lastChar(String str) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		return str.substring(str.length() - 1);
	}

	/**
	 * 判断字符串是否为空
	 * @param str 输入字符串
	 * @return 如果字符串为空返回true，否则返回false
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * 判断字符串是否为成对的符号
	 * @param str 输入字符串
	 * @return 如果字符串为成对的符号返回true，否则返回false
	 */
	public static boolean isPairSymbol(String str) {
		if (isBlank(str)) {
			return false;
		}
		return PAIR_SYMBOLS.contains(str);
	}/**取基础数组一部分合并***/

	/**
	 * 将字符串集合中指定范围的元素连接成一个字符串
	 * @param sequence 字符串集合
	 * @param start 起始索引
	 * @param end 结束索引
	 * @return 连接后的字符串
	 */
	@NonNull
	public static String joinRange(Collection<String> sequence, int start, int end) {
		// start and end are clamped in join; a null connector simply concatenates the elements.
		if (sequence == null || sequence.isEmpty()) {
			return "";
		}
		return join(sequence, null, start, end);
	}

	/**
	 * 计算字符序列开头的空白字符宽度
	 * @param text 字符序列
	 * @param tabSize 制表符大小
	 * @return 开头空白字符的宽度
	 */
	public static int leadingWidth(
			@NonNull
			CharSequence text,
			int tabSize) {
		int nwsp = 0;
		// A tab adds a full tabSize rather than moving to the next tab stop, so "\t  x" with
		// tabSize 4 gives 6.
		for (int i = 0; i < text.length() && isIndentChar(text.charAt(i)); i++) {
			if (text.charAt(i) == '\t') {
				nwsp += tabSize;
			} else {
				nwsp++;
			}
		}
		return nwsp;
	}

	/**
	 * 计算字符串的匹配分数
	 * @param text 原始字符串
	 * @param pattern 模式字符串
	 * @return 匹配分数
	 */
	public static float matchScore(CharSequence text, String pattern) {
		return fuzzyScore(text, pattern, true);
	}

	/**
	 * 解码 Base64 编码的字符串
	 * @param str Base64 编码的字符串
	 * @return 解码后的字符串
	 */
	@NonNull
	public static String decodeBase64(String str) {
		// Flags are Base64.DEFAULT and the bytes are read as UTF-8; malformed Base64 makes decode
		// throw IllegalArgumentException.
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/**
	 * 从指定位置向前查找子串最后出现的位置
	 * @param source 源字符序列
	 * @param pattern 子串模式
	 * @param ignoreCase 是否忽略大小写
	 * @param fromIndex 开始查找的位置
	 * @return 子串最后出现的位置，未找到返回-1
	 */
	public static int lastIndexOfFrom(
			@NonNull
			CharSequence source,
			@NonNull
			CharSequence pattern,
			boolean ignoreCase,
			int fromIndex) {
		final int pattern_size = pattern.length();
		// Negative when pattern is longer than source; the loop then never runs and -1 is
		// returned.
		int last_possible_match = source.length() - pattern_size;
		int i, j;
		MainLoop:
		for (i = Math.min(fromIndex, last_possible_match); i >= 0; i--) {
			for (j = 0; j < pattern_size; j++) {
				char c1 = source.charAt(i + j);
				char c2 = pattern.charAt(j);
				if ((c1 != c2) && (!ignoreCase || (Character.toLowerCase(c1) != Character.toLowerCase(c2)))) {
					continue MainLoop;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * 计算字符序列与模式之间的模糊匹配分数
	 * @param sequence 字符序列
	 * @param pattern 模式字符串
	 * @param ignoreCase 是否忽略大小写
	 * @return 模糊匹配分数，未匹配返回-1
	 */
	public static float fuzzyScore(CharSequence sequence, String pattern, boolean ignoreCase) {
		// The characters of sequence must appear in pattern in the same order, though not
		// necessarily next to each other. pattern is the longer string that gets searched.
		if (TextUtils.isEmpty(sequence) || TextUtils.isEmpty(pattern)) {
			return -1;
		}
		int matchCount, index, lastMatchIndex, length, patternLength;
		char patternChar;
		patternLength = sequence.length();
		length = pattern.length();
		if (length < patternLength) {
			return -1;
		}
		matchCount = 0;
		patternChar = sequence.charAt(0);
		lastMatchIndex = 0;
		for (index = 0; index < length; index++) {
			if (charEquals(patternChar, pattern.charAt(index), ignoreCase)) {
				// The loop stops as soon as the final character matches, before
				// sequence.charAt(matchCount) would read past the end of sequence.
				if (patternLength <= ++matchCount) {
					lastMatchIndex = index;
					break;
				}
				patternChar = sequence.charAt(matchCount);
			}
		}
		if (matchCount >= patternLength) {
			// A match that finishes earlier scores higher. For sequence "ab" and pattern "abc":
			// 2/3 + (3-1-1)/3*100 = about 34.0.
			return (matchCount * 1F / length) + ((length - 1F - lastMatchIndex) / length * 100f);
		}
		return -1;
	}

	/**
	 * 判断字符串是否为十六进制
	 * @param str 输入字符串
	 * @return 如果字符串为十六进制返回true，否则返回false
	 */
	public static boolean isHex(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// The "0x" prefix is optional but at least one hex digit must follow, so "0x" alone is
		// false.
		return str.matches("^(0[xX])?[0-9a-fA-F]+$");
	}

	/**
	 * 获取文件扩展名
	 * @param filePath 文件路径
	 * @return 文件扩展名
	 */
	public static String fileExtension(String filePath) {
		int index = filePath.lastIndexOf(".");
		if (index == -1) {
			return "";
		}
		// Only the text after the last dot is returned, in lower case: "a.tar.GZ" gives "gz" and
		// "a." gives "".
		return filePath.substring(index + 1).toLowerCase();
	}

	/**
	 * 根据正则表达式提取字符串中的特定部分
	 * @param content 原始字符串
	 * @param pattern 正则表达式模式
	 * @param num 要提取的组号
	 * @return 提取的字符串，未找到返回null
	 */
	@Nullable
	public static String findGroup(String content, Pattern pattern, int num) {
		if (TextUtils.isEmpty(content) || pattern == null) {
			return null;
		}

		String group = null;
		Matcher matcher = pattern.matcher(content);
		// Only the first match is used. A group that did not take part in the match yields null,
		// and a group number out of range throws.
		if (matcher.find()) {
			group = matcher.group(num);
		}
		return group;
	}

	/**
	 * 按键的下限降序比较两个映射条目
	 * @param a 第一个映射条目
	 * @param b 第二个映射条目
	 * @return 比较结果
	 */
	public static int compareByLowerDesc(Map.Entry<Range<Integer>, ?> a, Map.Entry<Range<Integer>, ?> b) {
		// Sorts by lower bound in descending order, so replaceRanges edits the text from back to
		// front.
		return Integer.compare(b.getKey().getLower(), a.getKey().getLower());
	}

	/**
	 * 将字符串集合中指定范围的元素连接成一个字符串
	 * @param sequence 字符串集合
	 * @param connector 连接符
	 * @param start 起始索引
	 * @param end 结束索引
	 * @return 连接后的字符串
	 */
	@NonNull
	public static String join(Collection<String> sequence, String connector, int start, int end) {
		if (sequence == null || sequence.isEmpty()) {
			return "";
		}
		// Same clamping as safeSubstring, applied to positions in the collection's iteration
		// order. A negative end means "to the end".
		if (start >= sequence.size()) {
			return "";
		}
		if (start < 0) {
			start = 0;
		}
		if (end < 0) {
			end = sequence.size();
		}
		if (end > sequence.size()) {
			end = sequence.size();
		}
		if (start >= end) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int index = 0;
		for (String str : sequence) {
			if (index >= end) {
				break;
			}
			if (index >= start) {
				// A connector is added only after non-empty output, so with "," the input ["",
				// "a"] gives "a" and not ",a".
				if (0 < builder.length() && connector != null && !connector.isEmpty()) {
					builder.append(connector);
				}
				builder.append(str);
			}
			index++;
		}
		return builder.toString();
	}

	/**
	 * 格式化数字为字符串
	 * @param d 数字
	 * @return 格式化后的字符串
	 */
	@SuppressLint("DefaultLocale")
	public static String formatNumber(@NonNull Number d) {
		// Whole values print without decimals; other values are rounded half-up to two places. 2.0
		// gives "2" and 1.5 gives "1.50".
		if (d.doubleValue() == d.longValue()) {
			return BigDecimal.valueOf(d.longValue()).toPlainString();
		} else {
			return BigDecimal.valueOf(d.doubleValue()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		}
	}

	/**
	 * 去除字符序列中的不可见字符和首尾空格
	 * @param charSequence 字符序列
	 * @return 去除不可见字符和首尾空格后的字符串
	 */
	@NonNull
	public static String trimInvisible(CharSequence charSequence) {
		if (charSequence == null || charSequence.length() == 0) {
			return "";
		}
		return removeInvisible(charSequence).trim();
	}

	/**
	 * 安全地截取字符串的子串
	 * @param sequence 原始字符串
	 * @param start 起始索引
	 * @param end 结束索引
	 * @return 截取的子串
	 */
	@NonNull
	public static String safeSubstring(String sequence, int start, int end) {
		if (sequence == null || sequence.isEmpty()) {
			return "";
		}
		if (start >= sequence.length()) {
			return "";
		}
		if (start < 0) {
			start = 0;
		}
		if (end < 0) {
			end = sequence.length();
		}
		if (end > sequence.length()) {
			end = sequence.length();
		}
		if (start >= end) {
			return "";
		}
		return sequence.substring(start, end);
	}

	/**
	 * 移除字符串开头的零
	 * @param str 输入字符串
	 * @return 移除开头零后的字符串
	 */
	public static String removeLeadingZeros(String str) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		int index = 0;
		boolean isStartWithZero = false;
		// Only the leading '0' characters are skipped, and everything after the first other
		// character is kept: "0012" gives "12" and "-01" stays "-01".
		do {
			char c = str.charAt(index);
			if (isStartWithZero) {
				result.append(c);
			} else if (c != '0') {
				result.append(c);
				isStartWithZero = true;
			}
			index++;
		} while (index < str.length());

		// An input made only of zeros becomes "0" rather than an empty string.
		if (result.length() == 0) {
			return "0";
		}
		return result.toString();
	}

	/**
	 * 将全角字符转换为半角字符
	 * @param input 输入字符串
	 * @return 转换后的字符串
	 */
	public static String toHalfWidth(String input) {
		char[] cArr = input.toCharArray();
		for (int i = 0; i < cArr.length; i++) {
			if (cArr[i] == 12288) { //全角空格，UNICODE值为十进制12288
				cArr[i] = (char) 32;
			} else if (cArr[i] > 65280 && cArr[i] < 65375) {
				cArr[i] = (char) (cArr[i] - 65248);
			}
		}
		return new String(cArr);
	}

	/**
	 * 判断两个字符是否相等
	 * @param c1 第一个字符
	 * @param c2 第二个字符
	 * @param ignoreCase 是否忽略大小写
	 * @return 如果字符相等返回true，否则返回false
	 */
	public static boolean charEquals(char c1, char c2, boolean ignoreCase) {
		if (ignoreCase) {
			return Character.toLowerCase(c1) == Character.toLowerCase(c2);
		}
		return c1 == c2;
	}

	/**
	 * 根据范围替换字符串中的内容
	 * @param origin 原始字符串
	 * @param rangeStringMap 范围到替换字符串的映射
	 * @return 替换后的字符串
	 */
	public static String replaceRanges(String origin, Map<Range<Integer>, String> rangeStringMap) {
		StringBuilder builder = new StringBuilder(origin);
		List<Map.Entry<Range<Integer>, String>> list = new ArrayList<>(rangeStringMap.entrySet());
		// Replacing from the highest lower bound down keeps earlier offsets valid even when a
		// replacement has a different length. Ranges are used as [lower, upper).
		Collections.sort(list, StringUtils::compareByLowerDesc);
		for (Map.Entry<Range<Integer>, String> entry : list) {
			Range<Integer> range = entry.getKey();
			String str = entry.getValue();
			builder.replace(range.getLower(), range.getUpper(), str);
		}
		return builder.toString();
	}

	/**
	 * 将字符序列按行分割成字符串数组
	 * @param text 字符序列
	 * @return 按行分割后的字符串数组
	 */
	@NonNull
	public static String[] splitLines(CharSequence text) {
		if (text == null || text.length() == 0) {
			return new String[0];
		}
		// Splits on both LF and CRLF; a lone CR does not split. String.split drops trailing empty
		// lines, so "a\n\n" gives ["a"].
		return text.toString().split("\\r?\\n");
	}

	/**
	 * 生成一个随机的小写字母
	 * @return 随机生成的小写字母
	 */
	public static char randomLetter() {
		double sd = Math.random();
		// (int) (sd * 20) is 0 to 19, so the result runs from 'h' - 1 = 'g' through 'z'.
		int id = (int) (sd * 20) + 'h';
		return (char) (id-1);
	}

	/**
	 * 生成指定长度的缩进字符串
	 * @param length 缩进长度
	 * @param tabSize 制表符大小
	 * @param useTab 是否使用制表符
	 * @return 缩进字符串
	 */
	@NonNull
	public static String makeIndent(int length, int tabSize, boolean useTab) {
		length = Math.max(0, length);
		int tabCount = 0;
		if (useTab) {
			// With tabs, 10 columns and tabSize 4 give two tabs followed by two spaces.
			tabCount = length / tabSize;
			length = length % tabSize;
		}
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < tabCount; i++) {
			stringBuilder.append('\t');
		}
		for (int i = 0; i < length; i++) {
			stringBuilder.append(' ');
		}
		return stringBuilder.toString();
	}

	/**
	 * 判断字符的 Unicode 码点是否为不可见字符
	 * @param codePoint 字符的 Unicode 码点
	 * @return 如果字符为不可见字符返回true，否则返回false
	 */
	public static boolean isInvisible(int codePoint) {
		// 检查是否为常见的不可见字符
		switch (codePoint) {
			case 0x00AD: // Soft Hyphen
			case 0x180E: // Mongolian Vowel Separator
			case 0x2060: // Word Joiner
			case 0xFEFF: // Zero Width No-Break Space
			case 0x200B: // Zero Width Space
			case 0x200C: // Zero Width Non-Joiner
			case 0x200D: // Zero Width Joiner
				return true;
			default:
				// 其他格式字符（Unicode 类别 Cf）也视为不可见
				return Character.getType(codePoint) == Character.FORMAT;
		}
	}

	/**
	 * 判断字符串是否为提及
	 * @param content 字符序列
	 * @return 如果字符串为提及返回true，否则返回false
	 */
	public static boolean isMention(String content) {
		// Pattern.matches must match the whole string: "@" followed by one or more non-whitespace
		// characters, so "@a b" is false.
		return Pattern.matches("@\\S+$", content);
	}

	/**
	 * 判断字符是否为缩进字符
	 * @param c 字符
	 * @return 如果字符为缩进字符返回true，否则返回false
	 */
	public static boolean isIndentChar(char c) {
		return c == '\t' || c == ' ';
	}

	/**
	 * 判断字符是否为 emoji 的 surrogate
	 * @param surrogate 字符
	 * @return 如果字符为 emoji 的 surrogate 返回true，否则返回false
	 */
	public static boolean isEmojiSurrogate(char surrogate) {
		// These are UTF-16 high surrogates, so only the first char of a surrogate pair is tested.
		return surrogate == '\uD83C'||
			surrogate == '\uD83D'||
			surrogate == '\uD83E';
	}

	/**
	 * 移除字符序列中的不可见字符
	 * @param charSequence 字符序列
	 * @return 移除不可见字符后的字符串
	 */
	@NonNull
	public static String removeInvisible(CharSequence charSequence) {
		if (charSequence == null || charSequence.length() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int index = 0;
		while (index < charSequence.length()) {
			// The loop walks by code point so that surrogate pairs are kept or removed as a whole.
			int codePoint = Character.codePointAt(charSequence, index);
			index += Character.charCount(codePoint);
			if (!isInvisible(codePoint)) {
				builder.appendCodePoint(codePoint);
			}
		}
		return builder.toString();
	}

	/**
	 * 将字符序列按字符簇分割成字符串列表
	 * @param charSequence 字符序列
	 * @return 按字符簇分割后的字符串列表
	 */
	@NonNull
	public static List<String> splitGraphemes(CharSequence charSequence) {
		List<String> result = new ArrayList<>();
		if (charSequence == null || charSequence.length() == 0) {
			return result;
		}
		StringBuilder builder = new StringBuilder();
		int index = 0;
		while (index < charSequence.length()) {
			int codePoint = Character.codePointAt(charSequence, index);
			index += Character.charCount(codePoint);
			builder.appendCodePoint(codePoint);
			// Only a zero width joiner (0x200D) keeps code points together. Anything joined by it,
			// before or after, stays in one entry; every other code point gets its own entry.
			if (codePoint == 0x200D || (index < charSequence.length() && Character.codePointAt(charSequence, index) == 0x200D)) {
				continue;
			}
			result.add(builder.toString());
			builder.setLength(0);
		}
		if (builder.length() > 0) {
			result.add(builder.toString());
		}
		return result;
	}

	/**
	 * 将字符串集合连接成一个字符串
	 * @param sequence 字符串集合
	 * @param connector 连接符
	 * @return 连接后的字符串
	 */
	@NonNull
	public static String join(Collection<String> sequence, String connector) {
		if (sequence == null || sequence.isEmpty()) {
			return "";
		}
		return join(sequence, connector, 0, sequence.size());
	}

	/**
	 * 从指定位置向后查找子串第一次出现的位置
	 * @param source 源字符序列
	 * @param pattern 子串模式
	 * @param ignoreCase 是否忽略大小写
	 * @param fromIndex 开始查找的位置
	 * @return 子串第一次出现的位置，未找到返回-1
	 */
	public static int indexOfFrom(
			@NonNull
			CharSequence source,
			@NonNull
			CharSequence pattern,
			boolean ignoreCase,
			int fromIndex) {
		final int pattern_size = pattern.length();
		int last_possible_match = source.length() - pattern_size;
		int i, j;
		MainLoop:
		for (i = fromIndex; i <= last_possible_match; i++) {
			for (j = 0; j < pattern_size; j++) {
				char c1 = source.charAt(i + j);
				char c2 = pattern.charAt(j);
				if ((c1 != c2) && (!ignoreCase || (Character.toLowerCase(c1) != Character.toLowerCase(c2)))) {
					continue MainLoop;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Undoes backslash escapes (t, r, quotes, backslash, and u with four hex digits). A backslash-n is kept as it is, so callers
	 * that split on it still see it; an unknown escape is kept too.
	 */
	public static String unescape(String str) {
		if (str == null || str.indexOf('\\') < 0) return str;
		StringBuilder sb = new StringBuilder(str.length());
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (c != '\\' || i + 1 >= len) {
				sb.append(c);
				continue;
			}
			char next = str.charAt(i + 1);
			switch (next) {
				case 't': sb.append('\t'); i++; break;
				case 'r': sb.append('\r'); i++; break;
				case '"': sb.append('"'); i++; break;
				case '\'': sb.append('\''); i++; break;
				case '\\': sb.append('\\'); i++; break;
				case 'u':
					if (i + 6 <= len) {
						try {
							sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
							i += 5;
							break;
						} catch (NumberFormatException ignored) {
						}
					}
					sb.append(c);
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
