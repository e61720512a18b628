/*
 * Serves pages straight from a fragment list that the caller keeps and changes. Each page's id and
 * position are derived from the fragment object itself, so removals can be reflected.
 */
package com.oblator.irswitch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class IrPageFragmentAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments;

	public IrPageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	public int getCount() {
		return fragments.size();
	}

	/**
	 * Ids come from the fragment's hash rather than its index. After a removal, pages that shift
	 * position are not matched to another page's stored fragment.
	 */
	public long getItemId(int position) {
		return fragments.get(position).hashCode();
	}

	/**
	 * A fragment no longer in the list returns POSITION_NONE, which makes the pager destroy it on
	 * notifyDataSetChanged.
	 */
	public int getItemPosition(Object object) {
		int i = fragments.indexOf(object);
		return i < 0 ? POSITION_NONE : i;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
