/*
 * Registration screen: btnSubmit checks the phone and both password fields, then calls
 * UserUtils.registerUser on a worker thread with a device id from CFun.getUUID. The worker returns
 * its ZheStatus as message 1 to the handler, which runs on the thread that created the activity.
 * The handler dismisses the loading dialog shown before the thread started, then either toasts and
 * closes the screen or toasts the error. onResume reapplies the night-mode cover each time the
 * screen comes back.
 */
package com.ixrevex;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.MyConstant;
import com.ixrevex.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

public class UserRegister extends BaseActivity {

	EditText uPhone;
	EditText uPass1;
	EditText uPass2;

	private TextView tvTitle;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand button carries the login label, but like the left one it only closes this
		// screen.
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("登录");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("注册");
		uPhone = (EditText) findViewById(R.id.etPhone);
		uPass1 = (EditText) findViewById(R.id.etPass1);
		uPass2 = (EditText) findViewById(R.id.etPass2);

		// Created once here and shown in btnSubmit; only the handler dismisses it, so every
		// started request has to end in a message.
		dialog = new LoadDialog(this, R.style.dialog);
	}

	public void btnSubmit(View view) {
		final String phone = uPhone.getText().toString().trim();
		final String pass1 = uPass1.getText().toString().trim();
		String pass2 = uPass2.getText().toString().trim();
		// The phone must be exactly 11 characters after trimming, so a 10- or 12-character entry
		// is rejected before any network call.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
		} else if (pass1.length() < MyConstant.PASSWORD_MINIMUM) {
			showToast(R.string.check_password);
		} else if (!pass1.equals(pass2)) {
			showToast(R.string.check_affirm_password);
		} else {
			dialog.show();
			// Read on the UI thread before the worker starts, then sent along with the phone and
			// password.
			final String mCode = CFun.getUUID(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ZheStatus obj = UserUtils.registerUser(phone,
								pass1, mCode);

						// A failed call posts null, which the handler shows as an error.
						handler.sendMessage(handler.obtainMessage(1, obj));
					} catch (Exception e) {
						e.printStackTrace();
						// An exception also ends in message 1 with no object. The dialog is still
						// dismissed and the unknown-error toast shows.
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				ZheStatus status = (ZheStatus) msg.obj;
				// 200 is the only status treated as success. Any other status shows the server's
				// own error text, and no answer at all an unknown error.
				if (status == null) {
					showToast(R.string.error_unknown);
				} else if (status.getErrStatus() == 200) {
					showToast(R.string.register_success);
					finish();
				} else {
					showToast(status.getErrorMessage());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so Umeng analytics can track the time this
		// screen is in front.
		MobclickAgent.onResume(this);
		// Night mode is read again on every resume, so a change made on another screen takes
		// effect when the user returns.
		ReadSettingEntity settingEntity= new ReadSettingEntity(this);
		RelativeLayout dnCover=(RelativeLayout)findViewById(R.id.dayNightCover);
		if(settingEntity.GetNightStatus()){
			dnCover.setVisibility(View.VISIBLE);
		}else{
			dnCover.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
