/*
 * Shows the user's saved books in a pull-to-refresh grid. It also lets the user multi-select and
 * delete books, and rotates a strip of text links above the grid. Background threads do the
 * database and network work: they fetch recommended books, look up chapter updates and load the
 * link texts. Each thread posts its result to the main-thread handler, which re-reads the shelf
 * from the database into the adapter. The first shelf fill waits until the grid's posted runnable
 * sets isInit. Edit mode is entered by a long press or setModifyStatus and left through isEditor.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshGridView;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.MApplication;
import com.ixrevex.MainActivity;
import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.BookshelfAdapter;
import com.ixrevex.comp.AdUtils;
import com.ixrevex.comp.BookUpdateUtil;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.entities.AppBookUpdateInfo;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.HintDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the delete/cancel buttons and the link texts, and as the
 * adapter's listener for selection count changes and the first-run callback.
 */
public class BookshelfFragment extends StatefulFragment implements View.OnClickListener,
        BookshelfAdapter.DeletedListener, BookshelfAdapter.ImageLoaderListener {

    /**
     * Message codes posted by the worker threads: recommended books stored, link texts loaded,
     * update check finished.
     */
    private final static int HANDLER_LOAD_BOOK = 1;
    private final static int HANDLER_LOAD_TEXT = 2;
    private final static int HANDLER_RELOAD = 3;

    /**
     * Stays false until the grid's posted runnable runs, so earlier initBookshelf calls skip
     * filling the adapter.
     */
    private boolean isInit;
    private ViewFlipper viewfli;
    private CommonDialog dialogBox;
    private Button btnDelete;
    private DbHelper dbhelper;
    private BookshelfAdapter adapter;
    private boolean isFirst;
    private View delView;
    private PullToRefreshGridView pullToRefreshGridView;
    private View topLayout;
    /**
     * Holds the stored "fetch recommendations" flag; loadBookData clears both this copy and the
     * stored one once a non-empty list has been saved.
     */
    private boolean isGetCommend;

    @Override
    protected int setContentView() {
        return R.layout.fragment_bookfav;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        dbhelper = DbHelper.Instance(getActivity());
        isGetCommend = CommonLocal.getInstance().isGetComment();
        isFirst = CommonLocal.getInstance().isFirstBookshelf();

        pullToRefreshGridView = new PullToRefreshGridView(getActivity());
        // Only pull-down refresh is enabled; pull-up and scroll loading stay off, so
        // onPullUpToRefresh is never expected to do work.
        pullToRefreshGridView.setPullRefreshEnabled(true);
        pullToRefreshGridView.setPullLoadEnabled(false);
        pullToRefreshGridView.setScrollLoadEnabled(false);
        GridView gridView = pullToRefreshGridView.getRefreshableView();
        adapter = new BookshelfAdapter(getActivity());
        adapter.setDeletedListener(this);
        gridView.setAdapter(adapter);
        // Converts 12dp to pixels for the grid's side padding; on a screen with density 2.0 this
        // gives 24px.
        int padding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        gridView.setPadding(padding, 0, padding, 0);
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainActivity) getActivity()).hideTopMore();
                // Returning false lets the grid go on handling the touch after the top menu is
                // hidden.
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShelfEntity shelfEntity = adapter.getItem(position);
                // An entry with book id 0 opens the store instead of a book, as the blank entry
                // appended in initBookshelf would.
                if (shelfEntity.getBookid() == 0) {
                    ((MainActivity) getActivity()).showBookStore();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bid", shelfEntity.getBookid());
                    // A saved chapter id above 0 resumes reading at that chapter with the shelf
                    // data passed along; otherwise the book's detail page opens.
                    if (shelfEntity.getChapterid() > 0) {
                        intent.putExtra("cid", shelfEntity.getChapterid());
                        intent.putExtra("cover", shelfEntity.getImageurl());
                        intent.putExtra("author", shelfEntity.getAuthor());
                        intent.putExtra("bname", shelfEntity.getBookname());
                        intent.putExtra("lastChapterId", shelfEntity.getNewChapterId());
                        intent.putExtra("continueread", true);
                        intent.putExtra("bookStatus", shelfEntity.getBookStatus());
                        intent.setClass(getActivity(), ReadActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), BookDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isTrue = false;
                ShelfEntity shelfEntity = adapter.getItem(position);
                // Edit mode starts only on an entry with a non-zero id and only when not already
                // in multi-select; pull refresh is turned off so a refresh can't reload the list
                // mid-selection.
                if (shelfEntity.getId() != 0 && !adapter.isMul()) {
                    isTrue = true;
                    pullToRefreshGridView.setPullRefreshEnabled(false);
                    adapter.setMul(true, position);
                    btnDelete.setText(String.format(getString(R.string.delete), adapter.getDeleteArray().size()));
                    adapter.notifyDataSetChanged();
                    topLayout.setVisibility(View.GONE);
                    delView.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).toEditorModel(true);
                }

                // Returning true consumes the long press, so the item click does not also fire.
                return isTrue;
            }
        });

        // Runs after the grid is attached and laid out; only from here on can initBookshelf put
        // data into the adapter.
        gridView.post(new Runnable() {

            @Override
            public void run() {
                isInit = true;
                initBookshelf();
            }
        });
        delView = rootView.findViewById(R.id.delLayout);
        btnDelete = (Button) rootView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        viewfli = (ViewFlipper) rootView.findViewById(R.id.viewfli);
        topLayout = rootView.findViewById(R.id.topLayout);

        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // beforeRefreshDate is an inherited field, stamped before the update check starts.
                beforeRefreshDate = new Date();
                loadUpdateinfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
        container.addView(pullToRefreshGridView);
    }

    /**
     * Runs on the main thread and receives the results posted by the worker threads in this class.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the host is finishing are dropped, so no views are
            // touched.
            if (!isFinishing()) {
                switch (msg.what) {
                    // Recommended books were just written to the database, so the shelf is
                    // reloaded and their update info fetched.
                    case HANDLER_LOAD_BOOK:
                        initBookshelf();
                        loadUpdateinfo();
                        break;
                    case HANDLER_LOAD_TEXT:
                        parseText((List<AdInfo>) msg.obj);
                        break;
                    case HANDLER_RELOAD:
                        pullToRefreshGridView.onPullDownRefreshComplete();
                        pullToRefreshGridView.setLastUpdatedLabel(CFun.getCurrentDate());
                        // loadUpdateinfo posts a boxed Boolean, so toString gives "true" or
                        // "false" and parsing gets it back; the shelf is re-read only on true.
                        boolean result = Boolean.parseBoolean(msg.obj.toString());
                        if (result) {
                            initBookshelf();
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The shared change flag is acted on only when this fragment is visible and its views and
        // data are ready; it is cleared before the reload.
        if (MApplication.isBookshelfChange && !isHidden() && isInitViews() && isPreparedData()) {
            MApplication.isBookshelfChange = false;
            MyUtil.log("onResume");
            initBookshelf();
        }
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        // A full load follows, so any pending change flag is already covered.
        MApplication.isBookshelfChange = false;
        if (!isFinishing()) {
            // On the first shelf visit the adapter is given this fragment instead of an update
            // check being started.
            if (isFirst) {
                adapter.isFirst(this);
            } else {
                loadUpdateinfo();
            }
            initBookshelf();
            loadText();
        }
    }

    public void initBookshelf() {
        if (!isFinishing()) {
            // The recommendation fetch runs whatever isInit is; its completion message reloads the
            // shelf later.
            if (isGetCommend) {// 获取推荐书籍
                loadBookData();
            }
            if (isInit) {
                MyUtil.log("initBookshelf");
                List<ShelfEntity> shelfEntities = dbhelper.getShelfListFav();
                // A blank entry is always appended after the saved books, so the adapter never
                // receives an empty list.
                shelfEntities.add(new ShelfEntity());
                adapter.setData(shelfEntities);
            }
        }
    }

    private void loadBookData() {
        MyUtil.log("loadBookData");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The stored sex setting is passed to the recommendation lookup.
                int sex = CommonLocal.getInstance().getSex();
                List<HotImgFav> list = BookUtils.getHotImgFav(sex);
                // A null or empty result leaves the flag set, so a later initBookshelf tries
                // again.
                if (list != null && !list.isEmpty()) {
                    isGetCommend = false;
                    CommonLocal.getInstance().setGetComment(false);
                    for (HotImgFav hotImg : list) {
                        // Each recommended book is stored on the shelf with its first chapter id
                        // and cover.
                        dbhelper.setBookShelf(hotImg.getBId(), hotImg.getAuthor(), hotImg.getName(),
                                hotImg.getFirstChapterId(), 0, "", hotImg.getCover(), 0.1f, new Date(), true);
                    }
                    handler.sendEmptyMessage(HANDLER_LOAD_BOOK);
                }
            }
        }).start();
    }

    private void loadText() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<AdInfo> adInfos = AdUtils.GetIndexAdInfo(1, 20);
                // The list is handed to the handler so the views are built on the main thread.
                handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_TEXT, adInfos));
            }
        }).start();
    }

    private void parseText(List<AdInfo> adInfos) {
        // With no entries, the top bar and flipper are left as they are.
        if (!adInfos.isEmpty()) {
            topLayout.setVisibility(View.VISIBLE);
            viewfli.removeAllViews();
            for (AdInfo adInfo : adInfos) {

                TextView tv = new TextView(getActivity());
                tv.setText(adInfo.className);
                tv.setTextSize(15f);
                tv.setTextColor(getActivity().getResources().getColor(R.color.black6));
                // The tag holds the class id, which the default branch of onClick reads as the
                // book id to open.
                tv.setTag(adInfo.ClassId);
                tv.setOnClickListener(this);
                viewfli.addView(tv);
            }
            viewfli.setInAnimation(getActivity(), R.anim.push_up_in);
            viewfli.setOutAnimation(getActivity(), R.anim.push_up_out);
            viewfli.startFlipping();
        }
    }

    /**
     * Leaves multi-select mode and restores the normal layout; returns true only if edit mode was
     * active, so a caller can tell whether anything was undone.
     */
    public boolean isEditor() {
        boolean result = false;
        if (adapter.isMul()) {
            adapter.setMul(false);
            adapter.notifyDataSetChanged();
            delView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).toEditorModel(false);
            pullToRefreshGridView.setPullRefreshEnabled(true);
            // The top bar comes back only if the flipper has link texts; otherwise it stays
            // hidden.
            if (viewfli.getChildCount() > 0) {
                topLayout.setVisibility(View.VISIBLE);
            }
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                if (adapter.getDeleteArray().size() == 0) {
                    showToast("请选择书籍");
                } else {
                    // The dialog is created once and reused; its listener reads the adapter's
                    // current selection each time OK is pressed.
                    if (dialogBox == null) {
                        dialogBox = new CommonDialog(getActivity(), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.btn_ok) {
                                    List<ShelfEntity> list = new ArrayList<>();
                                    // Keys are grid positions and values are shelf record ids;
                                    // each pair adds the entity, deletes its database row and
                                    // drops its cached catalog.
                                    SparseIntArray array = adapter.getDeleteArray();
                                    int size = array.size();
                                    for (int i = 0; i < size; i++) {
                                        int id = array.valueAt(i);
                                        int position = array.keyAt(i);
                                        list.add(adapter.getItem(position));
                                        dbhelper.deleteShelf(id);
                                        // list grows by one per pass, so list.get(i) is the entity
                                        // just added for this pair.
                                        CatalogLocal.getInstance().remove(list.get(i).getBookid());
                                    }
                                    // Entities are collected before removeMul runs, so positions
                                    // still match the adapter while reading.
                                    adapter.removeMul(list);
                                    isEditor();
                                    dialogBox.dismiss();
                                } else {
                                    dialogBox.dismiss();
                                }
                            }
                        });
                        dialogBox.setMessages(R.string.msg_delete_collect);
                    }
                    dialogBox.show();
                }
                break;
            case R.id.btnCancel:
                isEditor();
                break;
            default:
                // Any other clicked view is a flipper text whose Integer tag is opened as a book
                // id.
                int bookId = (Integer) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("bid", bookId);
                intent.setClass(getActivity(), BookDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void loadUpdateinfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isSuccess = false;
                // An empty id string skips the network call, and isSuccess stays false.
                String bIdList = dbhelper.getBookShelfNeedUpdate();
                if (!TextUtils.isEmpty(bIdList)) {
                    List<AppBookUpdateInfo> bookUpdateInfo = BookUpdateUtil.GetBookList(bIdList);
                    if (bookUpdateInfo != null && !bookUpdateInfo.isEmpty()) {
                        int size = bookUpdateInfo.size();
                        for (int i = 0; i < size; i++) {
                            dbhelper.updateBookShelfNeedUpdate(bookUpdateInfo.get(i).getbId(), bookUpdateInfo.get(i)
                                    .getStatusOver(), bookUpdateInfo.get(i).getLastChapterId());
                        }
                        // Success means at least one update record was received and written.
                        isSuccess = true;
                    }
                }
                // Posted on every outcome, so the pull indicator always completes even when
                // nothing changed.
                handler.sendMessage(handler.obtainMessage(HANDLER_RELOAD, isSuccess));
            }
        }).start();
    }

    @Override
    public void onDetach() {
        // Clears pending handler messages so results posted after detach are not handled.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public void update(int size) {
        btnDelete.setText(String.format(getString(R.string.delete), size));
    }

    /**
     * When the side menu is not showing, the first-run flag is cleared and stored, and a hint
     * dialog is shown; store setup and the cache service start happen either way.
     */
    @Override
    public void show() {
        if (!isFinishing()) {
            if (!((MainActivity) getActivity()).isMenuShowing()) {
                isFirst = false;
                CommonLocal.getInstance().setFirstBookshelf(false);
                new HintDialog(getActivity()).show();
            }
            ((MainActivity) getActivity()).initStore();
            Intent in = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
            // Setting the package limits the service intent to this app.
            in.setPackage(getActivity().getPackageName());
            getActivity().startService(in);
        }
    }

    /**
     * Enters edit mode with the given position selected, the same steps as a long press but
     * without its id and mode checks.
     */
    public void setModifyStatus(int position) {
        pullToRefreshGridView.setPullRefreshEnabled(false);
        adapter.setMul(true, position);
        btnDelete.setText(String.format(getString(R.string.delete), adapter.getDeleteArray().size()));
        adapter.notifyDataSetChanged();
        topLayout.setVisibility(View.GONE);
        delView.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).toEditorModel(true);
    }

    /**
     * Starts the same update check as a pull-down refresh without the user pulling.
     */
    public void refreshBookShelf() {
        beforeRefreshDate = new Date();
        loadUpdateinfo();
    }
}
