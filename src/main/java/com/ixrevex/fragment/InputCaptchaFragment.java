/*
 * Runs the second step of phone verification: it collects a five-digit SMS code, then either logs
 * the number in or binds it to the stored user. A main-thread handler receives results from worker
 * threads and from an SMS content observer. Login and resend results both go through
 * parseZheStatus. A self-reposting message drives the resend countdown, and an incoming SMS fills
 * the field and triggers login. initViews must run before any message arrives, because it creates
 * the dialog, the views and the observer that the handler uses.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.R;
import com.ixrevex.SmsContent;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

import org.jsoup.helper.StringUtil;

public class InputCaptchaFragment extends StatefulFragment {

	/**
	 * Message codes shared by the worker threads, the SMS observer and the countdown, all
	 * dispatched by the same handler.
	 */
	private final static int HANDLER_LOGIN = 1;
	private final static int HANDLER_SEND_CAPTCHA = 2;
	private final static int HANDLER_TIME = 3;
	private final static int HANDLER_SMS = 4;
	private EditText etCaptcha;
	private boolean isLogin;
	private String phone;
	private String mCode;
	/**
	 * Seconds left on the resend countdown; it starts at 30 and is reset to 30 after a successful
	 * resend.
	 */
	private int rTime = 30;
	/**
	 * Gate for the countdown: once false, a HANDLER_TIME message does nothing and does not repost
	 * itself, so the ticking stops.
	 */
	private boolean isTime = true;
	private TextView tvReceiveSmsTime;
	private Dialog dialog;
	private SmsContent smsContent;
	private User user;
	private int uId = 0;
	private int isBind = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// When the host is finishing, the result is dropped and only the loading dialog is
			// closed.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_LOGIN:
				parseZheStatus(msg.obj, false);
				break;
			case HANDLER_SEND_CAPTCHA:
				parseZheStatus(msg.obj, true);
				break;
			case HANDLER_TIME:
				if (isTime) {
					// Starting from 30, the label shows 30, 29 … 0, one tick per second (31
					// ticks); when rTime reaches -1 it switches to the red, clickable resend text.
					if (rTime >= 0) {
						tvReceiveSmsTime.setText(Html
								.fromHtml(getString(R.string.receive_sms_time,
										rTime)));
						tvReceiveSmsTime.setTextColor(getActivity()
								.getResources().getColor(R.color.black9));
						tvReceiveSmsTime.setClickable(false);
						rTime--;
						handler.sendEmptyMessageDelayed(HANDLER_TIME, 1000);
					} else {
						tvReceiveSmsTime
								.setText(getString(R.string.re_send_captcha));
						tvReceiveSmsTime.setTextColor(getActivity()
								.getResources().getColor(R.color.red));
						tvReceiveSmsTime.setClickable(true);
					}
					tvReceiveSmsTime.refreshDrawableState();
				}
				break;
			// The code arrives from the SmsContent observer; stopping the countdown before login
			// keeps the label from changing under the request.
			case HANDLER_SMS:
				etCaptcha.setText((String) msg.obj);
				isTime=false;
				login();
				break;
			}
		}

	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_input_captcha;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		Bundle bundle = getArguments();
		phone = bundle.getString("phone");
		// A missing flag means login mode; false means the number is bound to the current user
		// instead.
		isLogin = bundle.getBoolean("isLogin", true);
		mCode = CFun.getUUID(getActivity());
		Button btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		etCaptcha = (EditText) rootView.findViewById(R.id.etCaptcha);
		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
		TextView tvReceiveSmsPhone = (TextView) rootView
				.findViewById(R.id.tvReceiveSmsPhone);
		tvReceiveSmsPhone.setText(Html.fromHtml(getString(
				R.string.send_captcha_to_phone, phone)));
		tvReceiveSmsTime = (TextView) rootView
				.findViewById(R.id.tvReceiveSmsTime);
		tvReceiveSmsTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCaptcha();
			}
		});

		// Resending stays disabled until the countdown reaches its end branch.
		tvReceiveSmsTime.setClickable(false);
		// The observer watches the SMS provider and its descendants, posting HANDLER_SMS with the
		// code to this handler; onDestroy unregisters it.
		smsContent = new SmsContent(handler, getActivity(), HANDLER_SMS);
		getActivity()
				.getContentResolver()
				.registerContentObserver(Uri.parse("content://sms/"), true,
						smsContent);
		user = UserLocal.getInstance().getUser();
		uId = user.getId();
		// isBind is 1 when the stored user already has a non-empty phone, otherwise 0; this reads
		// getPhone() through TextUtils.isEmpty, so a guest stored without a phone counts as 0.
		isBind = TextUtils.isEmpty(user.getPhone()) ? 0 : 1;
		// Starts the 30-second countdown as soon as the screen is built.
		handler.sendEmptyMessage(HANDLER_TIME);
	}

	private void login() {
		final String captcha = etCaptcha.getText().toString().trim();
		if (StringUtil.isBlank(captcha)) {
			Toast.makeText(getActivity(), getString(R.string.input_captcha),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only exactly five characters pass, so "1234" or "123456" gets the check message and no
		// request is sent.
		if (captcha.length() != 5) {
			Toast.makeText(getActivity(), getString(R.string.check_captcha),
					Toast.LENGTH_SHORT).show();
			return;
		}

		dialog.show();
		// The network call runs off the main thread; its result, possibly null, comes back as
		// HANDLER_LOGIN.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object object = null;
				if (isLogin)
					object = UserUtils.login(phone, mCode, captcha, uId,
							isBind);
				else
					object = UserUtils.BindMobile(phone, UserLocal
							.getInstance().getUser().getId(), mCode, captcha);
				handler.sendMessage(handler.obtainMessage(HANDLER_LOGIN, object));
			}
		}).start();
	}

	private void sendCaptcha() {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object object = null;
				// Resending uses the login overload without a captcha; bind mode sends an empty
				// captcha instead.
				if (isLogin)
					object = UserUtils.login(phone, mCode, uId);
				else
					object = UserUtils.BindMobile(phone, UserLocal
							.getInstance().getUser().getId(), mCode, "");

				handler.sendMessage(handler.obtainMessage(HANDLER_SEND_CAPTCHA,
						object));
			}
		}).start();
	}

	/**
	 * A null result shows an unknown error. A ZheStatus of 200 either restarts the countdown
	 * (resend) or stores the user and finishes; any other status shows its message. Any other
	 * object is cast to AppUserInfo and treated as a completed login.
	 */
	private void parseZheStatus(Object object, boolean isSendCaptcha) {
		dialog.dismiss();
		if (object == null) {
			showToast(R.string.error_unknown);
		} else {
			if (object instanceof ZheStatus) {
				ZheStatus zheStatus = (ZheStatus) object;
				if (zheStatus.getErrStatus() == 200) {
					if (isSendCaptcha) {
						isTime = true;
						rTime = 30;
						handler.sendEmptyMessage(HANDLER_TIME);
					} else {
						User newUser;
						if (isLogin) {
							newUser = new User();
							// In login mode the server's objCode becomes the new user's id and the
							// source of its username.
							newUser.setId(zheStatus.getObjCode());
							newUser.setUsername(CFun.makeUserName(zheStatus
									.getObjCode()));
						} else {
							// Bind mode keeps the stored user and only updates its phone.
							newUser = UserLocal.getInstance().getUser();
						}
						newUser.setPhone(phone);
						UserLocal.getInstance().login(newUser);
						isTime = false;
						getActivity().setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
						getActivity().finish();
					}
				} else {
					showToast(zheStatus.getErrorMessage());
				}
			} else {
				AppUserInfo appUserInfo = (AppUserInfo) object;
				User newUser;
				if (isLogin) {
					newUser = new User();
					newUser.setId(appUserInfo.getuId());
					newUser.setUsername(CFun.makeUserName(appUserInfo.getuId()));
					// The nickname is set only when the server name is non-empty and not just the
					// phone number itself.
					if (!TextUtils.isEmpty(appUserInfo.getuName()) && !phone.equals(appUserInfo.getuName())) {
						newUser.setNickname(appUserInfo.getuName());
					}

					newUser.setHeadportraitUrl(appUserInfo.getLogoUrl());
					CFun.saveMoney(appUserInfo.getTotalMoney(),
							appUserInfo.getTotalGiveMoney(), appUserInfo.getExpireDate());
				} else {
					newUser = UserLocal.getInstance().getUser();
				}
				newUser.setPhone(phone);
				UserLocal.getInstance().login(newUser);
				getActivity().setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
				getActivity().finish();
			}

		}
	}

	@Override
	public void onDestroy() {
		// Pending messages are removed so that neither the countdown nor late results touch views
		// after destruction.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		isTime = false;
		getActivity().getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}

}
