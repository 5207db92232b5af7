/*
 * A popup panel that steps the reading font size up or down and prepares a color-picker dialog for
 * the text color. The constructor inflates the panel, shows the current step from the shared
 * ReadSettingEntity and builds the dialog. The +/- buttons route through onClick to fontSizeAdd or
 * fontSizeReduce. Every change is written into the same setting object and followed by a
 * reloadPage call on the hosting context, which must be a ReadActivity or the cast fails when a
 * button is tapped.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.Constant;
import com.ixrevex.entities.ReadSettingEntity;

/**
 * 字体设置
 */
public class SettingFont extends PopupWindow implements View.OnClickListener {
    private TextView fontSize;
    private Context context;

    private ReadSettingEntity setting;
    private Dialog dialog;
    private ColorPickerDialog colorPickerDialog;
    private LinearLayout layout;

    @SuppressLint("InflateParams")
    public SettingFont(Context context, final ReadSettingEntity setting) {
        super(context);
        this.context = context;
        this.setting = setting;

        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.booksetting_changefont, null);

        contentView.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
        contentView.findViewById(R.id.fontSizeReduce).setOnClickListener(this);

        fontSize = (TextView) contentView.findViewById(R.id.fontSize);
        // The label doubles as the current step: fontSizeAdd and fontSizeReduce parse it back
        // rather than reading setting.fontSizeStep again.
        fontSize.setText(String.valueOf(setting.fontSizeStep));

        this.setFontColor();

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        this.setBackgroundDrawable(new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR));
    }

    /**
     * 设置字体颜色
     */
    private void setFontColor() {

        // Seeded with the current text color and wrapped in the dialog built below; the dialog is
        // kept in the dialog field rather than shown here.
        colorPickerDialog = new ColorPickerDialog(context, null, setting.getTextColor());
        layout = new LinearLayout(context);
        layout.setPadding(20, 20, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER_HORIZONTAL;
        colorPickerDialog.setLayoutParams(parms);

        layout.addView(colorPickerDialog);

        dialog = new AlertDialog.Builder(this.context).setTitle("请选择颜色").setView(layout).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm the picked color goes to both the body text and the info text, then
                // the page is reloaded so the new color is drawn.
                setting.setTextColor(colorPickerDialog.getColor());
                setting.setInfoTextColor(colorPickerDialog.getColor());
                ((ReadActivity) context).reloadPage();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).create();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two size buttons are registered with this listener, so
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.fontSizeReduce:
                fontSizeReduce();
                break;
            case R.id.fontSizeAdd:

                fontSizeAdd();
                break;
            default:
                break;
        }

    }

    /**
     * 增加字体大小
     */
    private void fontSizeAdd() {
        // Parses the displayed step, which moves only while it is below fontSizeStepMax. For
        // example, with a max of 10, a shown 9 becomes 10 and reloads, while a shown 10 is left as
        // is with no reload.
        int currFontSizeStep = Integer.parseInt(fontSize.getText().toString().trim());
        if (currFontSizeStep < setting.fontSizeStepMax) {

            currFontSizeStep++;
            fontSize.setText(String.valueOf(currFontSizeStep));
            setting.setFontSizeStep(currFontSizeStep);
            ((ReadActivity) context).reloadPage();
        }
    }

    /**
     * 减小字体大小
     */
    private void fontSizeReduce() {
        // Mirror of fontSizeAdd: with a fontSizeStepMin of 1, a shown 2 becomes 1 and reloads,
        // while a shown 1 stays put.
        int currFontSizeStep = Integer.parseInt(fontSize.getText().toString().trim());
        if (currFontSizeStep > setting.fontSizeStepMin) {

            currFontSizeStep--;
            fontSize.setText(String.valueOf(currFontSizeStep));
            setting.setFontSizeStep(currFontSizeStep);
            ((ReadActivity) context).reloadPage();
        }
    }


}
