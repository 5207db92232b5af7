/*
 * Payment-type chooser for the recharge flow. Each radio button has its own label and hands its
 * type constant to RechargeActivity.goToRechargeDenomination, which goes on to the amount screen.
 * A fixed hint line sits below them.
 */
package com.ixrevex.fragment;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.entities.constant.ReadConstant;

public class RechargeTypeFragment extends StatefulFragment {

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_type;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		RadioButton rbZhiFuBao = (RadioButton) rootView.findViewById(R.id.rbZhiFuBao);
		rbZhiFuBao.setText(Html.fromHtml(getActivity().getString(R.string.recharge_zhifubao_txt)));
		// Tapping passes TYPE_ZHIFUBAO; the denomination fragment then shows no hint and skips the
		// signed-payment step.
		rbZhiFuBao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RechargeActivity)getActivity()).goToRechargeDenomination(ReadConstant.TYPE_ZHIFUBAO);
			}
		});
		RadioButton rbXianZaiWeiXin = (RadioButton) rootView.findViewById(R.id.rbXianZaiWeiXin);
		rbXianZaiWeiXin.setText(Html.fromHtml(getString(R.string.recharge_weixin_txt)));
		// Tapping passes TYPE_XIANZAIWEIXIN, the only type the denomination fragment sends on to
		// the payment plugin.
		rbXianZaiWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RechargeActivity)getActivity()).goToRechargeDenomination(ReadConstant.TYPE_XIANZAIWEIXIN);
			}
		});
		TextView hintContent = (TextView) rootView.findViewById(R.id.hintContent);
		hintContent.setText(getString(R.string.choose_recharge_type_hint));
	}

}
