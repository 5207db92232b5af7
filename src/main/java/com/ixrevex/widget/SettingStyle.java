/*
 * Shows a full-width popup with a radio group for choosing the book's page-turn style, over a
 * translucent background. The constructor inflates the layout, attaches the checked-change
 * listener, then preselects the button matching the stored setting. While it preselects, the
 * isAbort flag keeps the listener from writing back. When the user picks a button, the choice
 * becomes a page-change code, which is stored in the settings entity and passed to the hosting
 * reading activity.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.Constant;
import com.ixrevex.entities.ReadSettingEntity;

/**
 * 设置书籍翻页类型
 * 
 * 
 */

public class SettingStyle extends PopupWindow {

    private RadioGroup radioGroup;
    /**
     * 必须定义boolean 不然setOnCheckedChangeListener()加载样式的时候也会加载一遍触发事件
     */
    private boolean isAbort = false;

    @SuppressLint("InflateParams")
    public SettingStyle(final Context context,final ReadSettingEntity setting) {
        super(context);
        // 获取布局文件booksetting_style.xml的视图
        View customView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.booksetting_style, null);

        radioGroup = (RadioGroup) customView.findViewById(R.id.radioGroup);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Skipped while setChangePage is checking a button from code, so only real
                        // user picks update the settings and the activity.
                        if (!isAbort) {
                            int changePage=1;
                            // Button ids map to codes: style2 gives 3, style3 gives 2, and style1
                            // or any other id gives 1. setChangePage below uses the inverse
                            // mapping.
                            switch (checkedId) {
                            case R.id.style2:
                                changePage=3;
                                break;
                            case R.id.style3:
                                changePage=2;
                                break;
                            default:
                                changePage=1;
                                break;
                            }
                            // The entity is updated first; then the context is cast to
                            // ReadActivity, so this popup needs a ReadActivity as its context.
                            setting.setChangePage(changePage);
                            ((ReadActivity) context).setChangePage(changePage);
                        }
                    }

                });
        // Must run after radioGroup is assigned and the listener attached; the isAbort flag
        // suppresses the callback that this check triggers.
        setChangePage(setting.getChangePage());
        // 设置弹出窗体的View
        this.setContentView(customView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        // 实例化一个半透明黑色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    /**
     * Checks the button for a code, e.g. 2 checks style3, and any unknown code falls back to
     * style1. isAbort is raised around the check so the listener ignores the resulting callback.
     */
    private void setChangePage(int changePage) {
        isAbort = true;
        switch (changePage) {
        case 3:
            radioGroup.check(R.id.style2);
            break;
        case 2:
            radioGroup.check(R.id.style3);
            break;
        default:
            radioGroup.check(R.id.style1);
            break;
        }
        isAbort = false;
    }

}
