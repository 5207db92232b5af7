/*
 * Resets a forgotten password in two server calls to UserUtils.GetPass: one with only the phone,
 * then one with phone, new password and the five-character code. Both run on new threads and
 * report through handler as 2 for the first and 1 for the reset, each carrying a ZheStatus, or
 * nothing after an exception. A successful first call starts a one-second countdown on the code
 * link, and getCheckCodeStatus blocks further requests until the countdown ends or a request
 * fails. The right title button switches to registration.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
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

public class UserGetPass extends BaseActivity {
	EditText uPhone;
	EditText uPass1;
	EditText etCode;

	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvGetCheck;
	/**
	 * True while a new code may be requested; cleared on each request and set again on failure or
	 * when the countdown ends.
	 */
	private boolean getCheckCodeStatus = true;
	/**
	 * Seconds left on the countdown; put back to 120 when it finishes.
	 */
	private int secondStep = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);
		this.setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("注册");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(UserGetPass.this, UserRegister.class));
				finish();
			}
		});

		uPhone = (EditText) findViewById(R.id.etPhone);
		uPass1 = (EditText) findViewById(R.id.etPass1);
		etCode = (EditText) findViewById(R.id.etCode);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("找回密码");

		tvGetCheck = (TextView) findViewById(R.id.tvGetChkCode);
		tvGetCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GetChkCode();
			}
		});

		dialog = new LoadDialog(this, R.style.dialog);
	}

	public void btnSubmit(View view) {
		final String phone = uPhone.getText().toString().trim();
		final String pass1 = uPass1.getText().toString().trim();

		final String chkCode = etCode.getText().toString().trim();

		// The phone must be exactly 11 characters after trimming; only its length is checked.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
			return;
		}

		if (pass1.length() < MyConstant.PASSWORD_MINIMUM) {
			showToast(R.string.check_password);
			return;
		}

		// The code must be exactly five characters long after trimming.
		if (chkCode.length() != 5) {
			showToast(R.string.check_captcha);
			return;
		}

		dialog.show();

		// A device id from CFun.getUUID goes with both requests.
		final String mCode = CFun.getUUID(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ZheStatus obj = UserUtils.GetPass(phone, pass1, chkCode,
							mCode);
					handler.sendMessage(handler.obtainMessage(1, obj));
				} catch (Exception e) {
					e.printStackTrace();
					// An empty message has no obj, so the handler's null branch shows the
					// unknown-error toast.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void GetChkCode() {
		if (getCheckCodeStatus == true) {
			final String phone = uPhone.getText().toString().trim();
			if (phone.length() != 11) {
				showToast(R.string.check_phone);
				return;
			}

			getCheckCodeStatus = false;
			dialog.show();
			final String mCode = CFun.getUUID(this);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The same GetPass call with empty password and code; its reply is tagged
						// 2 so the handler treats it as the code request.
						ZheStatus obj = UserUtils.GetPass(phone, "", "", mCode);
						handler.sendMessage(handler.obtainMessage(2, obj));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	private void showWaiting() {
		Handler mHandler = new Handler();
		// Each tick reschedules itself one second later on a new main-thread Handler: ticks show
		// 120 down to 1, then the tick at 0 restores the link text, so another request is allowed
		// about 121 seconds after success.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Ends the chain once the activity is finishing, so no view is updated after
				// close.
				if (isFinishing()) {
					return;
				}
				if (secondStep <= 0) {
					getCheckCodeStatus = true;
					tvGetCheck.setText(getResources().getString(
							R.string.register_get_captcha));
					secondStep = 120;
				} else {
					tvGetCheck.setText(String.valueOf(secondStep) + "秒后获取");
					secondStep--;
					showWaiting();
				}
			}
		}, 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the dialog closes after every result of either
			// request.
			dialog.dismiss();
			ZheStatus status = (ZheStatus) msg.obj;
			switch (msg.what) {
			case 1:
				if (status == null) {
					showToast(R.string.error_unknown);
				} else if (status.getErrStatus() == 200) {
					showToast(R.string.password_success);
					finish();
				} else {
					showToast(status.getErrorMessage());
				}
				break;
			case 2:
				// Only status 200 starts the countdown, and getCheckCodeStatus stays false until
				// it ends.
				if (status != null && status.getErrStatus() == 200) {
					showWaiting();
				} else {
					// allow requesting the code again after a failed request
					getCheckCodeStatus = true;
					showToast(status == null ? getString(R.string.error_unknown) : status.getErrorMessage());
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity;
		settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		// Paired with MobclickAgent.onPause below so the analytics library sees each visible
		// session.
		MobclickAgent.onResume(this);
	}
	
	@Override
    public void onPause() {
		super.onPause();
      MobclickAgent.onPause(this);
    }
}
