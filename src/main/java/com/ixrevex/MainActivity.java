/*
 * Runs the app's home screen: the bookshelf fragment fills the main container, and a right-side
 * sliding menu holds a book store area whose container_bookstore is swapped between store,
 * category, ranking, search and "my" fragments. Two radio bars drive it: rgBottomMenuFav on the
 * main screen and rgBottomMenu inside the menu, with currentMenuInt remembering which store tab
 * belongs in the menu. Unread notes, shelf backup, shelf restore and the daily store
 * recommendation are fetched on background threads. The note, backup and restore results come back
 * through handler messages 0, 1 and 2, so their views and dialogs are touched on the main thread.
 * The activity also imports a local txt file as a one-chapter book, toggles night mode, and asks
 * before exiting.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.LoginHistory;
import com.ixrevex.comp.UpdateManager;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.BookStoreConstant;
import com.ixrevex.fragment.BookClassFragment;
import com.ixrevex.fragment.BookStoreFragment;
import com.ixrevex.fragment.BookshelfFragment;
import com.ixrevex.fragment.MyFragment;
import com.ixrevex.fragment.RankFragment;
import com.ixrevex.fragment.SearchFragment;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.SettingRepo;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.Dialog_Agreement;
import com.ixrevex.widget.Dialog_cloundstepone;
import com.ixrevex.widget.Dialog_cloundsteptwo;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends StatefulActivity {
    /**
     * Two labels of the day/night toggle, of which one is visible at a time: the night label shows
     * in day mode and the day label in night mode.
     */
    private TextView daynightNight, daynightDay;
    /**
     * Night overlays for the main content and for the sliding menu; they are always shown or
     * hidden together.
     */
    private RelativeLayout dnCover;
    private RelativeLayout dnCover1;
    private ReadSettingEntity settingEntity;
    private UserSettingEntity userSetting;
    private final static int REQUEST_CODE_PICK_TXT = 200;//本地传txt书
    /**
     * rgBottomMenu is the tab bar inside the sliding menu and rgBottomMenuFav the bar on the main
     * screen; both are kept in step by hand.
     */
    private RadioGroup rgBottomMenu, rgBottomMenuFav;
    private RadioButton rblBookStore;
    private SlidingMenu slidingMenu;
    /**
     * False until the first initStore call builds the store fragment; later calls only restore the
     * tab selection.
     */
    private boolean isInitStore = false;
    private Dialog waitDialog;
    /**
     * Written by the GetNoteInfo worker thread just before it posts message 0, which reads it.
     */
    private AppNoteTotal noteTotal = null;
    /**
     * Set when LoginHistory.updateStatus() returns true; it then suppresses unread-note fetching
     * and the delayed store build, so the store is first built when the menu opens.
     */
    boolean isFirst = false;

    /**
     * Store class used by the store tab; gotoStore stores the class it shows, and onResume resets
     * it to sex + 1 (sex 2 gives 3).
     */
    private int curClass; // 当前书城默认男生还是女生
    /**
     * Read once in initSlidingMenu; 1 picks the male store on first build and any other value the
     * female one.
     */
    private int sex;
    private RelativeLayout usualBars; //除了书城显示的头部信息
    private LinearLayout SearchKey;

    /**
     * View id of the selected tab in rgBottomMenu; 0 means none yet, and it is never set to
     * radio_bookfav, so closing the menu can restore the last real tab.
     */
    private int currentMenuInt = 0;
    private LinearLayout topMorePanel;
    private TextView tvTitle, showMessage;
    private BookshelfFragment bookshelfFragment;
    private TextView tvMainTitle;
    private Button btnSearch, btnTopMore;
    private CommonDialog exitDialog;
    private Uri txtFileUri = null;
    /**
     * Null until the GetMarketCommend worker thread fills it; gotoStore reads it and
     * BookStoreCommendDel removes entries from it.
     */
    private List<AppCommendImg> bookStoreCommendList;
    private Dialog_cloundstepone dialogCloundOne;
    private Dialog_cloundsteptwo dialogCloundTwo;
    /**
     * Set by the CloundFavRecover worker thread before it posts message 2; CloundFavCreate reads
     * it when the user confirms a restore.
     */
    private List<HotImgFav> cloundList;
    private DbHelper dbhelper;
    private User localUser;
    /**
     * Refreshed at the start of each backup or restore and read inside the worker thread to build
     * the request.
     */
    private int localUId;
    Dialog_Agreement dialogBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        daynightNight = (TextView) findViewById(R.id.dayornightnight); //夜间
        daynightDay = (TextView) findViewById(R.id.dayornightday); //日间
        dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
        settingEntity = new ReadSettingEntity(this);// 阅读设置
        userSetting = new UserSettingEntity(this);//个人
        rgBottomMenuFav = (RadioGroup) findViewById(R.id.main_bottom_group);
        rblBookStore = (RadioButton) findViewById(R.id.main_radio_bookstore);
        waitDialog = new DefaultLoadDialog(this, R.style.loading_dialog);

        Intent intent = getIntent();
        // 如果intent中设置了用户的性别，则使用传递过来的性别
        if (intent.hasExtra("isMale")) {
            // An explicit gender from the launching intent replaces the stored one as 1 for male
            // or 2 for female; in that case the cache service is not started here.
            boolean isMale = intent.getBooleanExtra("isMale", true);
            CommonLocal.getInstance().setSex(isMale ? 1 : 2);
        } else {
            DbHelper dbHelper = DbHelper.Instance(this);
            // 如果没有设置默认的性别，判断是否有后台缓存的书在启动后台服务
            if (dbHelper.getShelfAndUncache() != null) {
                Intent in = new Intent(
                        "com.ixrevex.service.action.CACHEBOOK_SERVICE");
                // Limiting the intent to this package makes it explicit, which Android requires
                // for startService on newer versions.
                in.setPackage(getPackageName());
                startService(in);
            }
        }

        // processExtraData calls slidingMenu, so initSlidingMenu (run from initActivityViews) must
        // already have created it by this point.
        processExtraData(intent);
        initAgreement();
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        dbhelper = DbHelper.Instance(this);
        btnSearch = (Button) findViewById(R.id.top_search);
        btnTopMore = (Button) findViewById(R.id.top_more);
        topMorePanel = (LinearLayout) findViewById(R.id.moreDetail);
        btnSearch.setOnClickListener(new View.OnClickListener() {//搜索
            @Override
            public void onClick(View arg0) {
                // Clearing the menu bar with -1 leaves no store tab checked while search is shown;
                // currentMenuInt is not changed, so the previous tab returns when the store is
                // rebuilt.
                rgBottomMenu.check(-1);
                showBookStore(false);
                gotoSearch();
            }

        });
        btnTopMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (topMorePanel.getVisibility() == View.GONE) {
                    topMorePanel.setVisibility(View.VISIBLE);
                } else {
                    topMorePanel.setVisibility(View.GONE);
                }
            }
        });
        tvMainTitle = (TextView) findViewById(R.id.tvTitle);

        if (LoginHistory.updateStatus()) {
            isFirst = true;
        }

        // 检测更新
        new UpdateManager(this).CheckVesion(false);

        bookshelfFragment = new BookshelfFragment();

        // commitAllowingStateLoss lets the replace go through even after the activity state is
        // saved; the cost is that the change may be lost on a restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, bookshelfFragment);
        transaction.commitAllowingStateLoss();
        // Must run after the content view exists, because it looks up the menu's views and creates
        // slidingMenu and rgBottomMenu, which the click listeners above use.
        initSlidingMenu(isFirst);
        // 获取未读消息数
        if (!isFirst) {
            GetNoteInfo();
        }
        GetMarketCommend();
    }

    /* 初始化侧滑菜单 */
    private void initSlidingMenu(boolean isFirst) {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.activity_book_store);
        // 展开监听
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                // The first opening builds the store; later openings only re-check currentMenuInt.
                initStore();
            }
        });
        // 关闭监听
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing the menu by any means puts the main bar back on the bookshelf tab.
                rgBottomMenuFav.check(R.id.main_radio_bookfav);
            }
        });
        sex = CommonLocal.getInstance().getSex();

        View view = findViewById(R.id.menuLayout);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        dnCover1 = (RelativeLayout) view.findViewById(R.id.dayNightCover1);

        Button btnLeft = (Button) view.findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.back_nm);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both header buttons do the same thing: mark the shelf tab and close the menu at
                // once.
                rgBottomMenuFav.check(R.id.main_radio_bookfav);
                slidingMenu.showContent();
            }
        });
        Button btnRight = (Button) view.findViewById(R.id.btnRight);
        btnRight.setText(R.string.bookshelf);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgBottomMenuFav.check(R.id.main_radio_bookfav);
                slidingMenu.showContent();
            }
        });
        showMessage = (TextView) view.findViewById(R.id.tvFootShowMessage);
        rgBottomMenu = (RadioGroup) view.findViewById(R.id.bottom_group);
        usualBars = (RelativeLayout) view.findViewById(R.id.usualbar);
        SearchKey = (LinearLayout) view.findViewById(R.id.searchKey);
        SearchKey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Routes through bookStoreMenuClickFun so currentMenuInt becomes radio_search and
                // SearchFragment is shown before the radio is checked.
                bookStoreMenuClickFun(R.id.radio_search);
                rgBottomMenu.check(R.id.radio_search);
            }
        });
        if (!isFirst) {
            // 延迟初始化，增加显示的流畅性
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initStore();
                }
            }, 500); // 延时0.5秒
        }
    }

    /**
     * Builds the store fragment for the stored gender the first time, passing isShowDialog false
     * so no recommendation fields go into its arguments. Example: first call with currentMenuInt 0
     * and sex 1 sets currentMenuInt to radio_bookstore, shows the male store and checks the store
     * tab. check only moves the radio selection; the fragment comes from gotoStore.
     */
    public void initStore() {
        if (isInitStore) {
            rgBottomMenu.check(currentMenuInt);
        } else {
            isInitStore = true;
            // A tab tapped before the store was built (mainMenuClick) stays the one shown.
            if (currentMenuInt == 0) currentMenuInt = R.id.radio_bookstore;
            if (sex == 1) {
                gotoStore(BookStoreConstant.SCLASS_MALE, false);
            } else {
                gotoStore(BookStoreConstant.SCLASS_FEMALE, false);
            }
            rgBottomMenu.check(currentMenuInt);
        }
    }


    /**
     * 当fragment被viewpager 包含切换时，侧滑菜单会出现手势冲突造成死循环。 故传入fragment被包含的view ，针对此view进行冲突过滤
     *
     * @param v fragment被包含view
     */
    public void addIgnoredView(View v) {
        // The ignored view is replaced rather than added, so only the latest view is ever
        // excluded; calls made before the menu exists are dropped.
        if (null != slidingMenu) {
            slidingMenu.clearIgnoredViews();
            slidingMenu.addIgnoredView(v); // 解决 viewpage和slidingmenu的冲突
        }
    }

    /**
     * 判断书城是否显示
     *
     * @return
     */
    public boolean isMenuShowing() {
        return slidingMenu.isMenuShowing();
    }

    /**
     * 显示书城
     */
    public void showBookStore(boolean animate) {
        slidingMenu.showMenu(animate);
    }

    /**
     * 显示书城并切换到书城页
     */
    public void showBookStore() {
        // Unlike showBookStore(boolean), this also checks the store tab and rebuilds the store for
        // curClass with isShowDialog true, which sets currentMenuInt to radio_bookstore.
        slidingMenu.showMenu(false);
        rgBottomMenu.check(R.id.radio_bookstore);
        bookStoreMenuClickFun(R.id.radio_bookstore);
    }

    /**
     * Public entry for other screens; it always allows the recommendation dialog.
     */
    public void gotoStore(int sClass) {
        gotoStore(sClass, true);
    }

    /**
     * 男生、女生、出版进入书城
     *
     * @param sClass 书城的classID
     */
    private void gotoStore(int sClass, boolean isShowDialog) {
        // Only the store view hides the usual header and shows the search box; every other goto
        // method reverses both.
        usualBars.setVisibility(View.GONE);
        SearchKey.setVisibility(View.VISIBLE);
        curClass = sClass;
        tvTitle.setText(R.string.bookstore);
        Bundle bundle = new Bundle();
        bundle.putInt("sclass", sClass);
        bundle.putBoolean("isShowDialog", isShowDialog);
        // Copies the first recommendation whose BigClass equals sClass into the arguments.
        // Example: a list with classes 3 then 2 and sClass 2 yields the second entry's name, id
        // and cover. A null list or isShowDialog false adds no cmt keys.
        if (bookStoreCommendList != null && isShowDialog) {
            for (int i = 0; i < bookStoreCommendList.size(); i++) {
                if (bookStoreCommendList.get(i).BigClass == sClass) {
                    bundle.putString("cmtName", bookStoreCommendList.get(i).Name);
                    bundle.putInt("cmtBId", bookStoreCommendList.get(i).BId);
                    bundle.putString("cmtCover", bookStoreCommendList.get(i).Cover);
                    break;
                }
            }
        }

        // A new fragment is created on every switch, so store state is not kept between tab
        // changes.
        BookStoreFragment bookStoreFragment = new BookStoreFragment();
        bookStoreFragment.setArguments(bundle);
        changeFragment(bookStoreFragment);
    }

    private void gotoClass() {
        usualBars.setVisibility(View.VISIBLE);
        SearchKey.setVisibility(View.GONE);
        tvTitle.setText(R.string.classify);
        changeFragment(new BookClassFragment());
    }

    private void gotoRank() {
        usualBars.setVisibility(View.VISIBLE);
        SearchKey.setVisibility(View.GONE);
        tvTitle.setText(R.string.ranking);
        RankFragment rankFragment = new RankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sex", CommonLocal.getInstance().getSex());
        rankFragment.setArguments(bundle);
        changeFragment(rankFragment);
    }

    private void gotoSearch() {
        tvTitle.setText(R.string.search);
        usualBars.setVisibility(View.VISIBLE);
        SearchKey.setVisibility(View.GONE);
        changeFragment(new SearchFragment());
    }

    private void gotoMy() {
        usualBars.setVisibility(View.VISIBLE);
        SearchKey.setVisibility(View.GONE);
        tvTitle.setText(R.string.my);
        changeFragment(new MyFragment());
    }

    /**
     * 用于替换书城区域的BookStoreFragment 、BookClassFragment 、RankFragment等
     *
     * @param fragment 要切换的fragment
     */
    private void changeFragment(Fragment fragment) {
        // Nothing is added to the back stack, so the back key never pops these fragments;
        // onKeyDown handles back itself.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_bookstore, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换书架开始编辑模式
     */
    public void toEditorModel(boolean isEditor) {
        if (isEditor) {
            // While the shelf is being edited, swiping can't open the store menu, and the title
            // shows the manager label until editing ends.
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            tvMainTitle.setText(R.string.bookshelf_manager);
        } else {
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            tvMainTitle.setText(R.string.app_name);
        }
    }

    private boolean isSearchBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.container_bookstore);
        // Only a SearchFragment in the store container can take the back key; any other fragment,
        // or none, returns false.
        if (fragment != null && fragment instanceof SearchFragment) {
            return ((SearchFragment) fragment).isBack();
        }
        return false;
    }

    private void showExitDialog() {
        // Built once on first use and reused; OK clears the image loader's memory cache and
        // finishes, and any other button only cancels.
        if (null == exitDialog) {
            exitDialog = new CommonDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_ok) {
                        ImageLoader.getInstance().clearMemoryCache();
                        exitDialog.dismiss();
                        MainActivity.this.finish();
                    } else {
                        exitDialog.cancel();
                    }
                }
            });
            exitDialog.setMessages(R.string.msg_exit_app);
        }
        exitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true, so back, menu and every key pressed while finishing are reported as
        // handled; only other keys reach super.
        boolean res = true;
        if (!isFinishing()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The main bar is reset to the shelf before deciding what back does.
                rgBottomMenuFav.check(R.id.main_radio_bookfav);
                /*
                 *  如果是搜索，先让搜索页处理返回键
				 */
                if (isSearchBack()) {// do nothing
                    ;
                } else if (slidingMenu.isMenuShowing()) {
                    slidingMenu.showContent();
                } else {
                    // In shelf edit mode this method does nothing else with back.
                    if (!bookshelfFragment.isEditor()) {// 不是书架的编辑模式，显示退出对话框
                        showExitDialog();
                    }
                }
            } else if (keyCode != KeyEvent.KEYCODE_MENU) {
                res = super.onKeyDown(keyCode, event);
            }
        }
        return res;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the same extras handling as onCreate when the activity receives a new intent.
        processExtraData(intent);
    }

    private void processExtraData(Intent intent) {
        // toBookshelf wins over bid when both are present; a bid opens the detail screen, using 0
        // if the value isn't an int.
        if (intent.hasExtra("toBookshelf")) {
            rgBottomMenuFav.check(R.id.main_radio_bookfav);
            slidingMenu.showContent(false);
        } else if (intent.hasExtra("bid")) {
            Intent in = new Intent(MainActivity.this, BookDetailActivity.class);
            in.putExtra("bid",
                    intent.getIntExtra("bid", 0));
            startActivity(in);
        }
    }


    public void SetFootShowMessage(int msgTotal) {
        // Zero or a negative count hides the badge instead of showing a number.
        if (msgTotal > 0) {
            showMessage.setText(String.valueOf(msgTotal));
            showMessage.setVisibility(View.VISIBLE);
        } else {
            showMessage.setText("0");
            showMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 以后台线程的方式查询未读消息，并用handler通知主线程
     */
    private void GetNoteInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a logged-in user whose id is above 0 no request is made, and a result
                // that isn't an AppNoteTotal posts nothing.
                User user = UserLocal.getInstance().getUser();
                if (user != null) {
                    int uId = user.getId();
                    if (uId > 0) {
                        Object obj = UserUtils.GetNoteInfo(uId);
                        if (obj instanceof AppNoteTotal) {
                            noteTotal = (AppNoteTotal) obj;
                            handler.sendMessage(handler.obtainMessage(0));
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Message 0 updates the unread badge, 1 ends the shelf upload with its result, 2 shows the
     * restore choice once the cloud list is loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SetFootShowMessage(noteTotal.getCmd());
                    break;
                case 1:
                    waitDialog.dismiss();
                    ZheStatus upload = (ZheStatus) msg.obj;
                    // Only an errStatus of 200 counts as success; a null status shows the failure
                    // text.
                    Toast.makeText(MainActivity.this, upload != null && upload.getErrStatus() == 200 ? "书架上传完毕" : "书架上传失败", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    CloundFavDelNote();
                    break;
            }

        }
    };

    public void DialogShow() {
        waitDialog.show();
    }

    public void DialogDismiss() {
        waitDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 获取未读消息数
        if (!isFirst) {
            GetNoteInfo();
        }
        // The daily recommendation is only rechecked while the main bar's store radio is checked.
        if (rblBookStore.isChecked()) {
            GetMarketCommend();
        }
        // Night mode is reapplied from the stored setting each time the activity returns, using
        // the same view states as setDayOrNight.
        if (settingEntity.GetNightStatus()) {
            daynightNight.setVisibility(View.GONE);
            daynightDay.setVisibility(View.VISIBLE);
            dnCover.setVisibility(View.VISIBLE);
            dnCover1.setVisibility(View.VISIBLE);
        } else {
            daynightNight.setVisibility(View.VISIBLE);
            daynightDay.setVisibility(View.GONE);
            dnCover.setVisibility(View.GONE);
            dnCover1.setVisibility(View.GONE);

        }
        // Overwrites whatever class gotoStore last set, so the store tab goes back to the
        // gender-based class after a resume.
        curClass = CommonLocal.getInstance().getSex() + 1;

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        // Stopping the cache service here covers every exit that calls finish, including the exit
        // dialog's OK.
        Intent in = new Intent(
                "com.ixrevex.service.action.CACHEBOOK_SERVICE");
        in.setPackage(getPackageName());
        stopService(in);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void hideTopMore() {
        topMorePanel.setVisibility(View.GONE);
    }

    public void setModifyBookSelf(View view) {
        hideTopMore();
        bookshelfFragment.setModifyStatus(-1);
    }

    /**
     * Flips the stored night setting and swaps the toggle labels and both overlays to match, then
     * closes the top panel.
     */
    public void setDayOrNight(View view) {
        if (settingEntity.GetNightStatus()) {
            settingEntity.setNightOff(false);
            daynightNight.setVisibility(View.VISIBLE);
            daynightDay.setVisibility(View.GONE);
            dnCover.setVisibility(View.GONE);
            dnCover1.setVisibility(View.GONE);
        } else {
            settingEntity.setNightOn(false);
            daynightNight.setVisibility(View.GONE);
            daynightDay.setVisibility(View.VISIBLE);
            dnCover.setVisibility(View.VISIBLE);
            dnCover1.setVisibility(View.VISIBLE);
        }
        topMorePanel.setVisibility(View.GONE);
    }

    public void selectPick(View view) {
        topMorePanel.setVisibility(View.GONE);
        // A new media file uri is created before the picker opens; if that fails, no picker is
        // shown.
        txtFileUri = FileHelper.getOutputMediaFileUri();
        if (txtFileUri == null) {
            showToast("创建文件失败，请检查SD卡空间是否足够");
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("text/plain");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, txtFileUri);
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, REQUEST_CODE_PICK_TXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; a cancel leaves the shelf unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_TXT:
                    // The picked file is read through the content resolver, which opens the
                    // content and file uris a picker returns; a result intent without data makes
                    // getDataString() fail here, before the try block.
                    String fileName = Uri.decode(FileHelper.getFileName(data.getDataString()));
                    // The local book id is a random whole number from 0 to 1000000; for example, a
                    // random value of 0.4567891 gives 456789.
                    int localBookId = (int) Math.round(Math.random() * 1000000);
                    int localChapterId = 99999;//本地传书的章节ID统一为99999
                    try {
                        DbHelper db = DbHelper.Instance(this);
                        FileHelper fileHelper = new FileHelper();
                        // The book is stored as one chapter with the fixed id 99999 and the file
                        // name as its title; its chapter row is written first and a blank chapter
                        // file next, and the picked text then overwrites that file.
                        IChapterEntity chapt = new IChapterEntity();
                        chapt.ID = localChapterId;
                        chapt.BookID = localBookId;
                        chapt.NextChapterId = "-1";
                        chapt.PreviousChapterId = "0";
                        chapt.ChapterName = fileName;
                        chapt.IsVipChapter = 0;
                        chapt.noBooking = 0;
                        db.insertChapter(chapt);

                        fileHelper.createLocalChapter(localBookId, localChapterId, ""); //传入一个空白内容生成文件
                        // The shelf entry is written before the copy; if the copy throws, the
                        // catch takes the book off the shelf again and says the import failed.
                        db.setBookShelf(localBookId, "网络", fileName, localChapterId, 0, fileName, "", 0.1F, new Date(), true);
                        FileHelper.copyFile(getContentResolver().openInputStream(data.getData()), fileHelper.getFilePath(localBookId, localChapterId)); //把选中的txt文件复制为本地章节文件
                        Toast.makeText(this, "传书成功", Toast.LENGTH_LONG).show();
                        topMorePanel.setVisibility(View.GONE);
                        // The shelf fragment is reloaded so the new book shows at once.
                        bookshelfFragment.refreshBookShelf(); //刷新书架
                        MyUtil.log("保存指针成功");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DbHelper.Instance(this).deleteShelfBook(localBookId);
                        Toast.makeText(this, "传书失败", Toast.LENGTH_LONG).show();
                        MyUtil.log("保存指针失败");
                    }

                    break;
            }
        }
    }

    /**
     * 书城：男生、女生、出版
     */
    public void bookStoreMenuClick(View view) {
        int checkedId = view.getId();
        bookStoreMenuClickFun(checkedId);
    }

    private void bookStoreMenuClickFun(int checkId)

    {
        // Each store tab rebuilds its fragment; the shelf tab just closes the menu.
        switch (checkId) {
            case R.id.radio_bookfav:
                slidingMenu.showContent(false);
                break;
            case R.id.radio_bookstore:
                gotoStore(curClass);
                break;
            case R.id.radio_classify:
                gotoClass();
                break;
            case R.id.radio_ranking:
                gotoRank();
                break;
            case R.id.radio_my:
                gotoMy();
                break;
            case R.id.radio_search:
                gotoSearch();
                break;
        }
        // Choosing the shelf from the menu bar puts the radio back on the last store tab. Example:
        // on ranking, tapping the shelf closes the menu and leaves ranking checked for the next
        // opening.
        if (checkId != R.id.radio_bookfav) {
            currentMenuInt = checkId;
        } else {
            rgBottomMenu.check(currentMenuInt);
        }
    }

    /**
     * 书架、搜索、书城：男生、女生、出版、我的
     */
    public void mainMenuClick(View view) {
        int checkedId = view.getId();
        // Maps main-bar ids to the matching menu-bar ids; an unmapped id keeps the previous
        // currentMenuInt.
        switch (checkedId) {
            case R.id.top_search:
                currentMenuInt = R.id.radio_search;
                break;
            case R.id.main_radio_bookstore:
                currentMenuInt = R.id.radio_bookstore;
                break;
            case R.id.main_radio_classify:
                currentMenuInt = R.id.radio_classify;
                break;
            case R.id.main_radio_ranking:
                currentMenuInt = R.id.radio_ranking;
                break;
            case R.id.main_radio_my:
                currentMenuInt = R.id.radio_my;
                break;
        }
        // Any main-bar tab except the shelf opens the menu without animation on that tab and
        // builds its fragment.
        if (checkedId != R.id.main_radio_bookfav) {
            slidingMenu.showMenu(false);
            rgBottomMenu.check(currentMenuInt);
            bookStoreMenuClickFun(currentMenuInt);
        }
    }

    public void showBookFav() {
        slidingMenu.showContent(false);
        rgBottomMenuFav.check(R.id.main_radio_bookfav);
    }

    public void loadCloundInfo(View view) {
        hideTopMore();
        if (null == dialogCloundOne) {
            // Built once; the backup button uploads, cancel does nothing, and any other button
            // starts a restore.
            dialogCloundOne = new Dialog_cloundstepone(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCloundOne.dismiss();
                    if (v.getId() == R.id.TextBackUp) {
                        CloundFavBackUp();
                    } else if (v.getId() != R.id.TextCancel) {
                        CloundFavRecover();
                    }
                }
            });
        }
        dialogCloundOne.show();
    }

    private void CloundFavBackUp()

    {
        localUser = UserLocal.getInstance().getUser();
        if (localUser != null) {
            localUId = localUser.getId();
        } else {
            localUId = 0;
        }

        // Backup needs a logged-in user with an id above 0; otherwise only a login toast is shown.
        if (localUId > 0) {
            List<ShelfEntity> shelfEntities = dbhelper.getShelfListFav();
            String bookIdList = "";
            for (int i = 0; i < shelfEntities.size(); i++) {
                // Books with an empty image url are left out; the rest are joined with a leading
                // comma, so books 12 and 34 give ",12,34".
                if (!"".equals(shelfEntities.get(i).getImageurl())) {
                    bookIdList = bookIdList + "," + String.valueOf(shelfEntities.get(i).getBookid());
                }
            }
            // bookIdList stays the same empty literal object until a concatenation replaces it, so
            // this reference comparison detects that no book was added; in that case nothing is
            // uploaded and no message is shown.
            if (bookIdList != "") {
                waitDialog.show();
                final String bookIdList1 = bookIdList;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZheStatus cont = UserUtils.CloundFavUpload(String.valueOf(localUId), bookIdList1);
                        // The upload status goes to the handler as message 1, which dismisses the
                        // wait dialog shown above.
                        handler.sendMessage(handler.obtainMessage(1, cont));
                    }
                }).start();
            }
        } else {
            Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_LONG).show();
        }
    }

    private void CloundFavRecover() {
        localUser = UserLocal.getInstance().getUser();
        if (localUser != null) {
            localUId = localUser.getId();
        } else {
            localUId = 0;
        }
        if (localUId > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cloundList = UserUtils.CloundFavGet(String.valueOf(localUId));
                    // Message 2 is sent whatever the fetch returned; CloundFavCreate handles a
                    // null or empty list when the user confirms.
                    handler.sendMessage(handler.obtainMessage(2));
                }
            }).start();
        } else {
            Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_LONG).show();
        }

    }

    private void CloundFavDelNote() {
        if (null == dialogCloundTwo) {
            // Built once; cancel does nothing, the delete button replaces the local shelf, and any
            // other button merges the cloud books into it.
            dialogCloundTwo = new Dialog_cloundsteptwo(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCloundTwo.dismiss();
                    if (v.getId() != R.id.TextCancel) {
                        CloundFavCreate(v.getId() == R.id.TextDelFav);
                    }
                }
            });
        }
        dialogCloundTwo.show();
    }

    private void CloundFavDelLocal() {
        // Called only when the user chooses to replace the local shelf before writing the cloud
        // books.
        dbhelper.deleteShelfBook();
    }

    private void CloundFavCreate(boolean needDelOld) {
        // A null or empty cloud list writes nothing and reports that no backup exists, even if the
        // user chose to delete the local shelf.
        if (cloundList != null && cloundList.size() > 0) {

            if (needDelOld) {
                CloundFavDelLocal();
            }
            //逐本书写入本地
            for (HotImgFav hotImg : cloundList) {
                // Each cloud book is written as a shelf entry pointing at its first chapter; the
                // shelf is reloaded once after all entries are written.
                dbhelper.setBookShelf(hotImg.getBId(), hotImg.getAuthor(), hotImg.getName(), hotImg.getFirstChapterId(), 0,
                        "", hotImg.getCover(), 0.1F, new Date(), true);
            }
            bookshelfFragment.initBookshelf();
            Toast.makeText(MainActivity.this, "书架恢复完成", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.this, "之前没有备份书架", Toast.LENGTH_LONG).show();
        }
    }

    private void GetMarketCommend() {
        Calendar dc = Calendar.getInstance();
        // The day is stored with its year, so each new day refetches.
        int day = dc.get(Calendar.YEAR) * 1000 + dc.get(Calendar.DAY_OF_YEAR);
        if (day != SettingRepo.getInt(context, "bookmarketcommend", 0)) {
            // The day is saved before the fetch starts, so a failed fetch is not retried that day;
            // the list is kept only in memory, so a relaunch on the same day leaves it null.
            SettingRepo.setInt(context, "bookmarketcommend", day);
            //当天第一次启动时重新获取书城推荐
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bookStoreCommendList = BookUtils.getBookStoreCommendImg();
                }
            }).start();

        }
    }

    /*
     * 书城菜单中，显示完某个书城标签时，将这个标签删除
     * */
    public void BookStoreCommendDel(int sClass) {
        // Removes every entry of that class; i-- keeps the index on the element that shifted into
        // the removed slot. Example: classes [2, 2, 3] with sClass 2 removes both 2s and leaves
        // [3].
        for (int i = 0; i < bookStoreCommendList.size(); i++) {
            if (bookStoreCommendList.get(i).BigClass == sClass) {
                bookStoreCommendList.remove(i);
                i--;
            }
        }
    }

    private void initAgreement() {
        // Only shown while the agreement flag is unset; only btnOk stores acceptance, and every
        // button dismisses, so a refusal brings the dialog back the next time the activity is
        // created.
        if(!userSetting.myAgreement) {
            if (null == dialogBox) {
                dialogBox = new Dialog_Agreement(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btnOk:
                                userSetting.setMyAgreement(true);
                                break;
                            default:
                                break;
                        }
                        dialogBox.dismiss();
                    }
                });
            }
            /*延时函数*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogBox.show();
                }
            }, 2000);
        }
    }
}
