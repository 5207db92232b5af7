/*
 * A centred privacy-consent dialog whose text contains two tappable links. Each link opens
 * browserActivity with a showinfo extra that picks which document to display. Two buttons forward
 * to a caller-supplied listener. In night mode, show() sizes a cover overlay to the panel's height
 * plus a fixed margin.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.browserActivity;
import com.ixrevex.entities.ReadSettingEntity;

public class Dialog_Agreement extends Dialog {
	private ReadSettingEntity settingEntity; 
	private TextView tAgreement;
	private Button btnOk;
	private Button btnNext;
	RelativeLayout dnCover;
	RelativeLayout sharePanel;
	public Dialog_Agreement(Context context,  android.view.View.OnClickListener clickListener) {
		super(context, R.style.dialog);
		settingEntity =new ReadSettingEntity(context);
		initView(context,clickListener);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context,  android.view.View.OnClickListener clickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_agreement, null);
		dnCover=(RelativeLayout)view.findViewById(R.id.dayNightCover);
		sharePanel=(RelativeLayout)view.findViewById(R.id.sharePanel);
		btnNext =(Button)view.findViewById(R.id.btnNext);
		btnOk=(Button)view.findViewById(R.id.btnOk);
		tAgreement = (TextView) view.findViewById(R.id.txtAgreement);
		// The movement method is required for the ClickableSpans in this text to react to taps.
		tAgreement.setText(getClickableSpan(context));
		tAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		btnOk.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
	}

	/**
	 * The span offsets are character indices into this exact sentence. 44 to 50 covers the first
	 * bracketed title, brackets included, and 51 to 57 covers the second. Any edit to the text
	 * shifts them, so they must be recounted.
	 */
	private SpannableString getClickableSpan(final Context context) {
		// 创建一个 SpannableString对象
		final SpannableString sp = new SpannableString("我们非常重视您的隐私保护和个人信息保护。在您使用书橱小说提供的服务之前，请务必认真的阅读《用户协议》与《隐私政策》全部条款，您点击“同意”即表示您已阅读并同意以上协议的全部内容。");
		// 设置下划线文字
		sp.setSpan(new UnderlineSpan(), 44, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置文字的单击事件
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The dialog stays open while the document is shown, so the user returns to it
				// afterwards.
				Intent intent = new Intent(context, browserActivity.class);
				intent.putExtra("showinfo",1); // 参数 1 为用户协议
				context.startActivity(intent);
			}
		}, 44, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置文字的前景色
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 44, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置下划线文字
		sp.setSpan(new UnderlineSpan(), 51, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置文字的单击事件
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, browserActivity.class);
				intent.putExtra("showinfo",2); // 参数 2 为隐私政策
				context.startActivity(intent);
			}
		}, 51, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置文字的前景色
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 51, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}
	
	
	public void show(){
		if(settingEntity.GetNightStatus()){
			ViewGroup.LayoutParams p = dnCover.getLayoutParams();
			sharePanel.measure(0, 0);
			// 280 pixels are added to the panel's measured natural height, so the cover reaches
			// beyond the panel's content. The value is not scaled by screen density.
			p.height = sharePanel.getMeasuredHeight()+280;
			dnCover.setLayoutParams(p);  
			dnCover.setVisibility(View.VISIBLE);
		}else {
			dnCover.setVisibility(View.GONE);
		}
		
		super.show();
	}
}
