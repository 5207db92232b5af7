/*
 * Lets the user pick a recharge amount, creates an order for it on a worker thread, and for one
 * payment type turns the order into a signed message for the payment plugin. A button tap sets
 * money and calls creatNewOrder, which shows the dialog and posts the server's ZheStatus to the
 * handler. On the main thread, parseZheStatus reads the order number and signing key, fills
 * mPreSign and starts GetMessage. GetMessage appends an MD5 signature and calls the plugin's pay.
 * The plugin reports back through onIpaynowTransResult, which shows a toast and, on success, moves
 * the activity to the success screen.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.MyLoading;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.ReadConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.LoadDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 充值
 *
 */
public class RechargeDenominationFragmentWeiXin extends StatefulFragment implements ReceivePayResult, View.OnClickListener {

	/**
	 * What codes the handler understands; HANDLER_CREATE_ORDER carries the ZheStatus returned by
	 * order creation as msg.obj.
	 */
	private static final int HANDLER_CREATE_ORDER = 1;
	private static final int HANDLER_WXPPAY = 2;

	/**
	 * Amount picked in onClick, in whole units. Both the worker thread and parseZheStatus read it.
	 */
	private int money;
	private Context context;
	/**
	 * appId
	 */
	private static final String mAppID = "YOUR_IPAYNOW_APP_ID";
	/**
	 * Signing key taken from the order response's remark in parseZheStatus. doInBackground reads
	 * it, so it must be set before GetMessage runs.
	 */
	private static String md5Key = "";
	/**
	 * 消息
	 */
	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();
	private IpaynowPlugin mIpaynowplugin;
	private IpaynowLoading mLoadingDialog;
	
