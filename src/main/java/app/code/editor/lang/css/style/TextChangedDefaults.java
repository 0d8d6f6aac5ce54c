/*
 * Supplies CSS property data for an editor: a table of property names with Chinese display labels,
 * fixed keyword lists for enumerated properties, and length units. getCompletionItems uses the
 * property name to choose which keyword lists, unit suggestions and color suggestions apply. Each
 * add helper forwards to BaseListAdapter with the partial value the user typed, so the returned
 * list is filled in the order the helpers are called.
 */
package app.code.editor.lang.css.style;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.resources.colors.palette.ColorUtils.attributes.BaseListAdapter;
import app.css.rule.CompletionItem;

public class TextChangedDefaults
{
	
	/**
	 * Double-brace initialisation of a LinkedHashMap keeps insertion order, so iteration follows
	 * the groups below. Keys must be exact lowercase property names, because lookups call get
	 * without any normalisation.
	 */
	public static final LinkedHashMap<String, String> localizedNames = new LinkedHashMap<String, String>()
	{
		{
			//盒模型
			put("width", "宽");
			put("height", "高");

			//文字
			put("font-family", "字体名称");
			put("font-size", "字体大小");
			put("font-weight", "字体加粗");
			put("font-style", "字体样式");
			put("background", "背景");
			put("background-color", "背景颜色");
			put("background-image", "背景图片");
			put("background-repeat", "背景重复");
			put("color", "字体颜色");
			put("line-height", "行高");
			put("letter-spacing", "字符间距");
			put("text-align", "文本对齐方式");
			put("text-decoration", "字体修饰");
			put("text-indent", "文字缩进");
			put("text-shadow", "文字阴影");

			//边框
			put("border", "边框");
			put("border-width", "边框宽度");
			put("border-color", "边框颜色");
			put("border-style", "边框样式");
			put("border-radius", "边框圆角半径");

			put("border-top", "边框-上");
			put("border-right", "边框-右");
			put("border-bottom", "边框-下");
			put("border-left", "边框-左");

			//盒子模型属性
			put("box-sizing", "盒子大小");
			put("padding", "内边距");
			put("padding-top", "内边距-上");
			put("padding-right", "内边距-右");
			put("padding-bottom", "内边距-下");
			put("padding-left", "内边距-左");
			put("margin", "外边距");
			put("margin-top", "外边距-上");
			put("margin-right", "外边距-右");
			put("margin-bottom", "外边距-下");
			put("margin-left", "外边距-左");

			//定位属性
			put("position", "位置定位");
			put("left", "左定位");
			put("right", "右定位");
			put("top", "上定位");
			put("bottom", "下定位");

			//浮动属性
			put("float", "浮动");
			put("clear", "清除浮动");
			put("overflow", "内容溢出");

			//其他
			put("display", "展示类型");
			put("visibility", "显示");

			//弹性盒模型
			//flex
			put("flex-direction", "弹性盒子子元素位置");
			put("justify-content", "弹性盒子主轴对齐方式");
			put("align-items", "弹性盒子侧轴对齐方式");
			put("flex-wrap", "弹性盒子换行");
		}
	};

	/**
	 * Copied from the key set once at class load, in map order. It must stay declared after
	 * localizedNames: static fields initialise top to bottom, and an earlier position would read a
	 * null map. Later puts into the map do not show up here.
	 */
	public static final List<String> propertyKeys = new ArrayList<>(localizedNames.keySet());

	
	//文字 - 字体样式
	public static final String[] fontStyles = new String[]{
		"normal",//默认值，浏览器显示一个标准的字体样式。
		"italic",//浏览器会显示一个斜体的字体样式。
		"oblique",//浏览器会显示一个倾斜的字体样式。
	};

	//文本字体加粗
	public static final String[] fontWeights = new String[]{
		"normal",//默认值。定义标准的字体。
		"bold",//定义粗体字体。
		"bolder",//定义更粗的字体。
		"lighter",//定义更细的字体。
	};

