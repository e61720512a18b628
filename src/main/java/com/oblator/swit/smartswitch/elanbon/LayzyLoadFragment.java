/*
 * Fragment base class that delays lazyLoad until the view has been created and the fragment has
 * been marked visible to the user. onCreateView inflates getLayoutId, reads the "section_number"
 * argument, then calls setupSection and initViews before trying to load. setUserVisibleHint sets
 * the visibility flag and either tries to load or calls onFragmentInvisible. Loading runs again
 * each time both conditions hold, not only the first time. findViewById caches lookups by id under
 * the inflated root.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayzyLoadFragment extends Fragment {
	private View rootView;
	private SparseArray<View> viewCache;
	private int sectionNumber;
	private boolean userVisible = false;
	private boolean viewCreated = false;
	private boolean firstLoad = true;
	
	public abstract int setupSection(int sectionNumber);

	public abstract void initViews();

	public abstract int getLayoutId();

	public void onFragmentInvisible() {}

	public abstract void initData();

	public abstract void lazyLoad();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		viewCache = new SparseArray<View>();
		// getArguments() must not be null here; if the key is missing, Bundle.getInt returns 0.
		sectionNumber = getArguments().getInt("section_number");
		Log.d("LazyLoadFragment", "onCreateView:"+sectionNumber);
		setupSection(sectionNumber);
		initViews();
		// This is set after initViews, so a lazyLoad triggered from here always sees views that
		// have already been set up.
		viewCreated = true;
		loadIfReady();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			userVisible = true;
			loadIfReady();
			Log.d("LazyLoadFragment", "userVisible");
		} else {
			userVisible = false;
			onFragmentInvisible();
			Log.d("LazyLoadFragment", "userIVisible");
		}
	}

	// Loads only once the view exists and the fragment is visible
	private void loadIfReady() {
		if (userVisible && viewCreated) {
			lazyLoad();
			firstLoad = false;
		} else {
			return;
		}
	}

	/**
	 * Returns null before onCreateView has run. A found view is cached under its id, so repeated
	 * calls skip the tree search.
	 */
	protected <E extends View> E findViewById(int viewId) {
		if (rootView != null) {
			View view = viewCache.get(viewId);
			if (view == null) {
				view = rootView.findViewById(viewId);
				viewCache.put(viewId, view);
			}
			// The cast is unchecked, so a wrong expected type shows up as a ClassCastException
			// where the caller assigns the result.
			return (E) view;
		} else {
			return null;
		}
	}

}
