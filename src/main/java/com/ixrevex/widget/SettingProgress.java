/*
 * A popup with a 0–100 progress bar and prev/next chapter labels for the reader. Moving the bar
 * passes its value to PageFactory.setProgress and reloads the page through the hosting
 * ReadActivity, but only while isChange is true. showAtLocation syncs the bar to the factory with
 * the flag lowered, then raises it.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.Constant;
import com.ixrevex.readhelper.PageFactory;

/**
 * 进度设置
 */
public class SettingProgress extends PopupWindow {
    private SeekBar progressSeekBar;
    private TextView textPre;
    private TextView textNext;
    private PageFactory pageFactory;
    /**
     * 判断是否为手动拖动
     */
    private Boolean isChange = false;

    @SuppressLint("InflateParams")
    public SettingProgress(final Context context, PageFactory mPageFactory) {
        super(context);

        this.pageFactory=mPageFactory;

        View changeProcessView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.booksetting_changeprogress, null);


        progressSeekBar = (SeekBar) changeProcessView.findViewById(R.id.progressSeekBar);
        // With a max of 100, the value sent to the factory is always between 0 and 100.
        progressSeekBar.setMax(100);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The flag stays false until the first showAtLocation, so no progress change
                // before the popup is first shown reaches the factory.
                if (isChange) {
                    pageFactory.setProgress(progress);
                    ((ReadActivity) context).reloadPage();
                }

            }
        });


        textPre = (TextView) changeProcessView.findViewById(R.id.processPre);
        textNext = (TextView) changeProcessView.findViewById(R.id.processNext);

        // Chapter jumps only call the activity. Unlike in SettingMenu, the bar is not reset here
        // and keeps its value until the next showAtLocation.
        textPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ReadActivity) context).goChapter("pre");
            }
        });

        textNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ReadActivity) context).goChapter("next");
            }
        });

        this.setContentView(changeProcessView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        this.setBackgroundDrawable(new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR));
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Lowering the flag keeps the sync from calling the factory's setProgress and reloadPage.
        // For example, a factory at 40 moves the bar to 40 without a reload.
        isChange = false;
        progressSeekBar.setProgress(pageFactory.getProgress());
        isChange = true;
        super.showAtLocation(parent, gravity, x, y);
    }

}