	//可见性
	public static final String[] visibilityValues = new String[]{
		"visible",
		"hidden",
		"collapse",
	};
	
	//text - 背景重复模式选项
	public static final String[] activity = new String[]{
		"repeat",
		"repeat-x",
		"repeat-y",
		"no-repeat",
	};
	
	//文本对齐方式
	public static final String[] colorSpinner = new String[]{
		"left",
		"right",
		"center",
		"justify",
	};
	/**
	 * Keywords offered for the position property.
	 */
	public static final String[] positionValues = new String[]{
		"absolute",
		"fixed",
		"relative",
		"static",
		"sticky",
	};
	public static final String[] boxSizingValues = new String[]{
		"content-box",
		"border-box",
	};
	public static final String[] floatValues = new String[]{
		"left",
		"right",
		"none",
	};
	public static final String[] clearValues = new String[]{
		"left",
		"right",
		"both",
		"none",
	};
	
	public static final String[] overflowValues = new String[]{
		"visible",
		"hidden",
		"scroll",
		"auto",
	};
	/**
	 * Keywords offered for the display property, chosen by the "display" case below.
	 */
	public final static String[] imagePtrCheck = {
		"block",
		"none",
		"contents",
		"flex",
		"flow-root",
		"grid",
		"inline",
		"inline-block",
		"list-item",
		"run-in",
		"compact",
		"marker",
		"table",
		"inline-table",
		"table-row-group",
		"table-header-group",
		"table-footer-group",
		"table-row",
		"table-column-group",
		"table-column",
		"table-cell",
		"table-caption"
	};

	//弹性盒模型
	//flex
	public static final String[] flexDirectionValues = new String[]{
		"row",
		"row-reverse",
		"column",
		"column-reverse",
	};
	public static final String[] justifyContentValues = new String[]{
		"flex-start",
		"flex-end",
		"center",
		"space-between",
		"space-evenly",
		"space-around",
	};
	public static final String[] alignItemsValues = new String[]{
		"flex-start",
		"flex-end",
		"center",
		"stretch",
		"baseline",
	};
	public static final String[] flexWrapValues = new String[]{
		"nowrap",
		"wrap",
		"wrap-reverse",
	};

	//通用
	public static final String[] borderStyleValues = new String[]{
		"none",
		"hidden",
		"dotted",
		"dashed",
		"solid",
		"double",
		"groove",
		"ridge",
		"inset",
		"outset",
	};

	public static final String[] lineStyleValues = new String[]{
		"solid",
		"double",
		"dotted",
		"dashed",
		"wavy",
	};

	/**
	 * Units offered for every length-valued property through addLengthItems, including the border,
	 * background and text-shadow shorthands.
	 */
	public static final String[] unitValues = new String[]{
		"%",
		"ch",
		"cm",
		"em",
		"in",
		"mm",
		"pt",
		"px",
		"vh",
		"vw",
	};
	
	/**
	 * Looks up the label by raw, and when raw has no entry it returns the second argument, not
	 * raw. For example, ("width", "w") gives "宽", while ("z-index", "z-index") gives "z-index".
	 */
	public static String getLocalizedName(String raw, String key) {
		String localized = localizedNames.get(raw);
		return localized != null ? localized : key;
	}

