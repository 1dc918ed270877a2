/*
 * Month calendar that builds its views in code: a header with previous and next buttons around a
 * month label, a row of weekday names, and a 7-column date grid. One Calendar, pinned to the 1st
 * of the shown month, is shared by the buttons, refresh() and the adapter. The buttons move it by
 * a month and then call refresh(), and the adapter recomputes every cell from it. Clicking a real
 * date cell calls the registered OnDayClickListener with that cell's Day.
 */
package com.pridelia.mb.view.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 月历：上方可翻到上一月/下一月，下方是按星期排列的日期网格，点某一天回调OnDayClickListener
 */
public class ExtendedCalendarView extends LinearLayout {

	public interface OnDayClickListener {
		public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}

	/**
	 * The week starts on Sunday, matching the adapter's offset, which counts from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final Calendar cal = Calendar.getInstance();
	private TextView month;
	private GridView grid;
	private MonthAdapter adapter;
	private OnDayClickListener dayListener;

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Pinning to the 1st makes DAY_OF_WEEK give the weekday of the month's first day, and
		// adding months never overflows the day: from the 1st, a month later is always the 1st.
		cal.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("上月");
		month = new TextView(context);
		month.setGravity(Gravity.CENTER);
		month.setTextSize(18);
		Button next = new Button(context);
		next.setText("下月");
		header.addView(prev);
		// Width 0 with weight 1 gives the month label all space left between the two buttons.
		header.addView(month, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		addView(header);

		LinearLayout week = new LinearLayout(context);
		for (String w : WEEK) {
			TextView t = new TextView(context);
			t.setText(w);
			t.setGravity(Gravity.CENTER);
			week.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);

		grid = new GridView(context);
		grid.setNumColumns(7);
		adapter = new MonthAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Day day = adapter.getItem(position);
				// Leading blank cells have no Day and are skipped; a click before a listener is
				// set is ignored.
				if (day != null && dayListener != null) {
					dayListener.onDayClicked(parent, view, position, id, day);
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		prev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cal.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cal.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		// Fills the label and grid for the current month once the views exist.
		refresh();
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		this.dayListener = listener;
	}

	private void refresh() {
		// MONTH is 0-based, so a month index of 2 is shown as 3月.
		month.setText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月");
		adapter.notifyDataSetChanged();
	}

	/** 前面空出本月1日之前的星期格，之后是本月每一天 */
	private class MonthAdapter extends BaseAdapter {
		/**
		 * Number of blank cells before the 1st. For a month that starts on a Wednesday,
		 * DAY_OF_WEEK is 4 and SUNDAY is 1, so the offset is 3.
		 */
		private int offset() {
			return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		public int getCount() {
			// Blanks plus days, with no trailing padding: a 31-day month starting Wednesday gives
			// 3 + 31 = 34 cells.
			return offset() + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		public Day getItem(int position) {
			// With offset 3, position 3 gives d = 1 and position 0 gives d = -2, which becomes
			// null.
			int d = position - offset() + 1;
			return d < 1 ? null : new Day(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), d);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position) != null;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are always TextViews created below, so the cast holds.
			TextView t = (TextView) convertView;
			if (t == null) {
				t = new TextView(getContext());
				t.setGravity(Gravity.CENTER);
				// Padding is in raw pixels, not dp.
				t.setPadding(0, 24, 0, 24);
			}
			Day day = getItem(position);
			t.setText(day == null ? "" : String.valueOf(day.getDay()));
			// Today is read again for every cell, so the highlight follows the clock, while the
			// cell text follows the shown month.
			Calendar now = Calendar.getInstance();
			boolean today = day != null && day.getYear() == now.get(Calendar.YEAR)
					&& day.getMonth() == now.get(Calendar.MONTH) && day.getDay() == now.get(Calendar.DAY_OF_MONTH);
			t.setBackgroundColor(today ? Color.parseColor("#FFD966") : Color.TRANSPARENT);
			return t;
		}
	}
}
