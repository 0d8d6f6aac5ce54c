/*
 * Panel that lists label/value lines. The add methods store entries keyed by label, and a repeated
 * label replaces its value while keeping its first position. refresh then renders them in
 * insertion order. Chain reset(), the adds and refresh() to rebuild the text.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util.HexFormat;

public class RomOffsetInfoView extends LinearLayout {

	public LinkedHashMap<String,String> entries = new LinkedHashMap<>();
	public TextView infoView;

	public RomOffsetInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View root = LayoutInflater.from(context).inflate(2131427589,null,false);
		ViewGroup vg =  (ViewGroup)root;
		// The text target is the second child of the inflated layout root.
		infoView = (TextView)vg.getChildAt(1);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		addView(vg,lp);
	}

	private void applyText(StringBuilder traceInfo){
		infoView.setText(traceInfo.toString());
	}

	/**
	 * Each line is the key followed directly by its value, so the value strings carry their own
	 * separator. Lines are joined by '\n' with no trailing newline.
	 */
	public void refresh() {
		StringBuilder traceInfo = new StringBuilder();
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			if (traceInfo.length() != 0) {
				traceInfo.append('\n');
			}
			traceInfo.append(entry.getKey()).append(entry.getValue());
		}
		// The text is applied through post, so it appears on a later pass of the view's message
		// queue, not synchronously.
		post(() -> applyText(traceInfo));
	}

	public RomOffsetInfoView reset() {
		entries.clear();
		return this;
	}

	public RomOffsetInfoView addOffset(String offsetType, int offset) {
		entries.put(offsetType, "："+ "0x" + HexFormat.toHexUpper(offset));
		return this;
	}

	public RomOffsetInfoView addAddress(String offsetType, int address) {
		// The address is zero-padded to six hex digits after the label and "0x".
		entries.put(offsetType, "地址："  + "0x" + HexFormat.toPaddedHex(address, 6));
		return this;
	}

	public RomOffsetInfoView addValue(String offsetType, int address) {
		entries.put(offsetType, "："+address);
		return this;
	}

}
