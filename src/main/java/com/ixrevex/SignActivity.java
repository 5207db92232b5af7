package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppWelfareInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.LoadDialog;

/**
 * 每日签到: shows the days signed in a row (getwelfareinfo) and signs today in through
 * givesharemoney with sc 1; the server answers 30 when today is already signed. Seven days in a
 * row make the seven-day reward claimable in MyWelfareActivity.
 */
public class SignActivity extends BaseActivity {

	/** givesharemoney sc of a day's sign-in */
	private static final int SIGN_DAY = 1;
	private static final int HANDLER_INIT = 1;
	private static final int HANDLER_SIGN = 2;

	private int uid;
	private Dialog dialog;
	private TextView tvSignDays;
	private Button btnSign;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			dialog.dismiss();
			switch (msg.what) {
			case HANDLER_INIT:
				if (msg.obj != null)
					showDays(((AppWelfareInfo) msg.obj).SignDayTotal);
				break;
			case HANDLER_SIGN:
				ZheStatus status = (ZheStatus) msg.obj;
				if (status == null) {
					showToast(R.string.error_not_network);
					break;
				}
				if (status.getErrStatus() == 200 || status.getErrStatus() == 30) {
					showDays(status.getObjCode());
					btnSign.setEnabled(false);
					btnSign.setText(R.string.signed_today);
				}
				showToast(status.getErrStatus() == 200 ? getString(R.string.sign_success) : status.getErrorMessage());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.sign_title);
		tvSignDays = (TextView) findViewById(R.id.tvSignDays);
		btnSign = (Button) findViewById(R.id.btnSign);
		btnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZheStatus status = UserUtils.GiveWelfareMoney(uid, SIGN_DAY, CFun.getUUID(SignActivity.this));
						handler.sendMessage(handler.obtainMessage(HANDLER_SIGN, status));
					}
				}).start();
			}
		});
		dialog = new LoadDialog(this, R.style.dialog);
		User user = UserLocal.getInstance().getUser();
		uid = user == null ? 0 : user.getId();
	}

	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();
		showDays(0);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppWelfareInfo info = UserUtils.GetWelfareInfo(uid, CFun.getUUID(SignActivity.this));
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT, info));
			}
		}).start();
	}

	private void showDays(int days) {
		tvSignDays.setText(Html.fromHtml(getString(R.string.signin_day, days)));
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
