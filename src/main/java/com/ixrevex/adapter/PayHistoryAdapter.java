/*
 * Renders each payment log as a pay_history_item row: the date, plus a description chosen from
 * three string templates and parsed as HTML.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.text.Html;

import com.ixrevex.R;
import com.ixrevex.entities.AppPaymentLog;

public class PayHistoryAdapter extends CommonAdapter<AppPaymentLog> {

	public PayHistoryAdapter(Context context) {
		super(context, R.layout.pay_history_item);

	}

	@Override
	public void convert(ViewHolder holder, AppPaymentLog obj, int position) {
		holder.setText(R.id.tvDate, obj.getPayDate());
		// The order of tests matters. A positive used class wins over the payId test, so used
		// class 1 with payId 150 shows the paybao text.
		if (obj.getPayUsedClass() > 0) {
			holder.setText(R.id.tvInfo,
					Html.fromHtml(context.getString(R.string.pay_history_paybao, obj.getComment())));
		} else if (obj.getPayId() >= 100) {
			holder.setText(
					R.id.tvInfo,
					Html.fromHtml(context.getString(R.string.pay_history_give, obj.getBookMoney(),
							obj.getPayClass())));
		} else {
			holder.setText(
					R.id.tvInfo,
					Html.fromHtml(context.getString(R.string.pay_history_pay, obj.getBookMoney(),
							obj.getBookMoneyGive(), obj.getPayClass())));
		}

	}

}
