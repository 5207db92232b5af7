/*
 * Bottom-anchored dialog showing a chapter or whole-book price with the user's balance, plus two
 * payment buttons. Tapping one passes a ReadConstant payment type to the hosting context through
 * RechargeWay; the dialog itself makes no payment. setBookInfo fills the text before show, and
 * show applies the saved night overlay each time it opens.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.constant.ReadConstant;

public class RechargeWayDialog extends Dialog implements View.OnClickListener {
	private TextView tvName;
	private TextView tvWordNum;
	private TextView tvPrice;
	private TextView tvBalance;
	private RechargeWay rechargeWay;
	private RelativeLayout dnCover;
	private ReadSettingEntity settingEntity;

	/**
	 * Implemented by the context passed to either constructor; initView casts the context to it,
	 * so any other context throws ClassCastException.
	 */
	public interface RechargeWay {
		public void showChooseDenomination(int type);
	};

	public RechargeWayDialog(Context context) {
		super(context);
		initView(context);
	}

	public RechargeWayDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		settingEntity = new ReadSettingEntity(context);
		// The cast sits in initView, so both constructors require a RechargeWay context.
		rechargeWay = (RechargeWay) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.order_recharge_type, null);
		tvName = (TextView) v.findViewById(R.id.name);
		tvWordNum = (TextView) v.findViewById(R.id.wordNum);
		tvPrice = (TextView) v.findViewById(R.id.price);
		tvBalance = (TextView) v.findViewById(R.id.balance);
		v.findViewById(R.id.close).setOnClickListener(this);
		RadioButton rbZhiFuBao = (RadioButton) v.findViewById(R.id.rbZhiFuBao);
		rbZhiFuBao
				.setText(Html.fromHtml(context
						.getString(R.string.recharge_zhifubao_txt)));
		rbZhiFuBao.setOnClickListener(this);
		RadioButton rbXianZaiWeiXin = (RadioButton) v.findViewById(R.id.rbXianZaiWeiXin);
		rbXianZaiWeiXin
		.setText(Html.fromHtml(context
				.getString(R.string.recharge_weixin_txt)));
		rbXianZaiWeiXin.setOnClickListener(this);
		dnCover = (RelativeLayout) v.findViewById(R.id.dayNightCover);
		setContentView(v);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		// Full width, 75% of the screen height and anchored at the bottom; e.g. a screen 1280
		// pixels tall gives a window 960 pixels high.
		params.height = (int) (dm.heightPixels * 0.75F);
		params.width = LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	/**
	 * A bookingClass of 1 picks the whole-book string resources and hides the word count; any
	 * other value uses the per-chapter strings and shows it. In both cases balance and token are
	 * formatted into one string.
	 */
	public void setBookInfo(String name, int wordNum, int price, int balance,int token,int bookingClass) {
        if(bookingClass==1){//全本
    		tvName.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.whole_b_name, name)));
    		tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.whole_b_word_num, wordNum)));
    		tvPrice.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.whole_b_price, price)));
    		tvBalance.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.whole_b_balance, balance, token)));
    		tvWordNum.setVisibility(View.GONE);
        }else{
        	tvName.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.b_name, name)));
    		tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.b_word_num, wordNum)));
    		tvPrice.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.b_price, price)));
    		tvBalance.setText(Html.fromHtml(getContext().getResources().getString(
    				R.string.b_balance, balance, token)));
    		tvWordNum.setVisibility(View.VISIBLE);
        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			if (isShowing()) {
				dismiss();
			}
			break;
		// The payment buttons do not dismiss the dialog; closing is left to the close control or
		// the host.
		case R.id.rbZhiFuBao:
			rechargeWay.showChooseDenomination(ReadConstant.TYPE_ZHIFUBAO);
			break;
		case R.id.rbXianZaiWeiXin:
			rechargeWay.showChooseDenomination(ReadConstant.TYPE_XIANZAIWEIXIN);
			break;
		}
	}

	/**
	 * Night status is read on every show, so a change to the reading settings between showings
	 * takes effect.
	 */
	public void show() {
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		super.show();
	}
}
