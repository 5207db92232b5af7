/*
 * A bottom-anchored confirm/cancel dialog with a settable title and message. Both buttons forward
 * to one caller-supplied listener, which tells them apart by view id. Tapping outside does not
 * close it, but the back key does. In night mode, show() sizes a cover overlay to the panel's
 * height before displaying.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class CommonDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessages;
	private ReadSettingEntity settingEntity;
	private RelativeLayout dnCover;
	private RelativeLayout sharePanel;
	public CommonDialog(Context context, int theme,
			android.view.View.OnClickListener clickListener) {
		super(context, theme);
		initView(context, clickListener);
	}

	public CommonDialog(Context context,
			android.view.View.OnClickListener clickListener) {
		// When no theme is given, R.style.dialog is used.
		this(context, R.style.dialog, clickListener);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context,
			android.view.View.OnClickListener clickListener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_common, null);
		dnCover=(RelativeLayout)view.findViewById(R.id.dayNightCover);
		sharePanel=(RelativeLayout)view.findViewById(R.id.sharePanel);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvMessages = (TextView) view.findViewById(R.id.tvMessage);
		settingEntity=new ReadSettingEntity(context);
		// The dialog does not dismiss itself on either button; the shared listener has to do that.
		view.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	public void setMsgTitle(String message) {
		tvTitle.setText(message);
	}
	public void setMsgTitle(int resId) {
		tvTitle.setText(resId);
	}
	public void setMessages(String message) {
		tvMessages.setText(message);
	}
	public void setMessages(int resId) {
		tvMessages.setText(resId);
	}
	
	public void show(){
		if(settingEntity.GetNightStatus()){
			ViewGroup.LayoutParams p = dnCover.getLayoutParams();
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so the panel reports its
			// natural content height. Copying that height to the cover makes the overlay match the
			// panel instead of the whole window.
			sharePanel.measure(0, 0);
			p.height = sharePanel.getMeasuredHeight();
			dnCover.setLayoutParams(p);  
			dnCover.setVisibility(View.VISIBLE);
		}else {
			dnCover.setVisibility(View.GONE);
		}
		
		super.show();
	}
}
