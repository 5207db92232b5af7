/*
 * Popup with one seek bar that sets the reading brightness. The bar starts at the value stored in
 * the given ReadSettingEntity. On each change it writes the new value back there and passes it to
 * the hosting ReadActivity, which the context must be.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.Constant;
import com.ixrevex.entities.ReadSettingEntity;

public class SettingBrightness extends PopupWindow {
	private SeekBar brightnesssSeekBar;

	/***
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 */
	@SuppressLint("InflateParams")
	public SettingBrightness(final Context context, final ReadSettingEntity setting) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater
				.inflate(R.layout.booksetting_changebrightness, null);
		brightnesssSeekBar = (SeekBar) layout
				.findViewById(R.id.brightnesssSeekBar);
		// Range 0 to 255; the bar value is passed on unchanged as the brightness.
		brightnesssSeekBar.setMax(255);
		brightnesssSeekBar.setProgress(setting.getBrightness());

		brightnesssSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// fromUser is not checked, so every step of a drag is stored and applied.
						// The initial setProgress runs before the listener is attached and so does
						// not trigger it.
						setting.setBrightness(progress);
						((ReadActivity) context).setBrightness(progress);
					}
				});
		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		this.setBackgroundDrawable(new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR));
	}
}
