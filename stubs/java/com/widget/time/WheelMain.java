// Stand-in for the wheel date picker widget's com.widget.time.WheelMain (outside UI code no registry
// serves): fills the given view with year, month and day pickers (android.widget.NumberPicker) and
// reads the picked date back as "yyyy-MM-dd".
package com.widget.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class WheelMain {
	/** Screen height, kept for sizing; the pickers size themselves. */
	public int screenheight;

	private final View view;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;

	/** type: the caller's picker mode; 1, the only one it uses, picks a date. */
	public WheelMain(View view, int type) {
		this.view = view;
	}

	/** month is 0-based as in Calendar; hour and minute are not picked. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		LinearLayout row = new LinearLayout(view.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		yearPicker = picker(row, 1900, 2100, year);
		monthPicker = picker(row, 1, 12, month + 1);
		dayPicker = picker(row, 1, 31, day);
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		yearPicker.setOnValueChangedListener(fitDays);
		monthPicker.setOnValueChangedListener(fitDays);
		fitDays();
		((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
	}

	private NumberPicker picker(LinearLayout row, int min, int max, int value) {
		NumberPicker p = new NumberPicker(row.getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
		row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
