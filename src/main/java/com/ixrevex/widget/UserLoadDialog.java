/*
 * Builds a cancelable loading dialog from the dialog_user_loading layout: the back key cancels it
 * but touches outside do not. The three-argument constructor also puts the given text into the
 * progress label, while the others keep the layout's own text.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixrevex.R;

/**
 * @description 点击网络加载时根据不同的操作显示不同的等待框
 * 
 *
 */

public class UserLoadDialog extends Dialog {

	public UserLoadDialog(Context context) {
		super(context);
		initView(context);
	}
	public UserLoadDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	/**
	 * 
	 * @param context
	 * @param theme
	 * @param showMessage 根据不同的操作，显示不同的加载文本
	 */
	public UserLoadDialog(Context context, int theme,String showMessage) {
		super(context, theme);
		initView(context,showMessage);
	}
 
	private void initView(Context context) {
		setContentView(R.layout.dialog_user_loading);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	private void initView(Context context,String showMessage) {
		setContentView(R.layout.dialog_user_loading);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		// findViewById finds the label only because setContentView has already inflated the layout
		// just before.
		TextView tv=(TextView)findViewById(R.id.progresstext);
		tv.setText(showMessage);
	}
 
 
}
