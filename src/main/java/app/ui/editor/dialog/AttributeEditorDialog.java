/*
 * Edits one layout tree node in a modal dialog. It lists the attributes that apply to the node,
 * lets the user pick a template or edit one attribute's value, and reports each choice through
 * four optional callback interfaces. showFor stores the node and marks it as a container when its
 * id matches SdkPaths.getMainViewName(2). updateWidgetType then rebuilds the attribute list with
 * buildAttributes and fills each item's current value, and the list mode is shown. The mode field
 * decides which of three panels is visible, and mode 2 fills up to four edit rows from the
 * selected attribute. Text typed into a row goes through one shared watcher into showSuggestions,
 * where the one-shot skipSuggestion flag suppresses the popup after programmatic text changes.
 */
package app.ui.editor.dialog;

import com.bralerex.tools.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.layout.tree.Element;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyStub;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.main.adapter.BitPlane;
import app.ui.adapter.PaletteAdapter;
import app.color.picker.WhereClause;
import app.cache.WidgetTemplate;
import app.cache.AttributeName;
import app.cache.ExtensionFragment;
import app.bundle.io.PluginBuilder;
import app.plugin.sdk.SdkPaths;
import app.mapeditor.tileselect.ItemPopupWindow;
import app.resources.colors.palette.ColorUtils.attributes.BaseListAdapter;
import app.ui.dialog.PresetListener;
import app.css.rule.CompletionItem;

/**
 * 属性编辑对话框
 * 属性以RecyclerView展示，点击属性后切换到模板列表或属性编辑视图
 */
public class AttributeEditorDialog extends Dialog {

	/**
	 * Used to build the adapters, layout managers, completion popup and palette, and to read the
	 * display width.
	 */
	public final Context context;

	// 小部件类型
	public String widgetType;
	/**
	 * Title shown in list mode, recomputed by updateWidgetType.
	 */
	public String tagLabel = "";
	/**
	 * Node being edited, set by showFor; updateWidgetType reads its tag name and attributes.
	 */
	public Element activity;
	/**
	 * When true, padding and background are read from the root view style of intervalLayout's
	 * manager instead of the node, and buildAttributes offers a much shorter list.
	 */
	public boolean colorSpinner = false;

	// 视图组件
	public TextView titleView;
	public RecyclerView attributeList;
	public RecyclerView templateList;
	public View emptyStateView;

	/**
	 * The four row arrays are parallel: index n in sideViews, sideLabels and statusLabel belongs
	 * to the same edit row, and index 0 is the only row used by single-value attributes.
	 */
	public View[] sideViews;
	public TextView[] sideLabels;
	public EditText[] statusLabel;
	/**
	 * Clickable view that opens the palette; setMode makes it visible only for text color and
	 * background.
	 */
	public View startIndexEdit;

	// 适配器
	public PaletteAdapter attributeAdapter;
	/**
	 * Backs the mode 1 list; a click reports the template's tag name through valueListener.
	 */
	public BitPlane templateAdapter;
	public ItemPopupWindow suggestionPopup;
	/**
	 * Built in initViews; applyPaletteColor writes a chosen color into row 0 as hex text.
	 */
	public WhereClause paletteView;
    /**
     * Last row that gained focus and the target of suggestions; hideSideRows resets it to null,
     * which makes showSuggestions do nothing until a row is focused again.
     */
    public EditText focusedEdit = null;
    /**
     * One-shot flag: set just before a programmatic setText so that the watcher's showSuggestions
     * call clears it and returns without touching the popup.
     */
    public boolean skipSuggestion = false;

	// 选中的属性位置
	public int selectedIndex;
	public int mode = 0; // 0-属性列表, 1-模板列表, 2-属性编辑

    /**
     * Each of these callbacks is optional; every call site checks for null, and a null callback
     * means that event is dropped.
     */
    public TextChangedDefaults attributeListener;
	public EmptyHolder valueListener;
    public MapInfo imagePtrCheck;
    public TileFormat fieldsListener;

