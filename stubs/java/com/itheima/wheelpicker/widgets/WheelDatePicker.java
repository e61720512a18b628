// Stand-in for the wheelpicker library's WheelDatePicker: year, month (1-based) and day wheels, days fitted to the month.
package com.itheima.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {
	private static final int FIRST_YEAR = 1970, LAST_YEAR = 2100;
	private final WheelPicker[] wheels = new WheelPicker[3];
	private int year, month, day;

	public WheelDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 3; i++) {
			wheels[i] = new WheelPicker(context, null);
			wheels[i].setOnItemSelectedListener(this);
			addView(wheels[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		wheels[0].setData(range(FIRST_YEAR, LAST_YEAR));
		wheels[1].setData(range(1, 12));
		Calendar c = Calendar.getInstance();
		set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static List<Integer> range(int from, int to) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = from; i <= to; i++) {
			list.add(i);
		}
		return list;
	}

	private void set(int y, int m, int d) {
		year = Math.max(FIRST_YEAR, Math.min(y, LAST_YEAR));
		month = Math.max(1, Math.min(m, 12));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		day = Math.max(1, Math.min(d, max));
		wheels[2].setData(range(1, max));
		wheels[0].setSelectedItemPosition(year - FIRST_YEAR);
		wheels[1].setSelectedItemPosition(month - 1);
		wheels[2].setSelectedItemPosition(day - 1);
	}

	@Override
	public void onItemSelected(WheelPicker picker, Object data, int position) {
		int v = (Integer) data;
		set(picker == wheels[0] ? v : year, picker == wheels[1] ? v : month, picker == wheels[2] ? v : day);
	}

	public void setVisibleItemCount(int count) {
		for (WheelPicker w : wheels) {
			w.setVisibleItemCount(count);
		}
	}

	public void setAtmospheric(boolean atmospheric) {
		for (WheelPicker w : wheels) {
			w.setAtmospheric(atmospheric);
		}
	}

	public void setCyclic(boolean cyclic) {
		for (WheelPicker w : wheels) {
			w.setCyclic(cyclic);
		}
	}

	public void setIndicator(boolean indicator) {
		for (WheelPicker w : wheels) {
			w.setIndicator(indicator);
		}
	}

	public void setIndicatorColor(int color) {
		for (WheelPicker w : wheels) {
			w.setIndicatorColor(color);
		}
	}

	public void setSelectedItemTextColor(int color) {
		for (WheelPicker w : wheels) {
			w.setSelectedItemTextColor(color);
		}
	}

	public void setSelectedYear(int year) {
		set(year, month, day);
	}

	public void setSelectedMonth(int month) {
		set(year, month, day);
	}

	public void setSelectedDay(int day) {
		set(year, month, day);
	}

	public int getCurrentYear() {
		return year;
	}

	public int getCurrentMonth() {
		return month;
	}

	public int getCurrentDay() {
		return day;
	}
}
