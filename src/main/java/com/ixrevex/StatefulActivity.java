/*
 * Base activity that defers view setup and data loading to the first onStart, and saves a flag so
 * data is not prepared again after the activity is recreated from saved state. Subclasses override
 * initActivityViews and prepareActivityData; it also offers dp-to-pixel conversion and a toast
 * that replaces the previous one.
 */
package com.ixrevex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.widget.Toast;

public class StatefulActivity extends FragmentActivity {

	private boolean isInitialized = false;

	private boolean isPreparedData = false;

	private Toast toast;

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		if (savedInstanceState == null) {
			isInitialized = false;
		} else {
			// Restored here by hand because the framework calls onRestoreInstanceState only after
			// onStart, too late for kickoff to see isPreparedData.
			onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isPreparedData", isPreparedData);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isPreparedData = savedInstanceState.getBoolean("isPreparedData", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		kickoff();
	}

	private void kickoff() {

		// isInitialized is never saved, so views are built once per instance, and later onStart
		// calls after returning from the background skip both steps.
		if (!isInitialized) {

			initActivityViews();

			isInitialized = true;

			if (!isPreparedData) {

				prepareActivityData();

				isPreparedData = true;
			}
		}

	}

	protected void initActivityViews() {
		// by subclass
	}

	protected void prepareActivityData() {
		// by subclass
	}

	protected int applyDimension(float value) {
		// Treats value as dp: 48 becomes 96 px at density 2.0, truncated toward zero by the int
		// cast.
		return this.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value);
	}

	protected int applyDimension(int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, getResources()
				.getDisplayMetrics());
	}

	protected void showToast(int resId) {
		// Cancelling the previous toast keeps rapid calls from queueing a backlog of messages.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.show();

	}

	protected void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

}
