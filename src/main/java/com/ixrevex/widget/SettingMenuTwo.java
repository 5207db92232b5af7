/*
 * A bottom popup holding second-level reading settings: font size steps, screen brightness,
 * background choice and line spacing, plus a three-item grid handed to the activity. Each control
 * writes into the PageFactory's ReadSettingEntity and then tells the hosting ReadActivity to apply
 * the change through reloadPage, setBrightness or setStyle. The isAbort flag lets the code check
 * radio buttons to mirror stored settings without their listeners acting. setBg does this at
 * construction and again in showAtLocation, while the line-spacing group is synced once in the
 * constructor.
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
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.SettingMenuAdapter;
import com.ixrevex.entities.Constant;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.readhelper.PageFactory;

/**
 * 二级菜单<br>
 * 字体大小设置<br>
 * 翻页方式设置<br>
 * 文字间距设置
 */
public class SettingMenuTwo extends PopupWindow implements View.OnClickListener {
    /**
     * Ordered so that the position sent by the background listener indexes it. For example, rbBg2
     * gives 1 and backImages[1] is read_bg2, while the default 0 is read_bg8.
     */
    public static final int[] backImages = {R.color.read_bg8, R.color.read_bg2, R.color.read_bg3, R.color.read_bg4,
            R.color.read_bg5, R.color.read_bg7};

    public static final int[] fontClolors = {-7166810, -13552335, -16777216, -8768701, -7040364, -12633805};

    private TextView fontSize;
    private Context context;

    private ReadSettingEntity setting;

    private SeekBar brightnesssSeekBar;
    private RadioGroup rgBg;
    private RadioGroup rgLine;

    private String[] tabTitleList = new String[]{"翻页方式", "自动阅读", "更多"};
    private int[] tabIconList = new int[]{R.drawable.icon_readpage, R.drawable.icon_readplay, R.drawable.icon_readsetup};
    private SettingMenuAdapter adapter;

    /**
     * 是否中止检测分类事件
     */
    private boolean isAbort = false;

    private LinearLayout mLayout;

    public SettingMenuTwo(final Context context, PageFactory pagefactory) {
        super(context);
        this.context = context;
        this.setting = pagefactory.setting;

        View changeFontView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.booksetting_changefont, null);

        changeFontView.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
        changeFontView.findViewById(R.id.fontSizeReduce).setOnClickListener(this);

        fontSize = (TextView) changeFontView.findViewById(R.id.fontSize);
        // As in SettingFont, the label holds the current step and is parsed back by fontSizeAdd
        // and fontSizeReduce.
        fontSize.setText(String.valueOf(setting.fontSizeStep));

