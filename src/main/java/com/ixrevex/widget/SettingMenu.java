/*
 * A bottom popup menu that combines a chapter progress bar with a three-item grid of actions, all
 * carried out through the hosting ReadActivity. Dragging the bar sends a 0–100 position to the
 * PageFactory and reloads the page, while the prev/next labels jump chapters and reset the bar.
 * The isChange flag separates user moves from programmatic ones: showAtLocation and the chapter
 * buttons lower it around setProgress, so syncing the bar never triggers a reload. setMode swaps
 * the middle grid item between its night and day label and icon.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.SettingMenuAdapter;
import com.ixrevex.entities.Constant;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.readhelper.PageFactory;

public class SettingMenu extends PopupWindow {
    private ReadSettingEntity settingEntity;
    private PageFactory pageFactory;

    private SeekBar progressSeekBar;
    private TextView textPre;
    private TextView textNext;

    /**
     * The middle grid item shows one of these label/icon pairs; setMode writes the other pair into
     * index 1 of the arrays below.
     */
    private String READ_NIGHT_TEXT = "夜间";
    private String READ_DAY_TEXT = "日间";

    private int READ_NIGHT = R.drawable.icon_readnight;
    private int READ_DAY = R.drawable.icon_readday;

    /**
     * Index 1 of both arrays is the night/day toggle. setMode rewrites it in place after the
     * adapter has been built on these arrays.
     */
    private String[] tabTitleList = new String[]{"目录", READ_NIGHT_TEXT, "设置"};
    private int[] tabIconList = new int[]{R.drawable.icon_readcatalog, READ_NIGHT, R.drawable.icon_aa};
    private SettingMenuAdapter adapter;

    private LinearLayout mLayout;
    /**
     * 判断是否为手动拖动
     */
    private Boolean isChange = true;

    public SettingMenu(final Context context, PageFactory pagefactory) {
        super(context);

        this.settingEntity = pagefactory.setting;
        this.pageFactory = pagefactory;

        View changeProcessView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.booksetting_changeprogress, null);


        progressSeekBar = (SeekBar) changeProcessView.findViewById(R.id.progressSeekBar);
        // The bar yields a 0–100 value that is passed straight to PageFactory.setProgress.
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
                // Acted on only when isChange is true, which keeps the syncing calls in
                // showAtLocation and the chapter buttons from reloading the page.
                if (isChange) {

                    pageFactory.setProgress(progress);
                    ((ReadActivity) context).reloadPage();
                }

            }
        });


        textPre = (TextView) changeProcessView.findViewById(R.id.processPre);
        textNext = (TextView) changeProcessView.findViewById(R.id.processNext);

        textPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ReadActivity) context).goChapter("pre");
                // After a chapter jump the bar goes back to the start, muted as in showAtLocation.
                isChange = false;
                progressSeekBar.setProgress(0);
                isChange = true;
            }
        });

        textNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ReadActivity) context).goChapter("next");
                isChange = false;
                progressSeekBar.setProgress(0);
                isChange = true;
            }
        });

        GridView gvBody = new GridView(context);
        gvBody.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gvBody.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvBody.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gvBody.setVerticalSpacing(10);
        gvBody.setHorizontalSpacing(7);
        gvBody.setPadding(10, 5, 10, 5);
        gvBody.setGravity(Gravity.CENTER);
        gvBody.setNumColumns(3);

        adapter = new SettingMenuAdapter(context, tabIconList, tabTitleList);
        gvBody.setAdapter(adapter);

        // Grid position 0, 1 or 2 follows tabTitleList order and is handed to the activity to act
        // on.
        gvBody.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //点击事件监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ReadActivity) context).settingMenuItemClick(position);
            }
        });

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(changeProcessView);
        mLayout.addView(gvBody);
        // Lets the layout hold focus so it can receive the menu key. Together with
        // setFocusable(true) below, pressing menu while the popup is showing closes it and
        // consumes the event; any other key passes through.
        mLayout.setFocusableInTouchMode(true);
        mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setContentView(mLayout);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR));
        setAnimationStyle(R.style.popupWindowPane_bottom);
        setFocusable(true);
    }

    public int getLayoutHeight() {
        // Returns 0 until the layout has been measured and laid out, so it is only meaningful
        // after the popup has been shown.
        return mLayout.getHeight();
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Syncs the bar to the factory's current progress with isChange lowered, so the sync
        // itself does not call reloadPage, then shows the popup.
        isChange = false;
        progressSeekBar.setProgress(pageFactory.getProgress());
        isChange = true;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The isChange parameter shadows the seek-bar field, so here it only decides whether
     * settingEntity is updated. Night mode on shows the day label and icon, and off shows the
     * night ones; notifyDataSetChanged then redraws the grid.
     */
    public void setMode(boolean isNightMode, boolean isChange) {
        if (isNightMode) {
            tabTitleList[1] = READ_DAY_TEXT;
            tabIconList[1] = READ_DAY;
            if (isChange) {
                settingEntity.setNightOn(false);
            }

        } else {
            tabTitleList[1] = READ_NIGHT_TEXT;
            tabIconList[1] = READ_NIGHT;
            if (isChange) {
                settingEntity.setNightOff(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
