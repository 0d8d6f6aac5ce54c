/*
 * A stepper widget: an inflated layout holds a value text and two buttons that raise or lower an
 * integer. The value moves by one inside min and max, or, once a list is set through setValues,
 * moves along that list by index. Each real change updates the text, then notifies the value
 * listener and then the button listener. With long touch enabled, holding a button starts a
 * self-reposting runnable on a shared handler until release or cancel; otherwise a single step
 * happens on release.
 */
package com.bralerex.tools.diy_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import app.cache.codec.gba.color.GbaColor;

public class BtnTextView extends LinearLayout {

	public interface OnBtnClickListener {
		void onIncrease();
		void onDecrease();
	}

	public TextView valueText;

	/**
	 * In list mode this mirrors values.get(index); otherwise it is a plain counter bounded by min
	 * and max.
	 */
	public int value=0;
	public int index=0;
	public List<Integer> values=null;
	public int max=Integer.MAX_VALUE;
	public int min=Integer.MIN_VALUE;

	public NumberEditText.IntValueListener valueChangedListener;
	public OnBtnClickListener btnClickListener=null;
	/**
	 * True only while increase or decrease runs, so the value listener receives true for button
	 * steps and false from setValue.
	 */
	public boolean repeating = false;

	public boolean longTouchEnabled=false;
	public TextView increaseButton;
	public Handler handler = new android.os.Handler();

	public final void increase(){
		boolean grown;
		repeating = true;
		// Stops at the last element: with values [10, 20, 30] and index 2, nothing changes and no
		// listener fires.
		if (values != null) {
			if (index < values.size() - 1) {
				value = values.get(++index);
				grown = true;
			} else {
				grown = false;
			}
		} else {
			// Checked before the change, so with max 5 a value of 5 stays 5, and a value already
			// above max is never raised.
			if (value < max) {
				value++;
				grown = true;
			} else {
				grown = false;
			}
		}
		if (grown) {
			valueText.setText(String.valueOf(value));
			if (valueChangedListener != null) {
				valueChangedListener.onValueChanged(value, repeating);
			}
			if (btnClickListener != null) {
				btnClickListener.onIncrease();
			}
		}
		repeating = false;
	}

	public Runnable increaseRunnable;
	public TextView decreaseButton;

	public BtnTextView(Context context) {
		super(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	public BtnTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);// 导入布局
		View rlt = inflater.inflate(R.layout.btntext_view, this, true); // 给当前View添加布局
		valueText=rlt.findViewById(R.id.tv_inputSubEdit);

		increaseRunnable = new Runnable() {
			@Override public void run() {
				increase();
				// Reposting from inside run keeps stepping every 100 ms until the handler's
				// callbacks are cleared.
				handler.postDelayed(this, 100);
			}
		};
		increaseButton = findViewById(R.id.tv_inputSubE1);
		increaseButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (longTouchEnabled) {
							// The 5 ms delay starts the repeat loop almost at once, and the
							// runnable takes the first step.
							handler.postDelayed(increaseRunnable, 5);
						}
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						if (longTouchEnabled) {
							handler.removeCallbacksAndMessages(null);
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (longTouchEnabled) {
							// Clears every pending callback on the handler, which both buttons
							// share, and so ends either repeat loop.
							handler.removeCallbacksAndMessages(null);
						} else {
							increase();
						}
						break;
					}
				}
				return true;
			}
		});
		decreaseRunnable = new Runnable() {
			@Override public void run() {
				decrease();
				handler.postDelayed(this, 100);
			}
		};
		decreaseButton = findViewById(R.id.tv_inputSubE2);
		decreaseButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (longTouchEnabled) {
							handler.postDelayed(decreaseRunnable, 5);
						}
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						if (longTouchEnabled) {
							handler.removeCallbacksAndMessages(null);
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (longTouchEnabled) {
							handler.removeCallbacksAndMessages(null);
						} else {
							decrease();
						}
						break;
					}
				}
				return true;
			}
		});

	}

	public final void decrease(){
		boolean shrink;
		repeating = true;
		if(values!=null) {
			// Mirrors increase: in list mode the first element is the floor, and in counter mode
			// min is.
			if(index>0) {
				value = values.get(--index);
				shrink = true;
			} else {
				shrink = false;
			}
		} else {
			if(value>min) {
				value--;
				shrink = true;
			} else {
				shrink = false;
			}
		}
		if (shrink) {
			valueText.setText(String.valueOf(value));
			if (valueChangedListener != null) {
				valueChangedListener.onValueChanged(value, repeating);
			}
			if (btnClickListener != null) {
				btnClickListener.onDecrease();
			}
		}
		repeating = false;
	}

	public Runnable decreaseRunnable ;

	public int getMax() {
		return max;
	}

	public int getValue() {
		return value;
	}

	@Override
	public void setEnabled(boolean enable) {
		// Only the two buttons change: each gets its enabled state and a text color from GbaColor,
		// with 35 per component when enabled and 153 when disabled.
		if (enable) {
			increaseButton.setTextColor(new GbaColor(35, 35, 35).getValue());
			increaseButton.setEnabled(true);
			decreaseButton.setTextColor(new GbaColor(35, 35, 35).getValue());
			decreaseButton.setEnabled(true);
		} else {
			increaseButton.setTextColor(new GbaColor(153, 153, 153).getValue());
			increaseButton.setEnabled(false);
			decreaseButton.setTextColor(new GbaColor(153, 153, 153).getValue());
			decreaseButton.setEnabled(false);
		}
	}

	/**
	 * Requires values to be set and index to be in range; updates the text but notifies no
	 * listener.
	 */
	public void setIndex(int index){
		this.index=index;
		value=values.get(index);
		valueText.setText(String.valueOf(value));
	}

	public void setLongTouchEnable(boolean enable){
		longTouchEnabled=enable;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setOnBtnClickListener(OnBtnClickListener listener){
		btnClickListener=listener;
	}
	public void setOnValueChangedListener(NumberEditText.IntValueListener listener) {
		valueChangedListener = listener;
	}

	public void setValue(int value) {
		setValue(value, true);
	}

	/**
	 * Does not reset index or value; the shown value follows the list only after setIndex or a
	 * step.
	 */
	public void setValues(List<Integer> values) {
		this.values = values;
	}

	public void setValue(int value, boolean fireChangedEvent) {
		// Equal values are skipped, so no event fires; min and max are not checked, and the
		// listener gets false as its second argument.
		if (this.value != value) {
			this.value = value;
			valueText.setText(String.valueOf(this.value));
			if (fireChangedEvent && valueChangedListener!=null) {
				valueChangedListener.onValueChanged(value, false);
			}
		}
	}
}