	/**
	 * Returns a new list on each call. A null or empty key gives an empty list, and so does any
	 * name without a case here, such as font-family or background-image, even though those have
	 * labels. The value is the text typed so far and goes unchanged to every helper as its filter.
	 */
	public static List<CompletionItem> getCompletionItems(String key, String value) {
		List<CompletionItem> items = new ArrayList<>();

		if (TextUtils.isEmpty(key)) return items;

		// A String switch compares with equals, so case must match exactly; "Width" gets no
		// suggestions.
		switch (key) {
			case "width":
			case "height":
			case "text-indent":
			case "letter-spacing":
			case "top":
			case "left":
			case "right":
			case "bottom":
			case "line-height":
			case "font-size":
			case "margin":
			case "margin-top":
			case "margin-bottom":
			case "margin-left":
			case "margin-right":
			case "padding":
			case "padding-top":
			case "padding-right":
			case "padding-bottom":
			case "padding-left":
			case "border-width":
			case "border-radius": {
				addLengthItems(items, value);
				break;
			}

			case "border-top":
			case "border-right":
			case "border-bottom":
			case "border-left":
			// Shorthands combine several sources. For border and its sides, units come first, then
			// border-style keywords, then colors, and the items appear in that order.
			case "border": {
				addLengthItems(items, value);
				addEnumItems(borderStyleValues, items, value);
				addColorItems(items, value);
				break;
			}

			case "flex-direction": {
				addEnumItems(flexDirectionValues, items, value);
				break;
			}

			case "justify-content": {
				addEnumItems(justifyContentValues, items, value);
				break;
			}

			case "align-items": {
				addEnumItems(alignItemsValues, items, value);
				break;
			}

			case "flex-wrap": {
				addEnumItems(flexWrapValues, items, value);
				break;
			}

			case "border-color":
			case "color":
			case "background-color": {
				addColorItems(items, value);
				break;
			}

			case "border-style": {
				addEnumItems(borderStyleValues, items, value);
				break;
			}


			case "font-weight": {
				addEnumItems(fontWeights, items, value);
				break;
			}

			case "font-style": {
				addEnumItems(fontStyles, items, value);
				break;
			}

			case "text-align": {
				addEnumItems(colorSpinner, items, value);
				break;
			}
			case "text-decoration": {
				addEnumItems(lineStyleValues, items, value);
				addColorItems(items, value);
				break;
			}

			// text-decoration-style gets suggestions here but has no entry in localizedNames, so
			// getLocalizedName returns its fallback for it.
			case "text-decoration-style": {
				addEnumItems(lineStyleValues, items, value);
				break;
			}

			case "text-shadow": {
				addLengthItems(items, value);
				addColorItems(items, value);
				break;
			}

			case "position": {
				addEnumItems(positionValues, items, value);
				break;
			}

			case "box-sizing": {
				addEnumItems(boxSizingValues, items, value);
				break;
			}

			case "float": {
				addEnumItems(floatValues, items, value);
				break;
			}

			case "clear": {
				addEnumItems(clearValues, items, value);
				break;
			}

			case "overflow": {
				addEnumItems(overflowValues, items, value);
				break;
			}

			case "display": {
				addEnumItems(imagePtrCheck, items, value);
				break;
			}

			case "visibility": {
				addEnumItems(visibilityValues, items, value);
				break;
			}

			case "background-repeat": {
				addEnumItems(activity, items, value);
				break;
			}

			// background lists colors before units and repeat modes, unlike border, which puts
			// units first.
			case "background": {
				addColorItems(items, value);
				addLengthItems(items, value);
				addEnumItems(activity, items, value);
				break;
			}
		}

		return items;
	}

	/**
	 * Length suggestions always come from unitValues; the input is passed through so
	 * BaseListAdapter can match against it.
	 */
	public static void addLengthItems(List<CompletionItem> items, String input) {
		BaseListAdapter.addUnitItems(unitValues, items, input);
	}

	/**
	 * Keyword suggestions come from the given array, and every enumerated property passes the same
	 * fixed false flag to addMatchingItems.
	 */
	public static void addEnumItems(String[] values, List<CompletionItem> items, String input) {
		BaseListAdapter.addMatchingItems(values, items, input, false);
	}

	/**
	 * Takes only the target list and the input, with no value array from this class.
	 */
	public static void addColorItems(List<CompletionItem> items, String input) {
		BaseListAdapter.addTextItems(items, input);
	}
	
}
