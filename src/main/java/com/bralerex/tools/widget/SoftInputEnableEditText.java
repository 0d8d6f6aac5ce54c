/*
 * EditText whose on-focus soft keyboard can be switched on or off by calling
 * TextView.setShowSoftInputOnFocus through reflection.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Method;

public class SoftInputEnableEditText extends AppCompatEditText {
	public SoftInputEnableEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public final void init(){
		
	}
	
	public void setSoftInputEnable(boolean enable){
		try {
			// Any failure, such as the method not being found, is caught and printed, and the
			// current setting stays unchanged.
			Method setShowSoftInputOnFocus = TextView.class.getMethod("setShowSoftInputOnFocus",
					boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(this, enable);
			setShowSoftInputOnFocus.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
