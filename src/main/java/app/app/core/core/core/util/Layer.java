package app.app.core.core.core.util;

import java.util.List;

import lib.util.ClipboardHelper;

/**
 * Helpers for the clipboard list of the floating clipboard ball. The newest entry stands first.
 */
public final class Layer {

	// 固定条目: 换行符
	public static final String[] DEFAULT_ITEMS = {"\n"};

	/**
	 * Makes sure the list holds item: an item not yet in it is put in front. Returns true when the
	 * list was changed, so the caller knows it must be saved. A null or empty item is never added.
	 */
	public static boolean contains(List<String> list, String item) {
		if (item == null || item.isEmpty()) {
			return false;
		}
		if (list.contains(item)) {
			return false;
		}
		list.add(0, item);
		return true;
	}

	/**
	 * 当前剪切板文本，剪切板为空时为null
	 */
	public static String getDefault() {
		return ClipboardHelper.getClipboardText();
	}

	/**
	 * The entries the list always holds, whatever was copied.
	 */
	public static String[] getDefaults() {
		return DEFAULT_ITEMS.clone();
	}

	private Layer() {
	}
}
