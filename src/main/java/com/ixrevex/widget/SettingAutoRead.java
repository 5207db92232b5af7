/*
 * Popup with a seek bar for the automatic page-turn time and a text control that stops automatic
 * reading. Seek bar changes are saved to ReadSettingEntity, and the hosting ReadActivity is then
 * told through autoReadMenuCancel(false); the context must be a ReadActivity. showAtLocation sets
 * isChange to true before showing, and the listener saves settings only while it is true.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.Constant;
import com.ixrevex.entities.ReadSettingEntity;

public class SettingAutoRead extends PopupWindow {
	private TextView txtCancelAutoRead;
	private SeekBar autoSeekBar;
	private ReadSettingEntity settingEntity;
	/**
	 * Gate for the seek bar listener; while false, progress changes are ignored.
	 */
	private Boolean isChange = false;

	/***
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 */
	@SuppressLint("InflateParams")
	public SettingAutoRead(final Context context) {
		super(context);
		settingEntity = new ReadSettingEntity(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.booksetting_autoread, null);

		txtCancelAutoRead = (TextView) layout
				.findViewById(R.id.TextCancelAutoRead);
		txtCancelAutoRead.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((ReadActivity) context).stopAutoChange();
			}
		});

		int currentPlayTime = settingEntity.getAutoPlayTime();
		autoSeekBar = (SeekBar) layout.findViewById(R.id.autoReadSeekBar);
		// The bar runs from 0 to 10 and starts at the stored time.
		autoSeekBar.setMax(10);
		autoSeekBar.setProgress(currentPlayTime);

		autoSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isChange) {
					// Clamps the value to 1..10 before saving; e.g. a drag to 0 stores 1, while
					// the bar itself still shows 0.
					if (progress <= 0) {
						progress = 1;
					} else if (progress > 10) {
						progress = 10;
					}
					settingEntity.setAutoPlayTime(progress);
					((ReadActivity) context).autoReadMenuCancel(false);
				}
			}
		});
		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		this.setBackgroundDrawable(new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR));
	}

	/**
	 * Ends with isChange true, so drags made after the popup opens are saved.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		isChange = false;
		isChange = true;
		super.showAtLocation(parent, gravity, x, y);
	}
}
