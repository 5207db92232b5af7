/*
 * Runs the first step of phone login or binding. It prefills the number from the SIM, accepts only
 * an 11-character entry, and asks the server on a worker thread to send a code. On status 200 it
 * hands the number to LoginActivity for the captcha step. Status 27 may open a dialog offering to
 * retry in login mode.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrevex.LoginActivity;
import com.ixrevex.R;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.UserLoadDialog;

import org.jsoup.helper.StringUtil;

public class InputPhoneFragment extends StatefulFragment {
	private EditText etPhone;
	private boolean isLogin;
	private boolean canChangeUser;
	private String phone;
	private String mCode;
	private Dialog dialog;
	private final static int HANDLER_LOGIN = 1;
	private CommonDialog ToastDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the finishing check closes the dialog in every case.
			dialog.dismiss();
			if (isFinishing())
				return;
			switch (msg.what) {
			case HANDLER_LOGIN:
				if (msg.obj == null) {
					showToast(R.string.error_unknown);
				} else {
					if (msg.obj instanceof ZheStatus) {
						ZheStatus zheStatus = (ZheStatus) msg.obj;
						switch (zheStatus.getErrStatus()) {
						// Status 27 opens the switch-user dialog only when canChangeUser is set;
						// otherwise it falls through to showing the server message.
						case 27:
							if (canChangeUser) {
								showExitDialog();
								return;
							}
							break;
						case 200:
							((LoginActivity) getActivity()).goToLogin(phone,
									isLogin, 1);
							return;
						}
						showToast(zheStatus.getErrorMessage());
					} else {
						showToast(R.string.error_unknown);
					}
				}
				break;
			}
		};

	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_input_phone;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		isLogin = getArguments().getBoolean("isLogin", true);
		// The lowercase key is read as given; a missing value allows changing users.
		canChangeUser = getArguments().getBoolean("canchangeuser", true);
		mCode = CFun.getUUID(getActivity());
		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
		Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		etPhone = (EditText) rootView.findViewById(R.id.etPhone);
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(    
                Context.TELEPHONY_SERVICE);   
		// A blank line number leaves the field empty. Otherwise text before the first '1' is
		// dropped, so "+0013912345678" becomes "13912345678". An index of 0 or -1 keeps the whole
		// string.
		String phone = tm.getLine1Number();
		if (!StringUtil.isBlank(phone)) {
			int index = phone.indexOf("1");
			if (index > 0) {
				phone = phone.substring(index, phone.length());
			}
			etPhone.setText(phone);
		}
	}

	private void next() {
		phone = etPhone.getText().toString().trim();
		if (StringUtil.isBlank(phone)) {
			Toast.makeText(getActivity(), getString(R.string.input_phone),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the length is checked here, not whether the characters are digits.
		if (phone.length() != 11) {
			Toast.makeText(getActivity(), getString(R.string.check_phone),
					Toast.LENGTH_SHORT).show();
			return;
		}
		uploadData();
	}

	private void uploadData() {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object object = null;
				// Both modes send the stored user's id; bind mode adds an empty captcha.
				if (isLogin)
					object = UserUtils.login(phone, mCode, UserLocal
							.getInstance().getUser().getId());
				else
					object = UserUtils.BindMobile(phone, UserLocal
							.getInstance().getUser().getId(), mCode, "");

				handler.sendMessage(handler.obtainMessage(HANDLER_LOGIN, object));
			}
		}).start();
	}

	@Override
	public void onDetach() {
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	private void showExitDialog() {
		// The dialog is built once and reused on later status-27 replies.
		if (ToastDialog == null) {
			ToastDialog = new CommonDialog(getActivity(),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.btn_ok) {
								// Confirming forces login mode and resends the request; the other
								// button cancels the dialog and closes the activity.
								isLogin = true;
								uploadData();
								ToastDialog.dismiss();
							} else {
								ToastDialog.cancel();
								getActivity().finish();
							}

						}
					});
			ToastDialog.setMessages(R.string.msg_change_note);
		}
		ToastDialog.show();
	}

}
