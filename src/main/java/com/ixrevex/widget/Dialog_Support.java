/*
 * Bottom sheet for choosing one of six fixed amounts, typing a comment, and then sending it or
 * going to pay. All six options, both action buttons and the close control report to the one
 * listener passed in. The caller tells them apart by view id, then calls clearFlowerStatus with
 * the chosen amount and the balance to move the check mark and swap the buttons.
 * GetSupportComments reads the typed comment when the caller handles the send. show() sizes a
 * night-mode cover over the panel before the dialog appears.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class Dialog_Support extends Dialog {
    private RelativeLayout dnCover;
    private LinearLayout supportPanel;
    private Button btnGoPay;
    private Button btnSendSupport;
    private RadioButton rbt_1;
    private RadioButton rbt_2;
    private RadioButton rbt_3;
    private RadioButton rbt_4;
    private RadioButton rbt_5;
    private RadioButton rbt_6;
    private TextView myMoneyTotal;
    private TextView selectMoneyTotal;
    private EditText etCommentDetail;
    /**
     * Read in show() on every call to decide whether the night cover is displayed.
     */
    private ReadSettingEntity settingEntity;
    public Dialog_Support(Context context, int theme, View.OnClickListener clickListener) {
        super(context, theme);
        settingEntity=new ReadSettingEntity(context);
        initView(context, clickListener);
    }

    public Dialog_Support(Context context, View.OnClickListener clickListener) {
        this(context, R.style.dialog, clickListener);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context, View.OnClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_support, null);
        dnCover=(RelativeLayout)view.findViewById(R.id.dayNightCover);
        supportPanel=(LinearLayout)view.findViewById(R.id.supportPanel);
        rbt_1=(RadioButton)view.findViewById(R.id.rbtOne);
        rbt_2=(RadioButton)view.findViewById(R.id.rbtTwo);
        rbt_3=(RadioButton)view.findViewById(R.id.rbtThree);
        rbt_4=(RadioButton)view.findViewById(R.id.rbtFour);
        rbt_5=(RadioButton)view.findViewById(R.id.rbtFive);
        rbt_6=(RadioButton)view.findViewById(R.id.rbtAll);
        btnGoPay=(Button)view.findViewById(R.id.btnGoPay);
        btnSendSupport=(Button)view.findViewById(R.id.btnSubmit);
        etCommentDetail=(EditText)view.findViewById(R.id.etContent);

        rbt_1.setOnClickListener(clickListener);
        rbt_2.setOnClickListener(clickListener);
        rbt_3.setOnClickListener(clickListener);
        rbt_4.setOnClickListener(clickListener);
        rbt_5.setOnClickListener(clickListener);
        rbt_6.setOnClickListener(clickListener);
        btnSendSupport.setOnClickListener(clickListener);
        btnGoPay.setOnClickListener(clickListener);
        // The close control is not kept in a field, and nothing in this class dismisses the dialog
        // on its click, so the caller's listener has to do it.
        view.findViewById(R.id.closeSupportPanel).setOnClickListener(clickListener);
        myMoneyTotal=(TextView)view.findViewById(R.id.txtMyMoney);
        selectMoneyTotal=(TextView)view.findViewById(R.id.txtCurrentMoney);

        setContentView(view);
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full screen width and pinned to the bottom edge.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    /**
     * 根据选中金额更新选项状态、余额显示和按钮
     */
    public void clearFlowerStatus(int currentMoneyTotal,int mineMoneyTotal){
        // Each option is checked only when the amount equals its value (100, 500, 2000, 5000,
        // 10000, 100000), so at most one is checked. An amount matching none of them, such as 0,
        // leaves all six unchecked.
        if(currentMoneyTotal!=100)
            rbt_1.setChecked(false);
        else
            rbt_1.setChecked(true);

        if(currentMoneyTotal!=500)
            rbt_2.setChecked(false);
        else
            rbt_2.setChecked(true);

        if(currentMoneyTotal!=2000)
            rbt_3.setChecked(false);
        else
            rbt_3.setChecked(true);

        if(currentMoneyTotal!=5000)
            rbt_4.setChecked(false);
        else
            rbt_4.setChecked(true);

        if(currentMoneyTotal!=10000)
            rbt_5.setChecked(false);
        else
            rbt_5.setChecked(true);

        if(currentMoneyTotal!=100000)
            rbt_6.setChecked(false);
        else
            rbt_6.setChecked(true);

        myMoneyTotal.setText(String.valueOf(mineMoneyTotal));

        // Pay is offered only when the choice exceeds the balance: amount 2000 with balance 500
        // shows btnGoPay, while 500 with balance 500 shows btnSendSupport.
        if(currentMoneyTotal>mineMoneyTotal)
        {
            btnSendSupport.setVisibility(View.GONE);
            btnGoPay.setVisibility(View.VISIBLE);
        }
        else
        {
            btnSendSupport.setVisibility(View.VISIBLE);
            btnGoPay.setVisibility(View.GONE);
        }
        selectMoneyTotal.setText(String.valueOf(currentMoneyTotal));
    }

    /**
     * Returns the comment exactly as typed, which is an empty string when nothing was entered; no
     * trimming or length check happens here.
     */
    public String GetSupportComments(){
        return etCommentDetail.getText().toString();
    }

    public void show() {
        // In night mode the cover is given the panel's natural height, measured with unspecified
        // (0) specs because the panel may not be laid out yet, so the cover spans exactly the
        // panel.
        if(settingEntity.GetNightStatus())
        {
            ViewGroup.LayoutParams p = dnCover.getLayoutParams();
            supportPanel.measure(0, 0);
            p.height = supportPanel.getMeasuredHeight();
            dnCover.setLayoutParams(p);
            dnCover.setVisibility(View.VISIBLE);
        }
        else
        {
            dnCover.setVisibility(View.GONE);
        }
        // The cover is configured before super.show() so its state is already in place when the
        // window first draws.
        super.show();
    }

}
