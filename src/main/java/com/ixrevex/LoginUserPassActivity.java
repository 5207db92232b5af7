/*
 * Handles login with a username and password. btnSubmit hashes the password with MD5 and calls
 * UserUtils.login on a background thread, then posts the result as message 1 to a main-thread
 * handler. The handler closes the loading dialog and shows an error for a null or ZheStatus
 * result. Otherwise it stores the account through UserLocal and CFun.saveMoney and finishes with
 * LOGIN_RESULT_CODE, which LoginActivityOther checks in onActivityResult.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

public class LoginUserPassActivity extends BaseActivity{
	private EditText etUName,etUPass;
	private String userName,userPassword;
	private Dialog dialog;
	private User user;
	/**
	 * The lint warning is suppressed, and onDestroy clears pending messages so a late result is
	 * not delivered after the screen is gone.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			dialog.dismiss();
			// Once the screen is finishing, a result only closes the dialog.
			if (!LoginUserPassActivity.this.isFinishing()) {
				Object object = msg.obj;
				if(msg.what==1){
					if (msg.obj == null) {
						showToast(R.string.error_unknown);
					} else if (object instanceof ZheStatus) {
						ZheStatus zheStatus = (ZheStatus) object;
						showToast(zheStatus.getErrorMessage());
					} else {
						// A non-null result that is not a ZheStatus is assumed to be an
						// AppUserInfo.
						AppUserInfo userInfo = (AppUserInfo) object;
						User user = new User();
						user.setId(userInfo.getuId());
						user.setUsername(userInfo.getuName());
						user.setNickname(userInfo.getniceName());
						user.setHeadportraitUrl(userInfo.getLogoUrl());
						user.setPhone(userInfo.getuPhone());
						user.setuFrom(userInfo.getuFrom());
						CFun.saveMoney(userInfo.getTotalMoney(),userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
						UserLocal.getInstance().login(user);
						setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
						finish();
					}
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpassword);
		setSwipeAnyWhere(true);
	}
	
	protected void initActivityViews() {
		super.initActivityViews();
		// The dialog and both input fields are set here rather than in onCreate, and btnSubmit and
		// the handler need them before they run.
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.userpassword));
		
		etUName = (EditText) findViewById(R.id.etUser);
		etUPass = (EditText) findViewById(R.id.etPassWord);
	}

	public void btnSubmit(View view) {
		userName = etUName.getText().toString().trim();
		userPassword = etUPass.getText().toString().trim();
		// Empty trimmed input does nothing and shows no message.
		if (!TextUtils.isEmpty(userName)
				&& !TextUtils.isEmpty(userPassword)) {
			userPassword = CFun.MD5(userPassword);
			final String mCode =CFun.getUUID(LoginUserPassActivity.this);
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Object rObj = UserUtils.login(userName, userPassword,
							mCode, "");
					// Code 1 is the only code this handler acts on.
					handler.sendMessage(handler.obtainMessage(1,rObj));
				}
			}).start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued login result so it is not handled after destruction.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 白天黑夜
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus())
			dnCover.setVisibility(View.VISIBLE);
		else
			dnCover.setVisibility(View.GONE);

	}
}
