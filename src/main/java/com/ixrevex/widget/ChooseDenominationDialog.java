/*
 * A bottom-sheet dialog where the user picks a recharge amount for one payment method and hands it
 * to the host. The host context must implement ChooseDenomination, since the constructor casts it.
 * Callers set the method with setType before showing. Each amount button then reports that method
 * and its fixed amount back to the host. show() refreshes the night-mode cover from the read
 * settings just before the dialog appears.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.constant.ReadConstant;

public class ChooseDenominationDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Callback the host implements; method is the value last passed to setType and money is the
	 * whole-number amount fixed to the pressed button.
	 */
	public interface ChooseDenomination {
		/**
		 * @param method
		 * @param money
		 */
		void goToRecharge(int method, int money);
	}

	/**
	 * Payment method from setType. It stays 0 until set, and that 0 is what goes to goToRecharge
	 * if setType was never called.
	 */
	private int type;
	private TextView tvTitle;
	private View hintLayout;
	private TextView hintContent;
	private ChooseDenomination chooseDenomination;

	private RelativeLayout dnCover;
	private ReadSettingEntity settingEntity;
	public ChooseDenominationDialog(Context context) {
		super(context);
		initView(context);
	}

	public ChooseDenominationDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// The context must implement ChooseDenomination, otherwise this cast throws
		// ClassCastException while the dialog is being built.
		this.chooseDenomination = (ChooseDenomination) context;
		settingEntity=new ReadSettingEntity(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.order_recharge_denomination,
				null);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		hintLayout = view.findViewById(R.id.hintLayout);
		hintContent = (TextView) hintLayout.findViewById(R.id.hintContent);
		dnCover=(RelativeLayout)view.findViewById(R.id.dayNightCover);
		// All seven buttons share this dialog as their listener, and onClick tells them apart by
		// view id.
		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.money_365).setOnClickListener(this);
		view.findViewById(R.id.money_500).setOnClickListener(this);
		view.findViewById(R.id.money_30).setOnClickListener(this);
		view.findViewById(R.id.money_50).setOnClickListener(this);
		view.findViewById(R.id.money_100).setOnClickListener(this);
		view.findViewById(R.id.money_200).setOnClickListener(this);
		setContentView(view);
		setCancelable(true);
		// These attributes are changed on the window's own LayoutParams object before the first
		// show. The height is three quarters of the screen: a 1920-pixel-tall display gives
		// (int)(1920 * 0.75f) = 1440 pixels. The sheet is full width and pinned to the bottom
		// edge.
		setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.height = (int) (dm.heightPixels * 0.75f);
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	public void setType(int type) {
		this.type = type;
		// For a type matching neither constant, the title stays null and the TextView shows empty
		// text. The hint layout's visibility is left as it was.
		String title = null;
		if (type == ReadConstant.TYPE_ZHIFUBAO) {
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(getContext().getString(
					R.string.recharge_zhifubao_hint));
			title = this.getContext().getString(R.string.recharge_zhifubao);
		} else if (type == ReadConstant.TYPE_XIANZAIWEIXIN) {
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(getContext().getString(
					R.string.recharge_zhifubao_hint));
			title = this.getContext().getString(R.string.recharge_weixin);
		}
		tvTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			if (this.isShowing()) {
				this.dismiss();
			}
			break;
		case R.id.money_365:
			chooseDenomination.goToRecharge(type, 365);
			break;
		case R.id.money_30:
			chooseDenomination.goToRecharge(type, 30);
			break;
		case R.id.money_50:
			chooseDenomination.goToRecharge(type, 50);
			break;
		case R.id.money_100:
			chooseDenomination.goToRecharge(type, 100);
			break;
		case R.id.money_200:
			chooseDenomination.goToRecharge(type, 200);
			break;
		case R.id.money_500:
			chooseDenomination.goToRecharge(type, 500);
			break;
		default:
			break;
		}
	}
	
	public void show(){
		// The night setting is read on every show, so a change made while the dialog was hidden is
		// picked up the next time it opens.
		if(settingEntity.GetNightStatus()){
			dnCover.setVisibility(View.VISIBLE);
		}else {
			dnCover.setVisibility(View.GONE);
		}
		
		super.show();
	}
}
