/*
 * Base fragment that inflates the layout given by setContentView, passes it to initViews, and on
 * start calls prepareData, or updateViews when data is still fresh. Data counts as stale once it
 * is older than refreshSpace or once refreshData has flagged it. The flags and the time of the
 * last preparation go into the instance Bundle and are read back, so a recreated fragment keeps
 * its refresh schedule. isExit is set in onDetach, and subclasses check it through isFinishing
 * before async callbacks update views.
 */
package com.ixrevex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrevex.comp.CFun;

import java.util.Date;

public abstract class StatefulFragment extends Fragment {
	private boolean isPreparedData = false;
	private boolean isInitViews = false;
	/**
	 * Set by refreshData so the next start or show reloads whatever the data's age.
	 */
	private boolean isRefreshData = false;
	private boolean isExit = false;
	private Toast toast;
	protected Date beforeRefreshDate = new Date();
	/**
	 * Reload threshold compared with CFun.GetMinite of now and beforeRefreshDate; it comes from
	 * setRefreshSpace and defaults to 60.
	 */
	private long refreshSpace;
	private final long DEFAULT_REFRESH_SPACE = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState == null) {
			isPreparedData = false;
			isRefreshData = false;
			refreshSpace = getRefreshSpace();
		} else {
			onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Repeats the onCreate logic because onCreateView can run more than once for one instance.
		if (savedInstanceState == null) {
			isPreparedData = false;
			isRefreshData = false;
			refreshSpace = getRefreshSpace();
		} else {
			onRestoreInstanceState(savedInstanceState);
		}
		View rootView=inflater.inflate(setContentView(), container, false);
		// A clickable root consumes touches so they do not pass through to views underneath.
		rootView.setClickable(true);
		initViews(rootView);
		isInitViews=true;
		return rootView;
	}

	protected void refreshData() {
		isRefreshData = true;
	}

	protected boolean isPreparedData() {
		return isPreparedData;
	}

	public boolean isInitViews() {
		return isInitViews;
	}

	protected long setRefreshSpace() {
		return DEFAULT_REFRESH_SPACE;
	}

	private long getRefreshSpace() {
		// A subclass that returns 0 gets the default instead of a zero threshold.
		return setRefreshSpace() == 0 ? DEFAULT_REFRESH_SPACE
				: setRefreshSpace();
	}

	/**
	 * 返回布局资源ID
	 */
	protected abstract int setContentView();

	protected void initViews(View rootView) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isPreparedData", isPreparedData);
		outState.putBoolean("isRefreshData", isRefreshData);
		outState.putBoolean("isInitViews", isInitViews);
		outState.putBoolean("isExit", isExit);
		outState.putLong("refreshSpace", refreshSpace);
		outState.putLong("beforeRefreshDate", beforeRefreshDate.getTime());
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		isPreparedData = savedInstanceState.getBoolean("isPreparedData", false);
		isInitViews = savedInstanceState.getBoolean("isInitViews", false);
		isRefreshData = savedInstanceState.getBoolean("isRefreshData", false);
		isExit = savedInstanceState.getBoolean("isExit", false);

		refreshSpace = savedInstanceState.getLong("refreshSpace",
				DEFAULT_REFRESH_SPACE);
		beforeRefreshDate = new Date(savedInstanceState.getLong(
				"beforeRefreshDate", new Date().getTime()));
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isInitViews && isPreparedData) {
			// When shown again, stale or flagged data reloads at once through prepareData, whereas
			// onStart defers to its second block.
			if (CFun.GetMinite(new Date(), beforeRefreshDate) > refreshSpace
					|| isRefreshData) {
				beforeRefreshDate = new Date();
				prepareData();
				isRefreshData = false;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stale or flagged data clears isPreparedData, so the block below calls prepareData
		// instead of updateViews.
		if (!isHidden() && isInitViews && isPreparedData) {
			if (CFun.GetMinite(new Date(), beforeRefreshDate) > refreshSpace
					|| isRefreshData) {
				beforeRefreshDate = new Date();
				isPreparedData = false;
			}
		}
		// Nothing runs before initViews; without saved state the first start always prepares,
		// because isPreparedData begins false.
		if (isInitViews) {
			if (isPreparedData)
				updateViews();
			else {
				beforeRefreshDate = new Date();
				prepareData();
				isPreparedData = true;
				isRefreshData = false;
			}
		}
	}

	protected void prepareData() {
	}

	protected void updateViews() {
	}

	/**
	 * True after onDetach or when no activity is attached.
	 */
	protected boolean isFinishing() {
		return isExit || getActivity() == null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		isExit = true;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected int applyDimension(float value) {
		return applyDimension(TypedValue.COMPLEX_UNIT_DIP, value);
	}

	protected int applyDimension(int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, getResources()
				.getDisplayMetrics());
	}

	protected void showToast(int resId) {
		// Cancelling the previous toast makes a new message replace it instead of queuing behind
		// it.
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void showToast(String text) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
