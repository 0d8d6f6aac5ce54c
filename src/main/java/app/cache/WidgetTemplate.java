/*
 * Holds static catalogs keyed by widget tag name: display labels, integer icon ids and lists of
 * name/label property pairs, plus a factory that turns a tag into a document Element with default
 * attributes. The property lists are composed from shared building blocks (text, visibility,
 * edit-text, number and style). propertiesForTag assembles a fresh list per tag, and
 * getPropertiesByTag caches one list per known tag on first call. Each instance carries only a tag
 * name and an attribute map seeded with an id, and its getters look the tag up in the static maps.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.layout.tree.Document;
import app.layout.tree.Element;

public class WidgetTemplate {

	/**
	 * Filled in the static block; its keys include Container and EditText, which have no icon id.
	 */
	public static final Map<String, String> displayNames = new LinkedHashMap<>();

	/**
	 * Assigned in the static block; its key order decides which templates getAll creates and in
	 * what order, and getIconId gives 0 for tags it lacks.
	 */
	public static final Map<String, Integer> iconIds;

	/**
	 * Null until the first getPropertiesByTag call, which fills it and then reuses it.
	 */
	public static Map<String, List<StringPair>> propertiesByTag;

	/**
	 * Fixed-size list from Arrays.asList, so adding or removing throws
	 * UnsupportedOperationException; the same list is appended for every tag that includes
	 * visibility entries.
	 */
	public static final List<StringPair> visibilityProperties = Arrays.asList(new StringPair("setVisibility()", "设置可见性"), new StringPair("getVisibility()", "获取可见性"));

	public static final List<StringPair> textProperties = Arrays.asList(new StringPair("setText()", "设置文本"), new StringPair("getText()", "获取文本"));

	/**
	 * The anonymous ArrayList initializer reads textProperties and visibilityProperties, so those
	 * fields must stay declared above this one; otherwise addAll would receive null and class
	 * initialization would fail with a NullPointerException. Ends up with 11 entries.
	 */
	public static final List<StringPair> editTextProperties = new ArrayList<StringPair>() {
		{
			add(new StringPair("setLines()", "设置行数"));
			addAll(getTextProperties());
			add(new StringPair("getNumber()", "获取数值"));
			add(new StringPair("setHint()", "设置输入提示"));
			add(new StringPair("getHint()", "获取输入提示"));
			add(new StringPair("setReadOnly()", "设为只读"));
			addAll(getVisibilityProperties());
			add(new StringPair("onTextChanged", "监听输入文本改变"));
			add(new StringPair("setMaxLength()", "设置最大字符长度"));
		}
	};

	/**
	 * Appended after editTextProperties only for EditTextNumber and EditTextHex.
	 */
	public static final List<StringPair> numberProperties = Arrays.asList(new StringPair("setMaxValue()", "设置最大值"));

	/**
	 * Built once and shared; every list from propertiesForTag appends these same StringPair
	 * instances last.
	 */
	public static final List<StringPair> commonProperties = getStyleProperties();

	/**
	 * One shared instance, appended for Container, TextView, Button and ImageView.
	 */
	public static final StringPair clickProperty = new StringPair("onclick", "点击");

	/**
	 * Insertion-ordered, so the id put by the constructor stays the first entry.
	 */
	public final Map<String, String> attributes = new LinkedHashMap<>();

	public String tagName = "";
	
	static {
		displayNames.put("RowView", "水平方向容器");
		displayNames.put("ColumnView", "垂直方向容器");
		displayNames.put("Container", "容器");
		displayNames.put("TextView", "文字");
		displayNames.put("Button", "按钮");
		displayNames.put("ImageView", "图片");
		displayNames.put("EditText", "输入框");
		displayNames.put("EditTextNormal", "输入框");
		displayNames.put("EditTextNumber", "输入框(数字)");
		displayNames.put("EditTextHex", "输入框(十六进制)");
		displayNames.put("EditTextMultiline", "输入框(多行)");
		displayNames.put("Spinner", "下列框");
		displayNames.put("CheckBox", "勾选框");
		iconIds = new LinkedHashMap<String, Integer>();
		iconIds.put("RowView", 2131165429);
		iconIds.put("ColumnView", 2131165419);
		iconIds.put("TextView", 2131165431);
		iconIds.put("Button", 2131165417);
		iconIds.put("ImageView", 2131165428);
		iconIds.put("EditTextNormal", 2131165423);
		iconIds.put("EditTextNumber", 2131165422);
		iconIds.put("EditTextHex", 2131165420);
		iconIds.put("EditTextMultiline", 2131165421);
		iconIds.put("Spinner", 2131165430);
		iconIds.put("CheckBox", 2131165418);

	}

	public WidgetTemplate(String tagName) {
		// The id comes from a random UUID with its hyphens removed, giving 32 hex characters.
		this(tagName, UUID.randomUUID().toString().replace("-", ""));
	}

	public WidgetTemplate(String tagName, String id) {
		this.tagName = tagName;
		// Every template starts with an id attribute.
		attributes.put("id", id);
	}

	/**
	 * Returns the shared textProperties list itself, not a copy; editTextProperties calls this
	 * while it is being built.
	 */
	public static List getTextProperties() {
		return textProperties;
	}

	public static List getVisibilityProperties() {
		return visibilityProperties;
	}

	/**
	 * Creates a new template, each with a fresh random id, for each of the 11 tags in iconIds, in
	 * their insertion order.
	 */
	public static List<WidgetTemplate> getAll() {
		List<WidgetTemplate> list = new ArrayList<WidgetTemplate>();
		for (Map.Entry<String, Integer> entry : iconIds.entrySet()) {
			list.add(new WidgetTemplate(entry.getKey()));
		}
		return list;
	}

	/**
	 * Builds a new ArrayList each call, so callers may change it without touching the shared
	 * lists, though the StringPair objects themselves are shared. Tag-specific entries come first,
	 * then the 38 style entries; an unmatched tag gets only those 38. For example, Button gives 2
	 * text + 2 visibility + 1 click + 38 = 43 entries, and EditTextNumber gives 11 + 1 + 38 = 50.
	 * A null tagName throws NullPointerException at the switch.
	 */
	public static List<StringPair> propertiesForTag(String tagName) {
		List<StringPair> list = new ArrayList<>();
		switch (tagName) {
			case "Container":
				list.addAll(visibilityProperties);
				list.add(clickProperty);
				break;
			case "TextView":
			case "Button":
				list.addAll(textProperties);
				list.addAll(visibilityProperties);
				list.add(clickProperty);
				break;
			case "ImageView":
				list.add(new StringPair("src", "源"));
				list.addAll(visibilityProperties);
				list.add(clickProperty);
				break;
			case "EditTextNumber":
			case "EditTextHex":
				list.addAll(editTextProperties);
				list.addAll(numberProperties);
				break;
			case "EditTextNormal":
			case "EditTextMultiline":
			case "EditText":
				list.addAll(editTextProperties);
				break;
			case "Spinner":
				list.add(new StringPair("setData()", "设置数据"));
				list.add(new StringPair("getValue()", "获取当前选中值"));
				list.add(new StringPair("getSelection()", "获取当前选中序号"));
				list.add(new StringPair("setSelection()", "设置当前选中序号"));
				list.add(new StringPair("onItemSelected", "设置选中监听"));
				list.addAll(visibilityProperties);
				break;
			case "CheckBox":
				list.add(new StringPair("isChecked()", "是否选中"));
				list.add(new StringPair("setChecked()", "设置选中"));
				list.add(new StringPair("onCheckedChange", "设置选中监听"));
				list.addAll(textProperties);
				list.addAll(visibilityProperties);
				break;

		}
		list.addAll(commonProperties);
		return list;
	}

	/**
	 * Returns null for a tag that has no entry.
	 */
	public static String getDisplayName(String tagName) {
		return displayNames.get(tagName);
	}

	/**
	 * Unboxes only after the null check, so an unknown tag yields 0 instead of a
	 * NullPointerException.
	 */
	public static int getIconId(String tagName) {
		Integer integer = iconIds.get(tagName);
		return integer == null ? 0 : integer;
	}

	public static Map<String, List<StringPair>> getPropertiesByTag() {
		// Built on the first call and returned unchanged afterwards. The key set and order are
		// fixed here and cover Container and EditText as well as the icon-bearing tags.
		// EditTextNormal is filled from the EditText case, which yields the same entries.
		if(propertiesByTag==null){
			propertiesByTag = new LinkedHashMap<String, List<StringPair>>();
			propertiesByTag.put("Container", propertiesForTag("Container"));
			propertiesByTag.put("TextView", propertiesForTag("TextView"));
			propertiesByTag.put("Button", propertiesForTag("Button"));
			propertiesByTag.put("ImageView", propertiesForTag("ImageView"));
			propertiesByTag.put("Spinner", propertiesForTag("Spinner"));
			propertiesByTag.put("CheckBox", propertiesForTag("CheckBox"));
			propertiesByTag.put("EditText", propertiesForTag("EditText"));
			propertiesByTag.put("EditTextNormal", propertiesForTag("EditText"));
			propertiesByTag.put("EditTextMultiline", propertiesForTag("EditTextMultiline"));
			propertiesByTag.put("EditTextNumber", propertiesForTag("EditTextNumber"));
			propertiesByTag.put("EditTextHex", propertiesForTag("EditTextHex"));
		}
		return propertiesByTag;
	}

	/**
	 * Returns a new list on each call; commonProperties holds the one instance built at class
	 * initialization.
	 */
	public static List<StringPair> getStyleProperties() {
		List<StringPair> list = new ArrayList<>();
		list.add(new StringPair("style", "样式"));
		list.add(new StringPair("style.width", "宽度"));
		list.add(new StringPair("style.height", "高度"));
		list.add(new StringPair("style.lineHeight", "行高"));
		list.add(new StringPair("style.maxWidth", "最大宽度"));
		list.add(new StringPair("style.maxHeight", "最大高度"));
		list.add(new StringPair("style.minWidth", "最小宽度"));
		list.add(new StringPair("style.minHeight", "最小高度"));
		list.add(new StringPair("style.opacity", "不透明度"));
		list.add(new StringPair("style.background", "背景"));
	    list.add(new StringPair("style.margin", "外边距"));
		list.add(new StringPair("style.marginTop", "外边距-上"));
		list.add(new StringPair("style.marginRight", "外边距-右"));
		list.add(new StringPair("style.marginBottom", "外边距-下"));
		list.add(new StringPair("style.marginLeft", "外边距-左"));
		list.add(new StringPair("style.paddingTop", "内边距-上"));
		list.add(new StringPair("style.paddingRight", "内边距-右"));
		list.add(new StringPair("style.paddingBottom", "内边距-下"));
		list.add(new StringPair("style.paddingLeft", "内边距-左"));
		list.add(new StringPair("style.border", "边框"));
		list.add(new StringPair("style.borderTop", "上边框"));
		list.add(new StringPair("style.borderRight", "右边框"));
		list.add(new StringPair("style.borderBottom", "下边框"));
		list.add(new StringPair("style.borderLeft", "左边框"));
		list.add(new StringPair("style.position", "定位方式"));
		list.add(new StringPair("style.top", "距离顶部距离"));
		list.add(new StringPair("style.right", "距离右边距离"));
		list.add(new StringPair("style.bottom", "距离底部距离"));
		list.add(new StringPair("style.left", "距离左边距离"));
		list.add(new StringPair("style.boxSizing", "盒子大小模式"));
		list.add(new StringPair("style.clear", "清除浮动"));
		list.add(new StringPair("style.color", "文本色"));
		list.add(new StringPair("style.display", "显示类型"));
		list.add(new StringPair("style.fontSize", "字体大小"));
		list.add(new StringPair("style.textAlign", "文本对齐方式"));
		list.add(new StringPair("style.overflow", "超出部分显示模式"));
		list.add(new StringPair("style.visibility", "可见性"));
		list.add(new StringPair("style.zIndex", "元素层叠顺序"));
		return list;
	}

	// All EditText variants map to "EditText", row/column views to "Container"
	public static Element createElementFor(Document document, String tagName) {
		// Tag names containing EditText become EditText, RowView and ColumnView become Container,
		// and any other tag is used unchanged; for example, TextView stays TextView.
		Element elem = document.createElement(tagName.contains("EditText") ? "EditText" : (tagName.equals("RowView") || tagName.equals("ColumnView")) ? "Container" : tagName);
		// Switches on the original name, so variants that share an element name still differ by
		// attributes; for example, EditTextHex yields an EditText element with inputType hex.
		switch (tagName) {
			case "TextView":
				elem.setAttribute("text", "文字");
				elem.setFormatAsBlock(false);
				break;
			case "Button":
				elem.setAttribute("text", "按钮");
				elem.setFormatAsBlock(false);
				break;
			case "EditTextNumber":
				elem.setAttribute("inputType", "number");
				elem.setFormatAsBlock(false);
				break;
			case "EditTextHex":
				elem.setAttribute("inputType", "hex");
				elem.setFormatAsBlock(false);
				break;
			case "EditTextMultiline":
				elem.setAttribute("inputType", "multiline");
				elem.setFormatAsBlock(false);
				break;
			case "EditTextNormal":
				elem.setFormatAsBlock(false);
				break;
			case "Spinner":
				elem.setAttribute("width", "200px");
				elem.setFormatAsBlock(false);
				break;
			case "ImageView":
				elem.setAttribute("width", "64px");
				elem.setAttribute("height", "64px");
				elem.setFormatAsBlock(false);
				break;
			case "CheckBox":
				elem.setAttribute("text", "勾选");
				elem.setAttribute("checked", "false");
				elem.setFormatAsBlock(false);
				break;
			// Containers never get setFormatAsBlock(false), and tags not listed get no attributes at all.
			case "RowView":
				elem.setAttribute("orientation", "horizontal");
				break;
			case "ColumnView":
				elem.setAttribute("orientation", "vertical");
				break;
		}
		return elem;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * Delegates to the static lookup, so a tag with no icon entry gives 0.
	 */
	public int getIconId() {
		return getIconId(tagName);
	}
	
	/**
	 * Delegates to the static map and returns null for a tag with no display name.
	 */
	public String getDisplayName() {
		return getDisplayName(tagName);
	}

}
