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

	public static final Map<String, String> displayNames = new LinkedHashMap<>();

	public static final Map<String, Integer> iconIds;

	public static Map<String, List<QualifiedName2>> propertiesByTag;

	/**
	 * Arrays.asList gives a fixed-size list; add or remove on it throws, so only read it or copy
	 * it.
	 */
	public static final List<QualifiedName2> visibilityProperties = Arrays.asList(new QualifiedName2("setVisibility()", "设置可见性"), new QualifiedName2("getVisibility()", "获取可见性"));

	public static final List<QualifiedName2> textProperties = Arrays.asList(new QualifiedName2("setText()", "设置文本"), new QualifiedName2("getText()", "获取文本"));

	/**
	 * Anonymous-subclass initializer runs during static init, so textProperties and
	 * visibilityProperties must stay declared above this field; moved below, addAll would receive
	 * null and fail.
	 */
	public static final List<QualifiedName2> editTextProperties = new ArrayList<QualifiedName2>() {
		{
			add(new QualifiedName2("setLines()", "设置行数"));
			// Inserts setText()/getText() between setLines() and getNumber(), so editor order
			// follows this sequence.
			addAll(getTextProperties());
			add(new QualifiedName2("getNumber()", "获取数值"));
			add(new QualifiedName2("setHint()", "设置输入提示"));
			add(new QualifiedName2("getHint()", "获取输入提示"));
			add(new QualifiedName2("setReadOnly()", "设为只读"));
			addAll(getVisibilityProperties());
			add(new QualifiedName2("onTextChanged", "监听输入文本改变"));
			add(new QualifiedName2("setMaxLength()", "设置最大字符长度"));
		}
	};

	public static final List<QualifiedName2> numberProperties = Arrays.asList(new QualifiedName2("setMaxValue()", "设置最大值"));

	/**
	 * Built once and shared; every list from propertiesForTag appends these same QualifiedName2
	 * instances last.
	 */
	public static final List<QualifiedName2> commonProperties = getStyleProperties();

	public static final QualifiedName2 clickProperty = new QualifiedName2("onclick", "点击");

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
		// Assigned here because the static block runs after the field initializers above;
		// "Container" and "EditText" are deliberately absent from this map.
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
		// A random UUID string is 36 characters; dropping the 4 hyphens leaves a 32-character hex
		// id.
		this(tagName, UUID.randomUUID().toString().replace("-", ""));
	}

	public WidgetTemplate(String tagName, String id) {
		this.tagName = tagName;
		attributes.put("id", id);
	}

	public static List getTextProperties() {
		return textProperties;
	}

	public static List getVisibilityProperties() {
		return visibilityProperties;
	}

	/**
	 * Iterates iconIds rather than displayNames, so only icon-bearing tags are listed, in
	 * insertion order, each with a new random id.
	 */
	public static List<WidgetTemplate> getAll() {
		List<WidgetTemplate> list = new ArrayList<WidgetTemplate>();
		for (Map.Entry<String, Integer> entry : iconIds.entrySet()) {
			list.add(new WidgetTemplate(entry.getKey()));
		}
		return list;
	}

	/**
	 * Tags not matched below, such as "RowView" or "ColumnView", get only the style properties; a
	 * null tag throws on the switch.
	 */
	public static List<QualifiedName2> propertiesForTag(String tagName) {
		List<QualifiedName2> list = new ArrayList<>();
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
				list.add(new QualifiedName2("src", "源"));
				list.addAll(visibilityProperties);
				list.add(clickProperty);
				break;
			case "EditTextNumber":
			case "EditTextHex":
				// Number and hex inputs get all edit-text properties followed by setMaxValue().
				list.addAll(editTextProperties);
				list.addAll(numberProperties);
				break;
			case "EditTextNormal":
			case "EditTextMultiline":
			case "EditText":
				list.addAll(editTextProperties);
				break;
			case "Spinner":
				list.add(new QualifiedName2("setData()", "设置数据"));
				list.add(new QualifiedName2("getValue()", "获取当前选中值"));
				list.add(new QualifiedName2("getSelection()", "获取当前选中序号"));
				list.add(new QualifiedName2("setSelection()", "设置当前选中序号"));
				list.add(new QualifiedName2("onItemSelected", "设置选中监听"));
				list.addAll(visibilityProperties);
				break;
			case "CheckBox":
				list.add(new QualifiedName2("isChecked()", "是否选中"));
				list.add(new QualifiedName2("setChecked()", "设置选中"));
				list.add(new QualifiedName2("onCheckedChange", "设置选中监听"));
				list.addAll(textProperties);
				list.addAll(visibilityProperties);
				break;

		}
		// Style properties always come after the tag-specific ones, whatever the tag.
		list.addAll(commonProperties);
		return list;
	}

	/**
	 * Returns null for a tag not registered in displayNames.
	 */
	public static String getDisplayName(String tagName) {
		return displayNames.get(tagName);
	}

	/**
	 * Tags without an icon, such as "Container" or "EditText", yield 0.
	 */
	public static int getIconId(String tagName) {
		Integer integer = iconIds.get(tagName);
		return integer == null ? 0 : integer;
	}

	public static Map<String, List<QualifiedName2>> getPropertiesByTag() {
		// Built on the first call and cached; later calls return the same map and lists, so
		// changes to them are seen by all callers.
		if(propertiesByTag==null){
			propertiesByTag = new LinkedHashMap<String, List<QualifiedName2>>();
			propertiesByTag.put("Container", propertiesForTag("Container"));
			propertiesByTag.put("TextView", propertiesForTag("TextView"));
			propertiesByTag.put("Button", propertiesForTag("Button"));
			propertiesByTag.put("ImageView", propertiesForTag("ImageView"));
			propertiesByTag.put("Spinner", propertiesForTag("Spinner"));
			propertiesByTag.put("CheckBox", propertiesForTag("CheckBox"));
			propertiesByTag.put("EditText", propertiesForTag("EditText"));
			// "EditText" and "EditTextNormal" share one switch branch, so both keys get equal
			// property lists.
			propertiesByTag.put("EditTextNormal", propertiesForTag("EditText"));
			propertiesByTag.put("EditTextMultiline", propertiesForTag("EditTextMultiline"));
			propertiesByTag.put("EditTextNumber", propertiesForTag("EditTextNumber"));
			propertiesByTag.put("EditTextHex", propertiesForTag("EditTextHex"));
		}
		return propertiesByTag;
	}

	public static List<QualifiedName2> getStyleProperties() {
		List<QualifiedName2> list = new ArrayList<>();
		list.add(new QualifiedName2("style", "样式"));
		list.add(new QualifiedName2("style.width", "宽度"));
		list.add(new QualifiedName2("style.height", "高度"));
		list.add(new QualifiedName2("style.lineHeight", "行高"));
		list.add(new QualifiedName2("style.maxWidth", "最大宽度"));
		list.add(new QualifiedName2("style.maxHeight", "最大高度"));
		list.add(new QualifiedName2("style.minWidth", "最小宽度"));
		list.add(new QualifiedName2("style.minHeight", "最小高度"));
		list.add(new QualifiedName2("style.opacity", "不透明度"));
		list.add(new QualifiedName2("style.background", "背景"));
	    list.add(new QualifiedName2("style.margin", "外边距"));
		list.add(new QualifiedName2("style.marginTop", "外边距-上"));
		list.add(new QualifiedName2("style.marginRight", "外边距-右"));
		list.add(new QualifiedName2("style.marginBottom", "外边距-下"));
		list.add(new QualifiedName2("style.marginLeft", "外边距-左"));
		list.add(new QualifiedName2("style.paddingTop", "内边距-上"));
		list.add(new QualifiedName2("style.paddingRight", "内边距-右"));
		list.add(new QualifiedName2("style.paddingBottom", "内边距-下"));
		list.add(new QualifiedName2("style.paddingLeft", "内边距-左"));
		list.add(new QualifiedName2("style.border", "边框"));
		list.add(new QualifiedName2("style.borderTop", "上边框"));
		list.add(new QualifiedName2("style.borderRight", "右边框"));
		list.add(new QualifiedName2("style.borderBottom", "下边框"));
		list.add(new QualifiedName2("style.borderLeft", "左边框"));
		list.add(new QualifiedName2("style.position", "定位方式"));
		list.add(new QualifiedName2("style.top", "距离顶部距离"));
		list.add(new QualifiedName2("style.right", "距离右边距离"));
		list.add(new QualifiedName2("style.bottom", "距离底部距离"));
		list.add(new QualifiedName2("style.left", "距离左边距离"));
		list.add(new QualifiedName2("style.boxSizing", "盒子大小模式"));
		list.add(new QualifiedName2("style.clear", "清除浮动"));
		list.add(new QualifiedName2("style.color", "文本色"));
		list.add(new QualifiedName2("style.display", "显示类型"));
		list.add(new QualifiedName2("style.fontSize", "字体大小"));
		list.add(new QualifiedName2("style.textAlign", "文本对齐方式"));
		list.add(new QualifiedName2("style.overflow", "超出部分显示模式"));
		list.add(new QualifiedName2("style.visibility", "可见性"));
		list.add(new QualifiedName2("style.zIndex", "元素层叠顺序"));
		return list;
	}

	// All EditText variants map to "EditText", row/column views to "Container"
	public static Element createElementFor(Document document, String tagName) {
		// Any tag containing "EditText" collapses to "EditText"; a null tag throws here.
		Element elem = document.createElement(tagName.contains("EditText") ? "EditText" : (tagName.equals("RowView") || tagName.equals("ColumnView")) ? "Container" : tagName);
		// Switches on the requested tag, not the created one, so variant-specific attributes still
		// apply.
		switch (tagName) {
			case "TextView":
				elem.setAttribute("text", "文字");
				elem.setInline(false);
				break;
			case "Button":
				elem.setAttribute("text", "按钮");
				elem.setInline(false);
				break;
			case "EditTextNumber":
				// After the tag collapses to "EditText", inputType is what tells the variants
				// apart.
				elem.setAttribute("inputType", "number");
				elem.setInline(false);
				break;
			case "EditTextHex":
				elem.setAttribute("inputType", "hex");
				elem.setInline(false);
				break;
			case "EditTextMultiline":
				elem.setAttribute("inputType", "multiline");
				elem.setInline(false);
				break;
			case "EditTextNormal":
				elem.setInline(false);
				break;
			case "Spinner":
				elem.setAttribute("width", "200px");
				elem.setInline(false);
				break;
			case "ImageView":
				elem.setAttribute("width", "64px");
				elem.setAttribute("height", "64px");
				elem.setInline(false);
				break;
			case "CheckBox":
				elem.setAttribute("text", "勾选");
				elem.setAttribute("checked", "false");
				elem.setInline(false);
				break;
			// Containers never get setInline(false), and tags not listed get no attributes at all.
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

	public int getIconId() {
		return getIconId(tagName);
	}
	
	public String getDisplayName() {
		return getDisplayName(tagName);
	}

}
