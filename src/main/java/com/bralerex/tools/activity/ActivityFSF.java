/*
 * Searches the ROM for free space using a start, end and offset entered by the user, and lists
 * each hit as an uppercase hex address that can be copied by tapping its row. The start button
 * always restarts from the offset field. The search button continues from the last hit when start
 * and end are unchanged since a restarted search, and otherwise restarts. Each search call adds at
 * most one result and then moves next past it, so the fields start, end, next, results and
 * hasSearched carry state between clicks.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.IntRange2;

import lib.util.ClipboardHelper;
import app.db.callback.OpenCloseAction;
import app.util.ToastUtil;

/**
 * 查找空位
 */
public class ActivityFSF extends RomBaseActivity {

	public NumberEditText startEdit, endEdit, offsetEdit;

	public ListView listView;

	public ArrayAdapter<String> adapter;

	/**
	 * These fields hold the active search settings; next is the position the following search
	 * resumes from.
	 */
	public int start = 0x00ff;
	public int end = 0x0300;
	public int next = 0;

	public final ArrayList<String> results = new ArrayList();

	public boolean hasSearched = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsz_layout);

		listView = (ListView) findViewById(R.id.fs_list_view);//ListView结果
		adapter = new ArrayAdapter<String>(this, R.layout.text_layout, results);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

		startEdit = (NumberEditText) findViewById(R.id.fs_start_offset);
		endEdit = (NumberEditText) findViewById(R.id.fs_end_offset);//结束地址
		offsetEdit = (NumberEditText) findViewById(R.id.fs_offset);//查找地址

		// Only the end and offset fields are bounded by the ROM size; start gets no range here.
		endEdit.setValueRange(IntRange2.of(0, rom.size()));
		offsetEdit.setValueRange(IntRange2.of(0, rom.size()));

		((Button) findViewById(R.id.fs_start_btn)).setOnClickListener(view -> onStartClick(view));
		((Button) findViewById(R.id.fs_search_btn)).setOnClickListener(view -> onSearchClick(view));

	}

	// 范围未变时从上次结果继续查找，否则重新开始
	private void onSearchClick(View view) {
		int s = startEdit.getIntValue();
		int e = endEdit.getIntValue();
		int o = offsetEdit.getIntValue();
		if (hasSearched && s == start && e == end) {
			// When continuing, the offset field is ignored and the stored next is used.
			search(false);
		} else {
			start = s;
			end = e;
			next = o;
			search(true);
		}
	}

	private void onStartClick(View view) {
		start = startEdit.getIntValue();
		end = endEdit.getIntValue();
		next = offsetEdit.getIntValue();
		search(true);
	}

	private void onItemClick(AdapterView parent, View view, int position, long id) {
		// The copied text is exactly the hex string shown in the row.
		String address = results.get(position);
		if (ClipboardHelper.copyToClipboard(address)) {
			ToastUtil.makeToast(this, "已复制" + address + "到剪贴板");
		}
	}

	public final void search(boolean clear) {
		if (clear) {
			results.clear();
			// The list shows the cleared results at once, so a miss leaves no old row to tap.
			adapter.notifyDataSetChanged();
			hasSearched = true;
		}
		// open stores the outcome here for close to read; it starts at -1.
		AtomicInteger result = new AtomicInteger(-1);
		run(new OpenCloseAction() {

			@Override
			public void open() {
				int i = -1;
				// Any exception from searchSecond is swallowed, leaving i at -1 so close reports
				// that no space was found.
				try {
					i = rom.searchSecond(end, next, start);
				} catch (Exception e) {
				}
				result.set(i);
			}

			@Override
			public void close() {
				int i = result.get();
				// Only positive values count as hits, so both 0 and -1 lead to the not-found
				// toast.
				if (i > 0) {
					results.add(Integer.toHexString(i).toUpperCase());
					// For example, a hit at 0x1000 with end 0x0300 makes the next search resume at
					// 0x1300.
					next = i + end;
					adapter.notifyDataSetChanged();
				} else {
					// The message adds the word for "next" only when continuing a previous search.
					String m = clear ? "" : "下一个";
					ToastUtil.makeToast(context, "无法找到" + m + "空位");
				}
			}
		});
	}
}