        // 设置亮度
        brightnesssSeekBar = (SeekBar) changeFontView.findViewById(R.id.brightnesssSeekBar);
        // Brightness runs 0–255. The stored value is applied before the listener is attached, so
        // building the panel does not fire it.
        brightnesssSeekBar.setMax(255);
        brightnesssSeekBar.setProgress(setting.getBrightness());
        brightnesssSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // There is no fromUser check: any progress change, whether made by the user or
                // not, is saved and applied to the activity at once.
                setting.setBrightness(progress);
                ((ReadActivity) context).setBrightness(progress);

            }
        });

        // 设置背景色
        rgBg = (RadioGroup) changeFontView.findViewById(R.id.rgBg);
        rgBg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The flag is set while setBg mirrors the stored background, so that check does
                // not re-apply the style.
                if (isAbort)
                    return;
                int position;
                // Maps the checked button to a style position, with rbBg1 and any unlisted id
                // falling to 0. For example, rbBg4 gives 3.
                switch (checkedId) {
                    case R.id.rbBg2:
                        position = 1;
                        break;
                    case R.id.rbBg3:
                        position = 2;
                        break;
                    case R.id.rbBg4:
                        position = 3;
                        break;
                    case R.id.rbBg5:
                        position = 4;
                        break;
                    case R.id.rbBg7:
                        position = 5;
                        break;

                    default:
                        position = 0;
                        break;
                }
                ((ReadActivity) context).setStyle(position);

            }
        });
        // Runs after the listener is attached but under isAbort, so only the radio state changes.
        setBg(setting.getBackgroudImage());
        // 设置行间距
        rgLine = (RadioGroup) changeFontView.findViewById(R.id.rgLine);
        rgLine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skips the change raised by the initial check below.
                if (isAbort)
                    return;
                int position;
                // rbLine1, rbLine2 and rbLine3 give positions 1–3 and spacing of 30, 60 or 90. An
                // unknown id falls back to position 2, which is 60.
                switch (checkedId) {
                    case R.id.rbLine1:
                        position = 1;
                        break;
                    case R.id.rbLine2:
                        position = 2;
                        break;
                    case R.id.rbLine3:
                        position = 3;
                        break;
                    default:
                        position = 2;
                        break;
                }
                setting.setVerticalSpacing(30 * position);
                ((ReadActivity) context).reloadPage();
            }
        });
        // Reverse of the mapping above: 60 checks rbLine2, 90 checks rbLine3, and every other
        // stored value, including 30, checks rbLine1. With isAbort raised, no reload happens.
        isAbort = true;
        switch (setting.getVerticalSpacing()) {
            case 60:
                rgLine.check(R.id.rbLine2);
                break;
            case 90:
                rgLine.check(R.id.rbLine3);
                break;
            default:
                rgLine.check(R.id.rbLine1);
                break;
        }
        isAbort = false;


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

        // Grid positions follow tabTitleList order and go to settingMenuTwoItemClick, which is
        // separate from the first menu's handler.
        gvBody.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //点击事件监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ReadActivity) context).settingMenuTwoItemClick(position);
            }
        });


        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(changeFontView);
        mLayout.addView(gvBody);
        // Lets the layout take focus so the menu key reaches the listener, which closes a showing
        // popup and consumes the key; other keys pass through.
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


        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Constant.ConValue.READ_SETTING_BACKGROUND_COLOR));
        this.setAnimationStyle(R.style.popupWindowPane_bottom);
        this.setFocusable(true);
    }

    /**
     * Returns zero until the layout has been laid out, as with any View height.
     */
    public int getLayoutHeight() {
        return mLayout.getHeight();
    }


    @Override
    public void onClick(View v) {
        // Only the two size buttons use this listener; other ids are ignored.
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
        // Same rule as SettingFont: a step below fontSizeStepMax goes up by one and reloads, while
        // at the max nothing happens.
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
        // A step above fontSizeStepMin goes down by one and reloads; at the min nothing happens.
        int currFontSizeStep = Integer.parseInt(fontSize.getText().toString().trim());
        if (currFontSizeStep > setting.fontSizeStepMin) {
            currFontSizeStep--;
            fontSize.setText(String.valueOf(currFontSizeStep));
            setting.setFontSizeStep(currFontSizeStep);
            ((ReadActivity) context).reloadPage();
        }
    }

    /**
     * Checks the radio button that matches a background color resource; read_bg8 or any unknown id
     * checks rbBg1. RadioGroup.check fires the listener, so isAbort is raised around the check and
     * lowered afterwards.
     */
    private void setBg(int backgroudImageId) {
        isAbort = true;
        switch (backgroudImageId) {
            case R.color.read_bg2:
                rgBg.check(R.id.rbBg2);
                break;
            case R.color.read_bg3:
                rgBg.check(R.id.rbBg3);
                break;
            case R.color.read_bg4:
                rgBg.check(R.id.rbBg4);
                break;
            case R.color.read_bg5:
                rgBg.check(R.id.rbBg5);
                break;
            case R.color.read_bg7:
                rgBg.check(R.id.rbBg7);
                break;
            default:
                rgBg.check(R.id.rbBg1);
                break;
        }
        isAbort = false;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Re-syncs the background buttons from the setting each time the popup opens, so they
        // match the stored background at every opening and not only at construction.
        setBg(setting.getBackgroudImage());
        super.showAtLocation(parent, gravity, x, y);
    }


}
