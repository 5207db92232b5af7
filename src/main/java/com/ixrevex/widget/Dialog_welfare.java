/*
 * Centered dialog announcing a granted number of vouchers, with OK and cancel buttons that both
 * report to the caller's listener. The constructor fills the message from the ticket count, and
 * setBookInfo can overwrite it later. show() adds the same night-mode cover sizing as the support
 * panel.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

/**
 * 赠点
 */
public class Dialog_welfare extends Dialog {
    private RelativeLayout dnCover;
    private LinearLayout supportPanel;
    private TextView tMessage;
    private ReadSettingEntity settingEntity;

    /**
     * Always uses R.style.dialog, because the int here is the ticket count, not a theme, unlike
     * the three-argument constructors of the other dialogs.
     */
    public Dialog_welfare(Context context, int Ticket, View.OnClickListener clickListener) {
        super(context, R.style.dialog);
        settingEntity = new ReadSettingEntity(context);
        initView(context, Ticket,clickListener);
    }

    public void setBookInfo(int Ticket) {

        // The count is concatenated into the message, so 50 puts "50" between the two fixed parts
        // of the text.
        tMessage.setText("恭喜获得"+String.valueOf(Ticket)+"代金券");
    }

    @SuppressLint("InflateParams")
    private void initView(Context context,int Ticket,View.OnClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_welfare, null);
        dnCover = (RelativeLayout) view.findViewById(R.id.dayNightCover);
        supportPanel = (LinearLayout) view.findViewById(R.id.supportPanel);
        tMessage = (TextView) view.findViewById(R.id.tvMessage);
        Button btn=(Button)view.findViewById(R.id.btn_ok);
        btn.setOnClickListener(clickListener);
        Button btn2=(Button)view.findViewById(R.id.btn_cancel);
        btn2.setOnClickListener(clickListener);

        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // Size and gravity are set on the window attributes, but no window animation is set,
        // unlike the other dialogs.
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // Must run after tMessage is looked up, since setBookInfo writes to it.
        this.setBookInfo(Ticket);

    }

    public void show() {
        // In night mode the cover takes the panel's measured natural height before the dialog
        // shows; in day mode the cover is hidden.
        if (settingEntity.GetNightStatus()) {
            ViewGroup.LayoutParams p = dnCover.getLayoutParams();
            supportPanel.measure(0, 0);
            p.height = supportPanel.getMeasuredHeight();
            dnCover.setLayoutParams(p);
            dnCover.setVisibility(View.VISIBLE);
        }
        else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }

}
