/*
 * Bottom sheet that confirms a purchase. setBookInfo fills the name, word count, price and balance
 * from formatted string resources, and the Buy button passes the auto-buy checkbox state to the
 * hosting context's buy callback. The context given to the constructor must implement OrderAffirm,
 * because it is cast to that interface during construction. The dialog handles its own close and
 * buy clicks and shows a night cover when night mode is on.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class OrderAddirmDialog extends Dialog implements View.OnClickListener{
    private RelativeLayout dnCover;
    private TextView tvName;
    private TextView tvWordNum;
    private TextView tvPrice;
    private TextView tvBalance;
    private CheckBox cbAutoBuy;
    private OrderAffirm orderAffirm;
    private ReadSettingEntity settingEntity;
    /**
     * Mirrors the auto-buy checkbox: 1 when checked, 0 when not. This is the value handed to
     * buy().
     */
    private int showVip=0;
    public OrderAddirmDialog(Context context) {
        super(context);
        initView(context);
    }
    public OrderAddirmDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        settingEntity=new ReadSettingEntity(context);
        // Throws ClassCastException if the context does not implement OrderAffirm.
        orderAffirm = (OrderAffirm) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.order_affirm, null);
        dnCover=(RelativeLayout) view.findViewById(R.id.dayNightCover);
        tvName = (TextView) view.findViewById(R.id.name);
        tvWordNum = (TextView) view.findViewById(R.id.wordNum);
        tvPrice = (TextView) view.findViewById(R.id.price);
        tvBalance = (TextView) view.findViewById(R.id.balance);

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.btnBuy).setOnClickListener(this);

        cbAutoBuy = (CheckBox) view.findViewById(R.id.isAutoBuy);
        cbAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked)
                {
                    showVip=1;
                }else {
                    showVip=0;
                }
            }
        });

        setContentView(view);
        setCancelable(true);
        // Unlike the other dialogs here, a touch outside also cancels this one.
        setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Height is three quarters of the screen height, truncated, so a 1920-pixel-tall display
        // gives 1440.
        layoutParams.height= (int) (dm.heightPixels*0.75f);
        layoutParams.width= WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    public void setBookInfo(String name, int wordNum, int price, int balance,int token,int bookingClass) {
        // Auto-buy is checked again on every call; if the box was unchecked, this fires the
        // listener and sets showVip to 1.
        cbAutoBuy.setChecked(true);
        // bookingClass 1 uses the whole_b_ strings and hides the checkbox and word count; any
        // other value uses the b_ strings.
        if (bookingClass == 1) {
            tvName.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_name,name)));
            tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_word_num,wordNum)));
            tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_price,price)));
            // The balance string is formatted with both balance and token.
            tvBalance.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_balance,balance,token)));

            cbAutoBuy.setVisibility(View.GONE);
            tvWordNum.setVisibility(View.GONE);
        } else {
        tvName.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_name,name)));
        tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_word_num,wordNum)));
        tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_price,price)));
        tvBalance.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_balance,balance,token)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                if (this.isShowing())
                    this.dismiss();
                break;
            case R.id.btnBuy:
                // Buying does not dismiss the dialog; that is left to the OrderAffirm
                // implementation.
                orderAffirm.buy(showVip);
                break;
        }
    }

    @Override
    public void show() {
        // Only the cover's visibility changes here; its height is not recalculated as in the other
        // dialogs.
        if(settingEntity.GetNightStatus())
            dnCover.setVisibility(View.VISIBLE);
        else
            dnCover.setVisibility(View.GONE);
        super.show();
    }

    /**
     * Implemented by the hosting context; buy receives 1 for auto-buy and 0 otherwise.
     */
    public interface OrderAffirm {
        void buy(int showVip);
    }
}
