/*
 * Shows the outcome of a recharge. It shows the account and the balance from the local cache
 * first, then refreshes user info from the server on a worker thread and shows the result.
 * prepareData fetches behind a loading dialog, and onResume fetches again without one. The
 * refreshed values are saved locally. When the fragment was opened with fromchannel 1, the
 * activity finishes after a successful refresh.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

/**
 * 充值成功
 *
 */
public class RechargeSuccessFragment extends StatefulFragment {

	private static final int HANDLER_INIT = 1;
	
	private User user;
	private TextView account;
	private TextView balance;
	
	/**
	 * Read from the "fromchannel" argument; a value of 1 makes a successful refresh close the
	 * activity.
	 */
	private int fromChannel = 0;
	
	private Dialog dialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed before the finishing check, so it never stays open even when
			// the result is dropped.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (isFinishing())
				return;
			switch (msg.what) {
			case HANDLER_INIT:
				// Only a non-null result that is not a ZheStatus is treated as user info. An error
				// status or null leaves the cached balance on screen.
				if (msg.obj != null && !(msg.obj instanceof ZheStatus)) {
					AppUserInfo userInfo = (AppUserInfo) msg.obj;
					String expDate = userInfo.getExpireDate();
					// An empty expire date shows the total and given money; otherwise the expire
					// date is shown. The same rule applies to the cached values in initViews.
					if (expDate.equals("")) {
						balance.setText(Html.fromHtml(getString(R.string.b_balance2, userInfo
								.getTotalMoney(), userInfo.getTotalGiveMoney())));
					} else {
						balance.setText(String.format(getString(R.string.usercenterbaonian), expDate));
					}
					// Saving the refreshed totals lets later screens read them from the local
					// cache.
					CFun.saveMoney(userInfo.getTotalMoney(), userInfo
							.getTotalGiveMoney(), userInfo.getExpireDate());
					if (fromChannel == 1) {
						getActivity().finish();
					} 
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_success;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		fromChannel = getArguments().getInt("fromchannel", 0);
		user = UserLocal.getInstance().getUser();

		dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);
		
		account = (TextView) rootView.findViewById(R.id.account);
		// An empty phone number falls back to the nickname as the account label.
		if (TextUtils.isEmpty(user.getPhone())) {
			account.setText(Html.fromHtml(getString(R.string.account, user.getNickname())));
		} else {
			account.setText(Html.fromHtml(getString(R.string.account, user.getPhone())));
		}
		balance = (TextView) rootView.findViewById(R.id.balance);
		int money = UserLocal.getInstance().getMoneyTotal();
		int moneyGive = UserLocal.getInstance().getGiveMoneyTotal();
		String expDate = UserLocal.getInstance().getExpDate();
		if (expDate.equals("")) {
			balance.setText(Html.fromHtml(getString(R.string.b_balance2, money, moneyGive)));
		} else {
			balance.setText(String.format(getString(R.string.usercenterbaonian), expDate));
		}
		View btnBackHome = rootView.findViewById(R.id.btnBackHome);
		btnBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RechargeActivity)getActivity()).back();
			}
		});
		View btnCenter = rootView.findViewById(R.id.btnCenter);
		btnCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	@Override
	protected void prepareData() {
		super.prepareData();
		// Only this fetch shows the dialog; the one started from onResume runs without it.
		dialog.show();
		getUserInfo();
	}

	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = UserUtils.getUserInfo(user.getId());
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT,
						object));
			}
		}).start();
	}
	
	@Override
	public void onDetach() {
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
	}
	
}