    /**
     * Its manager supplies the root view style used for container padding and background.
     */
    public PluginBuilder intervalLayout;

    /**
     * The attribute adapter is created here rather than in onCreate so that initViews can attach
     * it; all other views are built in onCreate.
     */
    public AttributeEditorDialog(@NonNull Context context,PluginBuilder intervalLayout) {
		super(context, R.style.AttributeEditorDialog);
		this.context = context;
        this.intervalLayout = intervalLayout;
        attributeAdapter = new PaletteAdapter(context);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_attribute_editor);

		Window w = getWindow();
		if (w != null) {
			WindowManager.LayoutParams lp = w.getAttributes();
			// Dialog width is 90% of the display width, e.g. a 1080 px display gives 972.
			lp.width = (int) (DensityUtils.getDisplayWidth(context) * 0.9f);
			w.setAttributes(lp);
		}

		// Outside touches do not cancel; back and cancel first step from modes 1 and 2 back to the
		// list.
		setCanceledOnTouchOutside(false);

		// initViews must run first: setupListeners uses templateAdapter and startIndexEdit created
		// there, and updateWidgetType and setMode return early while attributeList is null.
		initViews();
		setupListeners();
		updateWidgetType();
		setMode(mode);
	}

	// region 对外接口

    public void setAttributeListener(TextChangedDefaults l) { attributeListener = l; }

    public void setValueListener(EmptyHolder l) {
		valueListener = l;
	}

    public void setDeleteListener(MapInfo l) {
		imagePtrCheck = l;
	}

    public void setFieldsListener(TileFormat l) {
		fieldsListener = l;
	}

    public boolean isContainer() {
        return colorSpinner;
    }

    /**
     * A null node is ignored and the dialog is not shown.
     */
    public void showFor(Element node) {
        if (node == null)
			return;

		activity = node;

		// 判断是否为容器
		colorSpinner = activity.id().equals(SdkPaths.getMainViewName(2));

		// On the first showFor the views do not exist yet, so this call and setMode return early;
		// the onCreate triggered by super.show() repeats both with the node already set.
		updateWidgetType();
		setMode(0); // 重置为属性列表
		super.show();
	}

	/**
	 * 根据当前节点确定小部件类型并重建属性列表
	 */
	public final void updateWidgetType() {
        // Guards calls made before onCreate has built the views.
        if (attributeList == null)
			return;

		boolean container = colorSpinner;
		String type;
		if (container) {
			type = "Container";
		} else {
			type = activity.getTagName();
		}
		widgetType = type;

		// EditText 按输入类型细分
		if ("EditText".equals(type)) {
			// Splits EditText by input type, e.g. "number" gives EditTextNumber; any unlisted
			// value gives EditTextNormal.
			String inputType = activity.getAttribute("inputType");
			switch (inputType) {
				case "multiline":
					widgetType = "EditTextMultiline";
					break;
				case "number":
					widgetType = "EditTextNumber";
					break;
				case "hex":
					widgetType = "EditTextHex";
					break;
				default:
					widgetType = "EditTextNormal";
					break;
			}
		}

		// Containers get a fixed label; every other type takes its display name from
		// WidgetTemplate.
		tagLabel = container ? "\u5bb9\u5668" : WidgetTemplate.getDisplayName(widgetType);
		// The item list is replaced, values are filled into the new items, and then the whole
		// range is redrawn.
		List<AttributeName> items = buildAttributes(widgetType, container);
		attributeAdapter.setItems(items);
		fillAllValues();
		attributeAdapter.notifyItemRangeChanged(0, attributeAdapter.getItemCount());
	}

	// endregion 对外接口

	// region UI构建

	@SuppressLint("SetTextI18n")
	public final void initViews() {
		// 标题栏
		titleView = findViewById(R.id.dialog_title);

		// 属性列表 RecyclerView
		attributeList = findViewById(R.id.ccsused_list);
		attributeList.setLayoutManager(new LinearLayoutManager(context));
		attributeList.setAdapter(attributeAdapter);

		// 模板列表 RecyclerView
		templateList = findViewById(R.id.template_list);
		templateList.setLayoutManager(new LinearLayoutManager(context));
        // templateAdapter exists only after this line, so setupListeners must run after initViews.
        templateAdapter = new BitPlane(context);
		templateList.setAdapter(templateAdapter);

		// 属性编辑视图
        emptyStateView = findViewById(R.id.attr_other);

		// 编辑行视图
        sideViews = new View[]{findViewById(R.id.attr_common0), findViewById(R.id.attr_common1), findViewById(R.id.attr_common2), findViewById(R.id.attr_common3)};
        sideLabels = new TextView[]{findViewById(R.id.tvTitle0), findViewById(R.id.tvTitle1), findViewById(R.id.tvTitle2), findViewById(R.id.tvTitle3)};
        statusLabel = new EditText[]{findViewById(R.id.etValue0), findViewById(R.id.etValue1), findViewById(R.id.etValue2), findViewById(R.id.etValue3)};
		startIndexEdit = findViewById(R.id.divider_edit);

		// 设置监听器
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int lengthAfter) {
                forwardTextChange(AttributeEditorDialog.this,s.toString());
            }
			@Override
			public void afterTextChanged(Editable s) {
			}

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
		};

		View.OnFocusChangeListener focusWatcher = (v, hasFocus) -> onFocusChanged(v,hasFocus);

        for (EditText e : statusLabel) {
			// An empty string tag lets showSuggestions cast the tag to String before setSideRow
			// assigns the attribute name.
			e.setTag("");
			e.addTextChangedListener(watcher);
			e.setOnFocusChangeListener(focusWatcher);
		}

		// 自动补全弹窗
        suggestionPopup = new ItemPopupWindow(context);
        suggestionPopup.setOnItemClickListener((adapter, position) ->
			onSuggestionPicked(adapter,position));

        // ColorView
        PresetListener  Listener = new PresetListener(this);
        // The palette gets hex input and alpha, its OK button color is set to the ARGB value
        // 0xFF2196F3, and Listener receives its events.
        WhereClause.ValueBinder useImageLocation = new WhereClause.ValueBinder(context);
        useImageLocation.setGbaMode(false);
        useImageLocation.setShowHexInput(true);
        useImageLocation.setHasAlpha(true);
        useImageLocation.setListener(Listener);
        paletteView = useImageLocation.build();
        paletteView.setOutputMode(1);
        paletteView.setOkTextColor(0xFF2196F3);

	}

	/**
	 * Wires list clicks to mode changes or callbacks, and the close, cancel, confirm and palette
	 * views to their handlers.
	 */
	public final void setupListeners() {
		attributeAdapter.setOnItemClickListener((item, position) -> onAttributeClick(item, position));
		templateAdapter.setOnItemClickListener((item, position) -> onTemplateSelected(item, position));
		findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v));
		findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));
		findViewById(R.id.btn_confirm).setOnClickListener(v -> onSaveClick(v));
		startIndexEdit.setOnClickListener(v -> onApplyClick(v));
	}

	// endregion UI构建

	// region 自动补全逻辑

	/**
	 * 根据文本更新自动补全候选
	 */
	public final void showSuggestions(String text) {
        // Consumes the flag set before programmatic text changes, so exactly one change is
        // ignored.
        if (skipSuggestion) {
            skipSuggestion = false;
			return;
		}

		EditText edit = focusedEdit;
		if (edit == null)
			return;

        // The tag holds the attribute name that setSideRow stored on this row, and it picks the
        // completion set.
        String name = (String) edit.getTag();
        List<CompletionItem> items = buildSuggestions(name,text);

        if (items.size() > 0) {
            suggestionPopup.setItems(items);
            if (!suggestionPopup.isShowing()) {
                // The popup is widened by offset on each side and shifted left by offset, e.g. a
                // 600 px row with offset 8 gives 616 px at x = -8; its size is set only when it
                // first appears.
                int w = focusedEdit.getMeasuredWidth() + ItemPopupWindow.offset * 2;
                suggestionPopup.setWidth(w);
                suggestionPopup.showAsDropDown(focusedEdit, -ItemPopupWindow.offset, 0);
			}
        } else {
			if (suggestionPopup.isShowing())
                suggestionPopup.dismiss();
        }
    }

	// endregion 自动补全逻辑

	// region 模式切换

	/**
	 * 切换到指定模式
	 * 
	 * @param newMode 0-属性列表, 1-模板列表, 2-属性编辑
	 */
	public final void setMode(int newMode) {
        if (attributeList == null) return;

        mode = newMode;

		// The popup is anchored to an edit row that the new mode may hide, so it is closed on
		// every switch.
		if (suggestionPopup.isShowing())
            suggestionPopup.dismiss();

		switch (mode) {
			case 0: // 属性列表
                attributeList.setVisibility(View.VISIBLE);
				templateList.setVisibility(View.GONE);
				emptyStateView.setVisibility(View.GONE);
				break;

			case 1: // 模板列表
                attributeList.setVisibility(View.GONE);
				templateList.setVisibility(View.VISIBLE);
				emptyStateView.setVisibility(View.GONE);
				break;

			case 2: { // 属性编辑
                attributeList.setVisibility(View.GONE);
				templateList.setVisibility(View.GONE);
				emptyStateView.setVisibility(View.VISIBLE);
				// All rows are hidden and focusedEdit is cleared first, so each case shows only
				// the rows it needs.
				hideSideRows();

				// selectedIndex must be a valid adapter position here; onAttributeClick sets it
				// before calling setMode(2).
				AttributeName item = attributeAdapter.getItem(selectedIndex);
				String name = item.getName();

				switch (name) {
					case "att_padding":
						// 内边距 - 显示4个编辑框
                        if (colorSpinner) {
                            // The container's padding comes from root style keys such as
                            // paddingTop; other nodes read the att_padding_* attributes.
                            ExtensionFragment prefs = intervalLayout.manager.getRootViewStyle();
                            setSideRow(0, "att_padding_top", prefs.getString("paddingTop", ""), true);
                            setSideRow(1, "att_padding_right", prefs.getString("paddingRight", ""), true);
                            setSideRow(2, "att_padding_bottom", prefs.getString("paddingBottom", ""), true);
                            setSideRow(3, "att_padding_left", prefs.getString("paddingLeft", ""), true);
                        } else {
                            setSideRow(0, "att_padding_top", readAttribute("att_padding_top"), true);
                            setSideRow(1, "att_padding_right", readAttribute("att_padding_right"), true);
                            setSideRow(2, "att_padding_bottom", readAttribute("att_padding_bottom"), true);
                            setSideRow(3, "att_padding_left", readAttribute("att_padding_left"), true);
                        }
						// Row 0's line settings are reset in every case because att_text leaves it
						// multi-line with at least three lines.
						statusLabel[0].setSingleLine(true);
						statusLabel[0].setMinLines(1);
						break;

					case "att_margin":
						// 外边距 - 显示4个编辑框
						setSideRow(0, "att_margin_top", readAttribute("att_margin_top"), true);
						setSideRow(1, "att_margin_right", readAttribute("att_margin_right"), true);
						setSideRow(2, "att_margin_bottom", readAttribute("att_margin_bottom"), true);
						setSideRow(3, "att_margin_left", readAttribute("att_margin_left"), true);
						statusLabel[0].setSingleLine(true);
						statusLabel[0].setMinLines(1);
						break;

					case "att_text":
						// 文本 - 多行编辑
						setSideRow(0, name, item.getExtra(), false);
						statusLabel[0].setSingleLine(false);
						statusLabel[0].setMinLines(3);
						break;

					case "att_text_color":
					case "att_background":
						// 颜色 - 显示取色按钮
						startIndexEdit.setVisibility(View.VISIBLE);
						setSideRow(0, name, item.getExtra(), false);
						statusLabel[0].setSingleLine(true);
						statusLabel[0].setMinLines(1);
						break;

					default:
						// Other attributes edit the cached value in row 0 without a label, since
						// the title already names the attribute.
						setSideRow(0, name, item.getExtra(), false);
						statusLabel[0].setSingleLine(true);
						statusLabel[0].setMinLines(1);
						break;
				}
			}
				break;
		}

		// The title follows the new mode.
		updateTitle();
	}

	/**
	 * 更新标题
	 */
	public final void updateTitle() {
		String title = "";
		// Modes 1 and 2 show the selected attribute's description; any other mode value leaves the
		// title empty.
		switch (mode) {
			case 0:
				title = tagLabel;
				break;
			case 1:
				AttributeName item = attributeAdapter.getItem(selectedIndex);
                title = item.lookupDescription();
				break;
			case 2:
				AttributeName item2 = attributeAdapter.getItem(selectedIndex);
                title = item2.lookupDescription();
				break;
		}
		titleView.setText(title);
	}

	/**
	 * 隐藏软键盘
	 */
	public final void hideKeyboard() {
        Window w = getWindow();
		if (w == null)
			return;
        // peekDecorView does not create the decor view, so nothing is done if it does not exist
        // yet.
        View v = w.peekDecorView();
        if (v == null) return;
		CoverSection.hideSoftInput(v);
	}

	// endregion 模式切换

	// region 属性
	/** 填充所有属性的当前值 */
	public final void fillAllValues() {
        // Overwrites each item's extra with the node's current value.
        attributeAdapter.forEachItem(item -> fillValue(item));
	}

	/**
	 * 填充指定属性的当前值
	 */
	private void fillValue(AttributeName item) {
		String name = item.getName();

		switch (name) {
			case "att_padding":
                if (colorSpinner) {
                    // If any side is set, empty sides become "auto" and the four are joined as top
                    // right bottom left, e.g. only paddingTop "4dp" gives "4dp auto auto auto"; if
                    // all four are empty the previous extra is kept.
                    ExtensionFragment prefs = intervalLayout.manager.getRootViewStyle();
                    String l = prefs.getString("paddingLeft", "");
                    String r = prefs.getString("paddingRight", "");
                    String t = prefs.getString("paddingTop", "");
                    String b = prefs.getString("paddingBottom", "");
                    int check = l.length() + r.length() + t.length() + b.length();
                    if (check > 0) {
                        t = t.length() > 0 ? t : "auto";
                        r = r.length() > 0 ? r : "auto";
                        b = b.length() > 0 ? b : "auto";
                        l = l.length() > 0 ? l : "auto";
                        item.setExtra(t + " " + r + " " + b + " " + l);
                    }
                    break;
                }
                // 非容器时按外边距方式从节点读取（继续执行下一分支）
			case "att_margin":
                String t = readAttribute(name + "_top");
                String r = readAttribute(name + "_right");
                String b = readAttribute(name + "_bottom");
                String l = readAttribute(name + "_left");
                int check = l.length() + r.length() + t.length() + b.length();
                if (check > 0) {
                    t = t.length() > 0 ? t : "auto";
                    r = r.length() > 0 ? r : "auto";
                    b = b.length() > 0 ? b : "auto";
                    l = l.length() > 0 ? l : "auto";
                    item.setExtra(t + " " + r + " " + b + " " + l);
                }
                break;
            case "att_background":
                // A container's background comes from the root style's "background" key.
                if (colorSpinner) {
                    item.setExtra(intervalLayout.manager.getRootViewStyle().getString("background",""));
                    break;
                }
                // 非容器时按普通属性读取（继续执行默认分支）
            default:
                item.setExtra(readAttribute(name));
                break;
        }
    }
    /**
     * 辅助方法：从节点读取XML属性
     */
    public final String readNodeAttribute(Element activity, String name) {
        // The name returned by AttributeName.nameOf is the one looked up on the node and compared
        // with "text".
        name = AttributeName.nameOf(name);
        String value = activity.getAttribute(name);
        // 特殊处理 text 属性，处理HTML换行
        if (name.equals("text")) {
            value = convertHtmlBreaks(value);
        }
        return value;
    }

    public final String readAttribute(String name) {
        return readNodeAttribute(activity,name);
    }

	/**
	 * 辅助方法：HTML换行转换
	 */
	public final String convertHtmlBreaks(String user) {
        // Turns tags like <br>, <br/> and <br /> and literal backslash-n pairs into newlines, e.g.
        // "a<br/>b\nc" written with a literal backslash becomes three lines.
        return user.replaceAll("<br[\\s/]*>", "\n").replace("\\n", "\n");
    }

    public final List<CompletionItem> buildSuggestions(String key, String value) {
        // The value is lowercased before the completion lookup, so matching ignores the user's
        // case.
        return BaseListAdapter.valueCompletions(AttributeName.nameOf(key),value.toLowerCase());
    }

	/**
	 * 辅助方法：显示并填充一行编辑框
	 */
	public final void setSideRow(int n, String name, String value, boolean isSide) {
        // Does nothing before onCreate has built the rows.
        if (sideViews == null)
			return;
        sideViews[n].setVisibility(View.VISIBLE);
        // 设置标题
        if (isSide) {
            // Only the four-sided padding and margin rows get labels.
            sideLabels[n].setText(AttributeName.labelOf(name));
        } else {
            sideLabels[n].setText("");
        }

        // 设置值
        statusLabel[n].setTag(name);
        // Set before setText so that the watcher ignores this change; the cursor is then moved to
        // the end.
        skipSuggestion = true;
        statusLabel[n].setText(value);
        statusLabel[n].setSelection(value.length());
    }

	public final void hideSideRows() {
        if (sideViews == null)
			return;
        for (View view : sideViews)
			view.setVisibility(View.GONE);
		// The palette view is hidden together with the rows; only color attributes show it again.
		startIndexEdit.setVisibility(View.GONE);
		focusedEdit = null;
	}

	private void applyPaletteColor(WhereClause paletteView, int color) {
        // Converts the ARGB int to hex RGBA text and writes it into row 0, the value row for
        // colors.
        String newText = EmptyStub.fromArgb(color).toHexRgba();
        statusLabel[0].setText(newText);
        statusLabel[0].setSelection(newText.length());
    }
	// endregion 属性

	// region 布局组件
    public static List<AttributeName> buildAttributes(String sep, boolean colorSpinner) {
        // The order of the checks is the list order, and TileSet holds only sep. For example, a
        // container gives add_inner, att_background and att_padding, while a non-container
        // EditTextMultiline gives 19 items ending in att_visibility, att_background, att_alpha,
        // att_padding and att_margin.
        List<AttributeName> items = new ArrayList<>();
        TileSet prefs = new TileSet(sep);

        if (!colorSpinner) {
            items.add(new AttributeName("lvl_parent", R.drawable.ic_parent));

            items.add(new AttributeName("add_before", R.drawable.ic_before));
            items.add(new AttributeName("add_after", R.drawable.ic_after));
        }

        if (colorSpinner || prefs.hasContainer()) {
            items.add(new AttributeName("add_inner", R.drawable.ic_inner));
        }

        if (!colorSpinner) {
            items.add(new AttributeName("del_delete", R.drawable.ic_delete));

            items.add(new AttributeName("att_width", R.drawable.ic_attr));
            items.add(new AttributeName("att_height", R.drawable.ic_attr));
            items.add(new AttributeName("att_id", R.drawable.ic_attr));
            items.add(new AttributeName("att_class", R.drawable.ic_attr));
            if (prefs.hasContainer()) {
                items.add(new AttributeName("att_orientation", R.drawable.ic_attr));
            }
        }

        if (prefs.hasEditText()) {
            items.add(new AttributeName("att_input_type", R.drawable.ic_attr));
        }

        if (prefs.hasTextView() || prefs.hasButton() || prefs.hasEditText() || prefs.hasCheckBox()) {
            items.add(new AttributeName("att_text", R.drawable.ic_attr));
        }
        if (prefs.hasEditText()) {
            items.add(new AttributeName("att_hint", R.drawable.ic_attr));
        }

        if (!prefs.hasContainer() && !prefs.hasImageView()) {
            items.add(new AttributeName("att_text_color", R.drawable.ic_attr));
            items.add(new AttributeName("att_text_size", R.drawable.ic_attr));
        }

        if (!colorSpinner) {
            if (prefs.hasContainer() || prefs.hasTextView() || prefs.hasButton()) {
                items.add(new AttributeName("att_gravity", R.drawable.ic_attr));
            }
        }

        if (prefs.isMultiline()) {
            items.add(new AttributeName("att_lines", R.drawable.ic_attr));
        }

        if (!colorSpinner) {
            items.add(new AttributeName("att_visibility", R.drawable.ic_attr));
        }
        if (prefs.hasCheckBox()) {
            items.add(new AttributeName("att_checked", R.drawable.ic_attr));
        }

        items.add(new AttributeName("att_background", R.drawable.ic_attr));

        if (!colorSpinner) {
            items.add(new AttributeName("att_alpha", R.drawable.ic_attr));
        }

        items.add(new AttributeName("att_padding", R.drawable.ic_attr));
        if (!colorSpinner) {
            items.add(new AttributeName("att_margin", R.drawable.ic_attr));
        }

        return items;
    }
	// endregion 布局组件

    // region 控件事件

    private void onAttributeClick(AttributeName item, int position) {
		// The prefix picks the mode: "add" opens templates and "att" opens the editor; other
		// prefixes leave the mode unchanged.
		selectedIndex = position;
        String name = item.getName();

        String type = item.getPrefix();
        switch (type) {
			case "add":
				// 切换到模板列表模式
				setMode(1);
				break;
			case "att":
				// 切换到属性编辑模式
				setMode(2);
				break;
		}

		// Delete fires its callback and closes the dialog; every other name, including add and att
		// items, goes to attributeListener.
		if ("del_delete".equals(name)) {
            if (imagePtrCheck != null)
                imagePtrCheck.onDelete();
            dismiss();
        } else if (attributeListener != null)
            attributeListener.onAttributeSelected(name);
    }

	/**
	 * 保存编辑的属性值
	 */
	private void onSaveClick(View v) {
		// All four rows are read whether visible or not, and fieldsListener gets the raw texts
		// before the item is updated.
		List<String> values = new ArrayList<>();
        for (EditText e : statusLabel)
			values.add(e.getText().toString());
        if (fieldsListener != null)
            fieldsListener.onFieldsChanged(values);

		AttributeName item = attributeAdapter.getItem(selectedIndex);

        String name = item.getName();
        switch (name) {
			case "att_padding":
			case "att_margin": {
				// Combined as in fillValue: empty sides become "auto", and if all four are empty
				// the extra is kept.
				String t = values.get(0);
				String r = values.get(1);
				String b = values.get(2);
				String l = values.get(3);
				int check = l.length() + r.length() + t.length() + b.length();
				if (check > 0) {
					t = t.length() > 0 ? t : "auto";
					r = r.length() > 0 ? r : "auto";
					b = b.length() > 0 ? b : "auto";
					l = l.length() > 0 ? l : "auto";
					item.setExtra(t + " " + r + " " + b + " " + l);
				}
				break;
			}
            default:
                item.setExtra(values.get(0));
                break;
        }

		// Only the edited row is redrawn before the dialog closes.
		attributeAdapter.notifyItemChanged(selectedIndex);

		if (suggestionPopup.isShowing())
            suggestionPopup.dismiss();
		hideKeyboard();
		dismiss();
	}

	/**
	 * 取消：隐藏键盘并返回
	 */
	private void onCancelClick(View v) {
		hideKeyboard();
		// Goes through onBackPressed, so cancel closes the popup or returns to the list before it
		// closes the dialog.
		onBackPressed();
	}

	private void onApplyClick(View v) {
		hideKeyboard();
		paletteView.show();
        // The palette is seeded with row 0's text parsed as a color.
        EmptyStub c = EmptyStub.parseColor(statusLabel[0].getText().toString());
        paletteView.setColor(c.toArgb());
    }

	/**
	 * 关闭对话框
	 */
	private void onCloseClick(View v) {
		if (suggestionPopup.isShowing())
            suggestionPopup.dismiss();
        dismiss();
	}

    private void clearSuggestions() {
        // Shows completions for an empty value.
        showSuggestions("");
    }

	private void onFocusChanged(View v, boolean hasFocus) {
		EditText none;
        if (hasFocus) {
            none = (EditText)v;
            // Compared before focusedEdit is updated, so only moving to a different, empty row
            // triggers the posted refresh; by the time it runs, focusedEdit already points at the
            // new row.
            if (none != focusedEdit
                    && none.getText().length() == 0)
                none.post(() -> clearSuggestions());
            focusedEdit = none;
        }
    }

	private void onSuggestionPicked(Object sender,int position) {
		String value = suggestionPopup.getItem(position).content;
        // Set before setText so the watcher does not reopen the popup for the picked value.
        skipSuggestion = true;
        focusedEdit.setText(value);
        focusedEdit.setSelection(value.length());
		suggestionPopup.dismiss();
	}

	/**
	 * Static bridge used by the text watcher created in initViews.
	 */
	public static void forwardTextChange(AttributeEditorDialog c, String text) {
        c.showSuggestions(text);
    }

    /**
     * Public entry point to applyPaletteColor.
     */
    public void setPaletteColor(WhereClause j, int color) {
        applyPaletteColor(j, color);
    }

    private void onTemplateSelected(WidgetTemplate item, int position) {
        // The picked template's tag name is reported and the dialog closes.
        if (valueListener != null)
            valueListener.onValueChanged(item.getTagName());
        dismiss();
    }

	@Override
	public void onBackPressed() {
		// Back first closes the popup, then returns from modes 1 or 2 to the list, and only in
		// list mode closes the dialog.
		if (suggestionPopup.isShowing()) {
            suggestionPopup.dismiss();
        } else if (mode == 1 || mode == 2) {
			// 从模板列表或属性编辑返回属性列表
			setMode(0);
		} else {
			super.onBackPressed();
		}
	}
	
	// endregion 控件事件
	
	public static class TileSet {
		/**
		 * Holds only the one tag passed to the constructor, so each check asks whether that tag
		 * equals a given name; hasEditText also accepts the four EditText subtypes.
		 */
		public Map<String, Boolean>  types;

		public TileSet(String tag) {
			types = new HashMap<>();
			types.put(tag, true);
		}

		public boolean hasButton() {
			return types.containsKey("Button");
		}

		public boolean hasCheckBox() {
			return types.containsKey("CheckBox");
		}

		public boolean hasContainer() {
			return types.containsKey("Container");
		}

		public boolean hasTextView() {
			return types.containsKey("TextView");
		}

		public boolean hasImageView() {
			return types.containsKey("ImageView");
		}

		public boolean hasEditText() {
			return types.containsKey("EditText")
					|| types.containsKey("EditTextNormal")
					|| types.containsKey("EditTextHex")
					|| types.containsKey("EditTextNumber")
					|| types.containsKey("EditTextMultiline");
		}

		public boolean isMultiline() {
			return types.containsKey("EditTextMultiline");
		}
	}

    /**
     * Receives the tag name of the picked template.
     */
    public interface EmptyHolder {
        void onValueChanged(String value);
    }
    /**
     * Receives the name of each clicked attribute other than delete.
     */
    public interface TextChangedDefaults {
        void onAttributeSelected(String key);
    }
    /**
     * Called when delete is clicked, just before the dialog closes.
     */
    public interface MapInfo {
        void onDelete();
    }
    /**
     * Receives the texts of all four rows on save.
     */
    public interface TileFormat {
        void onFieldsChanged(List<String> fields);
    }
}
