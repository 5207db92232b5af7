/*
 * Lets the user pick one of six fixed amounts and pay it. A background thread first creates an
 * order on the server for the current user, and the handler routes the ZheStatus reply to
 * parseZheStatus. On status 200 with the Alipay type, a second thread runs the Alipay PayTask with
 * the returned order string. That thread's result string comes back through the handler to
 * parseAlipayData, which either moves the host RechargeActivity to its success screen or shows a
 * toast. The loading dialog opens when an order is requested and closes once the order reply is
 * handled.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.ReadConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.pay.PayResult;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.LoadDialog;

public class RechargeDenominationFragment extends StatefulFragment implements
        OnClickListener {

    /**
     * These are the message codes for the order reply and the Alipay reply.
     */
    private static final int HANDLER_CREATE_ORDER = 1;
    private static final int HANDLER_ALIPAY = 2;
    /**
     * type comes from the arguments, and money comes from the last tapped button; the order thread
     * reads both.
     */
    private int type, money;
    private Dialog dialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the dialog even when the message is dropped, so it does not stay on
            // screen.
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_CREATE_ORDER:
                    parseZheStatus((ZheStatus) msg.obj);
                    break;
                case HANDLER_ALIPAY:
                    parseAlipayData((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected int setContentView() {
        return R.layout.fragment_recharge_denomination;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        View hintLayout = view.findViewById(R.id.hintLayout);
        TextView hintContent=(TextView) hintLayout.findViewById(R.id.hintContent);
        // Defaults to the Alipay type when the argument is absent; only that type shows the hint.
        type = getArguments().getInt("type", ReadConstant.TYPE_ZHIFUBAO);
        if(type==ReadConstant.TYPE_ZHIFUBAO){
            hintLayout.setVisibility(View.VISIBLE);
            hintContent.setText(getString(R.string.recharge_zhifubao_hint));
        }else{
            hintLayout.setVisibility(View.GONE);
        }
        view.findViewById(R.id.money_365).setOnClickListener(this);
        view.findViewById(R.id.money_500).setOnClickListener(this);
        view.findViewById(R.id.money_30).setOnClickListener(this);
        view.findViewById(R.id.money_50).setOnClickListener(this);
        view.findViewById(R.id.money_100).setOnClickListener(this);
        view.findViewById(R.id.money_200).setOnClickListener(this);
        dialog = new LoadDialog(getActivity(), R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        // Every tap starts a new order, including a repeat tap on the same amount.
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
        }
        creatNewOrder();
    }

    private void creatNewOrder() {
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread because it calls the server; a null result reaches
                // parseZheStatus and is shown as a network error.
                ZheStatus zheStatus = UserUtils.createNewPay(UserLocal
                        .getInstance().getUser().getId(), type, money);
                handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER,
                        zheStatus));
            }
        }).start();
    }

    private void parseZheStatus(ZheStatus zheStatus) {
        if (zheStatus == null) {
            showToast(R.string.error_not_network);
        } else {
            // Only 200 counts as success, and in that case getErrRemark carries the pay info
            // handed to Alipay; for a non-Alipay type nothing further happens.
            switch (zheStatus.getErrStatus()) {
                case 200:
                    if (type == ReadConstant.TYPE_ZHIFUBAO) {
                        alipay(zheStatus.getErrRemark());
                    }
                    break;
                default:
                    showToast(zheStatus.getErrorMessage());
                    break;

            }
        }
        // Dismissed on every path here, before the Alipay thread has finished.
        dialog.dismiss();
    }

    private void alipay(final String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            showToast("创建订单失败");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread;
                    // true asks the SDK to show its own loading indicator.
                    PayTask alipay = new PayTask(getActivity());
                    String result = alipay.pay(payInfo, true);
                    handler.sendMessage(handler.obtainMessage(HANDLER_ALIPAY,
                            result));
                }
            }).start();
        }
    }

    private void parseAlipayData(String result) {
        if (TextUtils.isEmpty(result)) {
            showToast("支付失败，可能是网络问题。");
        } else {
            PayResult payResult = new PayResult(result);
            MyUtil.log(result);
            MyUtil.log(payResult.toString());
            String resultStatus = payResult.getResultStatus();
            // 9000 opens the success screen, 8000 reports that the result is still being
            // confirmed, and any other status is shown as a failure.
            if (TextUtils.equals(resultStatus, "9000")) {
                ((RechargeActivity) getActivity()).goToRechargeSuccess();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                showToast("支付结果确认中");
            } else {
                showToast("支付失败");
            }
        }
    }


    @Override
    public void onDetach() {
        dialog.dismiss();
        // Clears queued order and payment replies so they are not handled after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }
}
