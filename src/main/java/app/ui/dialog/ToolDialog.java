/*
 * A read-only reference dialog that lists expressions and data types in one scrolling list.
 * onCreate wraps header rows and two row groups in a SectionAdapter. SpiritInfoItem shows five
 * entries, each with a title, an expression, an explanation and a copy button. DataTypeItem shows
 * seven type names with descriptions. Each group passes its array length to PlaceholderItem as its
 * row count, then uses the bound position to index its parallel arrays.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseDialog2;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.ui.list.simple.PlaceholderItem;
import app.ui.list.simple.SimpleLineTextVm;
import app.util.ToastUtil;
import lib.util.ClipboardHelper;

public class ToolDialog extends BaseDialog2 {

	public RecyclerView recyclerView;

	public ToolDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载布局文件
		setContentView(R.layout.dialog_tool);
		// Only the close button dismisses the dialog; taps outside it do not.
		setCanceledOnTouchOutside(false);

		// 设置窗口大小
		setWidthRatio(0.9);
		setHeightRatio(0.8);

		// 找到控件
		View close = findViewById(R.id.tool_close);
		recyclerView = findViewById(R.id.rv_main);

		close.setOnClickListener(v -> onCloseClick(v));

		// 设置数据源
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// Sections are passed as header, info rows, header, type rows, header, and a trailing tip
		// layout.
		recyclerView.setAdapter(
				new SectionAdapter(
						new SimpleLineTextVm(R.layout.list_bar_text, "常用算式"),
						new SpiritInfoItem(),
						new SimpleLineTextVm(R.layout.list_bar_text, "API列表"),
						new DataTypeItem(),
						new SimpleLineTextVm(R.layout.list_bar_text, "额外内容"),
						new PlaceholderItem(R.layout.list_tip2)
				));
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	// 信息项
	public static class SpiritInfoItem extends PlaceholderItem {

		/**
		 * TITLES, ADDRESSES and DESCRIPTIONS are parallel: index n in each describes one row. The
		 * row count comes from TITLES.length, so the other two must be at least as long, or
		 * binding throws ArrayIndexOutOfBoundsException.
		 */
		public static final String[] TITLES = {
				"读取精灵种族名字",
				"读取技能名字",
				"读取特性名字",
				"读取道具名字",
				"读取道具介绍"
		};
		public static final String[] ADDRESSES = {
				"ptr(0x144)+11*n",
				"ptr(0x148)+13*n",
				"ptr(0x1c0)+13*n",
				"ptr(0x1c8)+0x2c*n",
				"ptr(ptr(0x1c8)+0x2c*n+0x14)"
		};
		public static final String[] DESCRIPTIONS = {
				"0x144是种族名字列表指针地址，11是名字长度，n是编号",
				"0x148是技能名字列表指针地址，13是名字长度，n是编号",
				"0x1c0是特性名字列表指针地址，13是名字长度，n是编号",
				"0x1c8是道具信息指针地址，0x2c是道具信息数据长度，n是编号",
				"0x1c8是道具信息指针地址，0x2c是道具信息数据长度，n是编号，0x14是道具介绍指针的偏移量"
		};
		public SpiritInfoItem() {
			// Declares five rows, one per entry in TITLES.
			super(R.layout.item_dialog_spirit_info, TITLES.length);
		}
		/**
		 * position indexes all three arrays and must stay within 0 to 4. positionInList is not
		 * used.
		 */
		@Override
		public void onPlaceholderBound(ViewHolder<Boolean> holder, int position, int positionInList) {
			// 找到控件
			TextView textItemTitle = holder.findViewById(R.id.item_title);
			TextView textItemAddress = holder.findViewById(R.id.item_address);
			TextView textItemDesc = holder.findViewById(R.id.item_desc);
			View topFilter = holder.findViewById(R.id.item_filter_btn_top);

			textItemTitle.setText(TITLES[position]);
			textItemAddress.setText(ADDRESSES[position]);
			textItemDesc.setText(DESCRIPTIONS[position]);
			// The listener is set again on every bind and captures this row's position, so a
			// recycled holder copies the current row's expression. A toast appears only when the
			// copy reports success.
			topFilter.setOnClickListener(v -> {
				if (ClipboardHelper.copyToClipboard(ADDRESSES[position])) {
					ToastUtil.showToast("已复制到剪贴板");
				}
			});
		}
	}

	// 数据类型
	public static class DataTypeItem extends PlaceholderItem {

		/**
		 * Parallel to DESCRIPTIONS: entry n names a type, and DESCRIPTIONS[n] explains it.
		 */
		public static final String[] TYPE_NAMES = {
				"u8",
				"u16",
				"ptr",
				"s8",
				"s16",
				"s32",
				"u32"
		};
		public static final String[] DESCRIPTIONS = {
				"读取无符号1字节数据",
				"读取无符号2字节数据",
				"读取指针数据",
				"读取有符号1字节数据",
				"读取有符号2字节数据",
				"读取有符号4字节数据",
				"读取无符号4字节数据"
		};
		public DataTypeItem() {
			// Declares seven rows, one per type name.
			super(R.layout.item_dialog_data_type, TYPE_NAMES.length);
		}
		/**
		 * position indexes both arrays, so it must range from 0 to 6.
		 */
		@Override
		public void onPlaceholderBound(ViewHolder<Boolean> holder, int position, int positionInList) {
			// 找到控件
			TextView textItemTitle = holder.findViewById(R.id.item_title);
			TextView textItemDesc = holder.findViewById(R.id.item_desc);

			textItemTitle.setText(TYPE_NAMES[position]);
			textItemDesc.setText(DESCRIPTIONS[position]);
		}
	}

}
