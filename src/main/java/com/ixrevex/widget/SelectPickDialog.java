/*
 * Bottom sheet offering two image sources. The hosting context must implement SelectPick and is
 * cast to it at construction. Each choice dismisses the dialog first and then calls camera or
 * selectPick on the host.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.ixrevex.R;

public class SelectPickDialog extends Dialog implements View.OnClickListener {
	private SelectPick selectPick;

	public interface SelectPick {
		public void camera();

		public void selectPick();
	};

	public SelectPickDialog(Context context) {
		super(context);
		initView(context);
	}

	public SelectPickDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		selectPick = (SelectPick) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_select_pick, null);
		v.findViewById(R.id.tvPick).setOnClickListener(this);
		v.findViewById(R.id.tvCamera).setOnClickListener(this);
		setContentView(v);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		// Height wraps the two options instead of taking a share of the screen; the sheet is full
		// width at the bottom.
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCamera:
			// The dialog is dismissed before the callback, so it is already closing when the host
			// acts on the choice.
			this.dismiss();
			selectPick.camera();
			break;
		case R.id.tvPick:
			this.dismiss();
			selectPick.selectPick();
			break;
		}
	}
}
