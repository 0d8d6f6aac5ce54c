/*
 * Text view that, each time it is attached, shows the display name of the data source from its
 * RomBaseActivity host.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.RomBaseActivity;

public class RomNameTextView extends MonospaceTextView {
	public RomNameTextView(@NonNull Context context) {
		super(context);
	}
	
	public RomNameTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RomNameTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	//在attach时重设
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context c = getContext();
		// Under any other host the text is left as it was.
		if(c instanceof RomBaseActivity){
			setText(((RomBaseActivity)c).getDataSource().getDisplayName());
		}
	}
}