	private int type;
	private Dialog dialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// If the host is finishing, the order result is dropped and only the loading dialog is
			// closed.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_CREATE_ORDER:
				parseZheStatus((ZheStatus) msg.obj);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_denomination_weixin;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		context = getActivity();
		// The plugin is bound to the activity context. MyLoading wraps the plugin's default
		// loading view and is later passed back as the custom loading in onPostExecute.
		mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
		mIpaynowplugin.unCkeckEnvironment();
		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());
		
		View hintLayout = rootView.findViewById(R.id.hintLayout);
		TextView hintContent = (TextView) hintLayout.findViewById(R.id.hintContent);
		// Type comes from the fragment arguments and defaults to TYPE_XIANZAIWEIXIN. Only that
		// type shows the hint here, and only that type goes on to payment in parseZheStatus.
		type = getArguments().getInt("type", ReadConstant.TYPE_XIANZAIWEIXIN);
		if (type == ReadConstant.TYPE_XIANZAIWEIXIN) {
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(Html.fromHtml(getString(R.string.recharge_weixin_txt)));
		} else {
			hintLayout.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.money_365).setOnClickListener(this);
		rootView.findViewById(R.id.money_500).setOnClickListener(this);
		rootView.findViewById(R.id.money_30).setOnClickListener(this);
		rootView.findViewById(R.id.money_50).setOnClickListener(this);
		rootView.findViewById(R.id.money_100).setOnClickListener(this);
		rootView.findViewById(R.id.money_200).setOnClickListener(this);
		
		dialog = new LoadDialog(getActivity(), R.style.dialog);
	}
	

	@Override
	public void onClick(View v) {
		// Each amount button stores its value in money before the order is created.
		switch (v.getId()) {
		case R.id.money_365:
			money = 365;
			break;
		case R.id.money_30:
			money = 30;
			break;
		case R.id.money_50:
			money = 50;
			break;
		case R.id.money_100:
			money = 100;
			break;
		case R.id.money_200:
			money = 200;
			break;
		case R.id.money_500:
			money = 500;
			break;

		default:
			break;
		}
		creatNewOrder();
	}
	
	private void creatNewOrder() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; a null result reaches parseZheStatus and is shown as a
				// network error.
				ZheStatus zheStatus = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(), type, money);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, zheStatus));
			}
		}).start();
	}
	
	/**
	 * 解析创建订单结果
	 * @param zheStatus
	 */
	private void parseZheStatus(ZheStatus zheStatus) {
		if (zheStatus == null) {
			showToast(R.string.error_not_network);
		} else {
			switch (zheStatus.getErrStatus()) {
			// Status 200 means the order was created; any other status shows the server's error
			// message.
			case 200:
				if (type == ReadConstant.TYPE_XIANZAIWEIXIN) {
					// For example, an objCode of 1024 becomes the merchant order number "sc1024".
					String mhtOrderNo = "sc" + String.valueOf(zheStatus.getObjCode());
					int orderAmt = money;
					// Order of steps matters: md5Key and mPreSign must be filled before the task
					// starts, because doInBackground reads both.
					md5Key = zheStatus.getErrRemark();
					creatPayMessage(mhtOrderNo, orderAmt);
					
					GetMessage gm = new GetMessage();
					gm.execute(mPreSign.generatePreSignMessage());
				}
				break;

			default:
				showToast(zheStatus.getErrorMessage());
				break;
			}
		}
		// The dialog closes in every branch, including a null result.
		dialog.dismiss();
	}

	/**
	 * 消息
	 * @param mhtOrderNo
	 * @param orderAmt
	 */
	private void creatPayMessage(String mhtOrderNo, int orderAmt) {
		mPreSign.appId = mAppID;
		mPreSign.mhtOrderNo = mhtOrderNo;
		mPreSign.mhtOrderName = "书橱币";
		// The amount is sent in hundredths of the unit, so a 30 pick becomes "3000".
		mPreSign.mhtOrderAmt = String.valueOf(orderAmt * 100); // 订单金额
		mPreSign.mhtOrderDetail = "书橱币";
		// Start time comes from the device clock in 14-digit year-to-second form.
		mPreSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA).format(new Date());
		mPreSign.mhtReserved = "123";
		mPreSign.notifyUrl = "http://pay.example/payment/weixinreturn.aspx";
		mPreSign.mhtOrderType = "01";
		mPreSign.mhtCurrencyType = "156";
		mPreSign.mhtOrderTimeOut = "3600";
		mPreSign.mhtCharset = "UTF-8";
		mPreSign.payChannelType = "13";
		mPreSign.consumerId = "456123";
		mPreSign.mhtSubAppId ="";
		mPreSign.consumerName = "";
		mPreSign.mhtLimitPay = "no_credit";
	}
	
	@Override
	public void onDetach() {
		dialog.dismiss();
		// Drops pending order results so handleMessage cannot run after detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	
	/**
	 * 获取签名数据
	 * 
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String msg = params[0];
			// For a message "a=1", the result is "a=1&mhtSignature=" plus the MD5 of "a=1&"
			// followed by the key, then "&mhtSignType=MD5".
			String needcheckmsg = "mhtSignature=" + CFun.MD5(msg + "&" + md5Key) + "&mhtSignType=MD5";
			return msg + "&" + needcheckmsg;
		}

		@Override
		protected void onPostExecute(String requestMessage) {
			mLoadingDialog.dismiss();
			// The reserved value is URL-encoded only after signing, so the signature covers the
			// raw text. The replace affects every occurrence in the string, not just that field.
			if (!TextUtils.isEmpty(mPreSign.mhtReserved)
					&& requestMessage.contains(mPreSign.mhtReserved)) {
				requestMessage = requestMessage.replace(mPreSign.mhtReserved,
						URLEncoder.encode(mPreSign.mhtReserved));
			}
			Log.i("TAG", requestMessage);
			// The plugin delivers the payment result to onIpaynowTransResult on this fragment.
			mIpaynowplugin.setCustomLoading(mLoadingDialog)
					.setCallResultReceiver(RechargeDenominationFragmentWeiXin.this).pay(requestMessage);
		}

	}
	
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String errorMsg = responseParams.respMsg;
		StringBuilder temp = new StringBuilder();
		// The response code picks the toast text: "00" success, which also opens the success
		// screen; "02" cancelled; "01" failed with its error code; "03" unknown; anything else
		// shows the raw code and message.
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");
			((RechargeActivity)getActivity()).goToRechargeSuccess();
		} else if (respCode.equals("02")) {
			temp.append("交易状态:取消");
		} else if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n")
				.append("错误码:").append(errorCode)
	            .append("原因:" + errorMsg);
		} else if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n")
			.append("原因:" + errorMsg);
		} else {
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
		}
		showToast(temp.toString());
	}
	
}
