/*
 * A pager adapter over a list of ready-made views: it adds a position's view when the pager asks
 * for it and removes it on destroy. The view itself serves as the page's key object.
 */
package com.oblator.irswitch;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class IrPageAdapter extends PagerAdapter {

	List<View> views;
	
	public int getCount() {
		return views.size();
	}

	public void destroyItem(View v, int arg1, Object arg2) {
		((ViewPager) v).removeView(views.get(arg1));
	}

	public Object instantiateItem(View v, int position) {
		((ViewPager) v).addView(views.get(position), 0);
		return views.get(position);
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
