/*
 * Shows a book's chapter catalog in a pull-to-refresh list and can download chapters one after
 * another in the background. initViews reads the book's arguments, builds the list and its row
 * colouring, then calls loadData. loadData fills the list from one of three sources: a cached
 * catalog, server pages, or a local text file split at chapter headings. Background threads never
 * touch views; they post results to the handler, which updates the list on the main thread. The
 * batch download is a chain, DownLoadChapter → worker thread → handler → DownLoadChapter, with one
 * chapter in flight at a time, and it reads the rows already in the adapter.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.BookDetailChapterMoreActivity;
import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterItem;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.UserLoadDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class BookDetailChapterFragment extends StatefulFragment {
    private int bId = 0;
    /**
     * Chapter the reader came from; when above 0 it is highlighted, scrolled to, and used as the
     * download start point.
     */
    private int cId = 0;
    private int lastChapterId = 0;
    private int bookStatus = 0;
    private PullToRefreshListView pullToRefreshListView;
    private CommonAdapter<AppChapterItem> adapter;
    private View noDataView;
    private View errorView;

    private static final int HANDLER_INIT = 1;
    private static final int HANDLER_MORE = 2;
    private static final int HANDLER_FILL = 3;
    private static final int DOANLOAD_CHAPTER = 4;
    /**
     * Raised to 10000 in initViews when cId > 0 and rankClass is 0, so the whole catalog comes
     * back as one page; only that size lets the catalog be cached.
     */
    private int pageSize = 50;
    private Dialog dialog;
    ListView listView;
    private int uId = 0;
    /**
     * Checked before each step of the download chain; DownChapterFileStop clears it, and the chain
     * halts at the next step after any request already running finishes.
     */
    private boolean downChapterAvailable = true;

    /**
     * Snapshot of the adapter rows taken by DownChapterFile; currentChapterStep indexes the next
     * row to download.
     */
    private List<AppChapterItem> chapterList;
    private int chapterTotal;
    private int currentChapterStep;


    private int rankClass = 0;

    /**
     * True when the cover string is empty and the book is on the shelf; loading then splits a
     * local file instead of calling the server.
     */
    private boolean isLocationBook;
    private FileHelper fileHelper = new FileHelper();
    private DbHelper db;
    private int bookingClass = 0;
    private String cover;
    private String bName;
    private String author;
    private boolean isRead;

    @Override
    protected int setContentView() {
        return R.layout.common_refresh_container;
    }

    @Override
    protected void initViews(final View rootView) {
        super.initViews(rootView);
        uId = UserLocal.getInstance().getUser().getId();
        bId = getArguments().getInt("bid", 0);
        bookingClass = getArguments().getInt("bookingclass");
        cId = getArguments().getInt("cid", 0);
        lastChapterId = getArguments().getInt("lastChapterId", 0);
        bookStatus = getArguments().getInt("bookStatus", 0);
        rankClass = getArguments().getInt("rclass", 0);
        cover = getArguments().getString("cover");
        bName = getArguments().getString("bname");
        author = getArguments().getString("author");
        isRead = getArguments().getBoolean("isRead",false);
        dbHelper = DbHelper.Instance(getActivity());
        // dbHelper must be assigned on the line above, because isBookshelf depends on it and
        // loadData reads isBookshelf later.
        isBookshelf = dbHelper.getBookShelf(bId) != null;
        isFirstSplitChapter = false;
        isLocationBook = cover.equals("") && isBookshelf ;
        db = DbHelper.Instance(getActivity());
        // Whole-catalog mode: a single huge page lets setSelection reach cId without paging.
        if(cId > 0 && rankClass == 0)
            pageSize = 10000;
        // The local-file case uses a dialog with its own message and hides batch download, and the
        // cast requires the host to be BookDetailChapterMoreActivity.
        if(!isLocationBook)
            dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
        else {
            dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog,"正在智能断章，请稍后...");
            ((BookDetailChapterMoreActivity) getActivity()).setBatchDownLoadHide();
        }
        pullToRefreshListView = new PullToRefreshListView(getActivity());

        // Further pages load when the user scrolls to the end, which calls onPullUpToRefresh;
        // pulling up by hand is disabled.
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        adapter = new CommonAdapter<AppChapterItem>(
                getActivity(), R.layout.bookdetail_chapteritem) {
            final int bgora = getResources().getColor(R.color.bgora);
            final int black3 =  getResources().getColor(R.color.black3);
            final int black9 =  getResources().getColor(R.color.black9);
            final int lightgray =  getResources().getColor(R.color.lightgray);
            final int nodowncolor = getResources().getColor(R.color.chapterlistnodownloadcolor);
            @Override
            public void convert(ViewHolder holder, AppChapterItem item, int position) {
                // Row colours: the current chapter gets bgora; when cId > 0, chapters with no
                // local file get nodowncolor; otherwise black3. When cId is 0 no file check is
                // made.
                if(cId > 0 && item.CId == cId)
                    holder.setText(R.id.chapterName, item.CName).setTextColor(bgora);
                else if(cId > 0 && !fileHelper.isExist(bId,item.CId))
                    holder.setText(R.id.chapterName,item.CName).setTextColor(nodowncolor);
                else
                    holder.setText(R.id.chapterName, item.CName).setTextColor(black3);
                // The Vip column shows empty text for Vip == 1 and a fixed label for every other
                // value.
                holder.setText(R.id.chapterVip,item.Vip == 1 ? "" : "免费").setTextColor(lightgray);
            }
        };
        listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        final int padding = applyDimension(10);
        listView.setPadding(padding, 0, padding, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppChapterItem chapterItem = adapter.getItem(position);
                goToRead(chapterItem.CId);

            }
        });
        noDataView = rootView.findViewById(R.id.no_data);
        errorView = rootView.findViewById(R.id.error);
        // Tapping the error view retries a full load with the dialog shown.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadData(false);
            }
        });

        FrameLayout container = (FrameLayout) rootView
                .findViewById(R.id.container);
        container.addView(pullToRefreshListView);
        container.setVisibility(View.VISIBLE);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadData(false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadData(true);

                    }

                });
        // All three views stay hidden until the first handler message picks which one to show.
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        pullToRefreshListView.setVisibility(View.GONE);

        // A shelf book with a cached catalog is filled almost at once by HANDLER_FILL, so the
        // loading dialog is shown only when that fast path is not expected.
        if (!isBookshelf || !CatalogLocal.getInstance().isExist(bId)) {
            dialog.show();
        }
        loadData(false);
    }


    @Override
    protected void prepareData() {
        super.prepareData();
    }

    /**
     * Runs on a new thread and always posts exactly one HANDLER_INIT or HANDLER_MORE message from
     * finally, even after an early return or an exception.
     */
    private void loadData(final boolean isMore) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppChapterList chapterList = null;
                try {
                    int page = 1;
                    if (isMore) {
                        // The next page is one past the page count Common.GetPageCount reports for
                        // the rows already shown with pageSize.
                        page = Common.GetPageCount(adapter.getCount(),
                                pageSize) + 1;
                    } else {
                        if (isBookshelf) {
                            List<AppChapterItem> list = CatalogLocal.getInstance().getCatalog(bId);
                            // A cached catalog is shown at once. For ranked lists (reversed first)
                            // and local books that is final, and the return still triggers
                            // finally, which posts HANDLER_INIT with null. parseData ignores that
                            // null because the adapter is no longer empty. Other books continue
                            // and refresh from the server.
                            if (list != null && !list.isEmpty()) {
                                if (rankClass != 0) {
                                    Collections.reverse(list);
                                }
                                handler.sendMessage(handler.obtainMessage(HANDLER_FILL, list));
                                if (rankClass != 0 || isLocationBook)
                                    return;
                            }
                        }
                    }

                    if (isLocationBook)
                        chapterList = SeparateChapter();
                    else
                        chapterList = BookDetailUtils.getChapterList(bId, page, pageSize, rankClass);

                    // Only a full catalog fetched for a shelf book is cached, so a partial page
                    // never overwrites it.
                    if (isBookshelf && chapterList != null && !chapterList.ChapterList.isEmpty() && pageSize == 10000) {
                        CatalogLocal.getInstance().setCatalog(bId, chapterList.ChapterList);
                    }

                } catch (Exception e) {
                    // Failure leaves chapterList null; parseData then shows the error view only if
                    // no rows are present.
                    e.printStackTrace();
                } finally {
                    if (isMore) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_MORE, chapterList));
                    } else {
                        handler.sendMessage(handler.obtainMessage(HANDLER_INIT, chapterList));
                    }
                }
            }
        }).start();
    }
    private boolean isFirstSplitChapter;
    /**
     * Reads the whole local file in its detected encoding and splits it at headings that match the
     * pattern. Each piece is written as local chapter i, and each gets a database row linked to
     * its neighbours. Runs on the loadData thread.
     */
    private AppChapterList SeparateChapter() throws IOException {
        // Set before any work, so goToReadFirst can open chapter 1 once a split has been
        // attempted.
        isFirstSplitChapter = true;
        FileHelper fileHelper = new FileHelper();
        final String filePath = fileHelper.getFilePath(bId, cId);
        AppChapterList appChapter = new AppChapterList();
        appChapter.BId = bId;
        appChapter.PageCount = 1;
        appChapter.IsLastPage = true;

        List<AppChapterItem> contList = new ArrayList<>();

        String fileType = FileHelper.getFileIncode(new File(filePath));

        InputStream fis = new FileInputStream(filePath);
        InputStreamReader inputreader = new InputStreamReader(fis, fileType);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String lineStr;
        StringBuilder Sb = new StringBuilder();
        while ((lineStr = buffreader.readLine()) != null) {
            // Lines are rejoined with \r\n whatever their original ending, which lets the title
            // extraction below split on \r\n.
            Sb.append(lineStr + "\r\n");
        }
        final String contentStr = Sb.toString();

        String regEx =  "第.{1,7}章";
        Pattern pattern = Pattern.compile(regEx);
        // Headings are removed by the split, and strList[0] (text before the first heading) is
        // dropped. Example: "intro第1章 A\r\nbody第2章 B\r\nx" gives ["intro", " A\r\nbody", "
        // B\r\nx"], so chapterCount is 2.
        String[] strList = pattern.split(contentStr);
        int chapterCount =  strList.length - 1;
            for(int i = 1 ; i < strList.length ; i ++) {
                // The rest of the heading line becomes the title, and its first occurrence is
                // removed from the body. The name is then renumbered by position, so " A" becomes
                // "第1章  A" whatever number the file used.
                String cTitle = strList[i].split("\r\n")[0];
                String cContent = strList[i].replaceFirst(Pattern.quote(cTitle), "");
                cTitle = "第" + String.valueOf(i) + "章 " + cTitle;
                fileHelper.createLocalChapter(bId, i, cContent);
                AppChapterItem appItems = new AppChapterItem();
                appItems.CId = i;
                appItems.CName = cTitle;
                appItems.Vip = 0;
                contList.add(appItems);

                final IChapterEntity chapt = new IChapterEntity();
                chapt.ID = i;
                chapt.BookID = bId;
                // The last chapter gets next id "-1"; previous is i - 1, so chapter 1 points to
                // "0".
                if(i == chapterCount)
                    chapt.NextChapterId = "-1";
                else
                    chapt.NextChapterId = String.valueOf(i + 1);
                chapt.PreviousChapterId = String.valueOf(i - 1);
                chapt.ChapterName = cTitle;
                chapt.IsVipChapter = 0;
                chapt.noBooking = 0;
                db.insertChapter(chapt);
            }
            buffreader.close();
            fis.close();
            // The source file is deleted only when the split gave more than five pieces.
            if(strList.length > 5)
                fileHelper.deleteChapter(bId,cId);
            appChapter.ChapterList = contList;
        return appChapter;
    }

    /**
     * Runs on the main thread. A null list shows the error view and an empty list shows the
     * no-data view, but only when the adapter is empty, so rows from an earlier cache fill survive
     * a failed refresh. Ends by dismissing the dialog and the pull-down indicator.
     */
    private void parseData(AppChapterList chapterList) {
        if (chapterList == null) {
            if (adapter.getCount() == 0) {
                pullToRefreshListView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (chapterList.ChapterList == null || chapterList.ChapterList.isEmpty()) {
                if (adapter.getCount() == 0) {
                    pullToRefreshListView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                pullToRefreshListView.setHasMoreData(false);
            } else {
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                // More pages are assumed only when a full page arrived: with pageSize 50, 50 rows
                // keeps scroll-loading on and 37 turns it off.
                pullToRefreshListView.setHasMoreData(chapterList.ChapterList.size() == pageSize);
                adapter.setData(chapterList.ChapterList);
                if(cId > 0 && rankClass == 0)
                   listView.setSelection(GetPlace(chapterList.ChapterList,cId));
            }

        }
        dialog.dismiss();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    /**
     * Public entry for batch download, meant to be called once rows are present. It starts one row
     * after cId; when cId is absent, GetPlace gives -1, so it starts at row 0.
     */
    public void DownChapterFile() {
        downChapterAvailable = true;
        chapterList = adapter.getData();
        chapterTotal = chapterList.size();
        currentChapterStep = GetPlace(chapterList,cId) + 1;
        DownLoadChapter();
    }

    private void DownChapterStop(String errMsg){
        BookDetailChapterMoreActivity activity = (BookDetailChapterMoreActivity)getActivity();
        activity.DownChapterStop(errMsg);
    }

    public void DownChapterFileStop() {
        downChapterAvailable = false;
    }

    /**
     * Rows whose chapter file already exists are skipped by direct recursion on the calling
     * thread. A missing one is fetched on a worker thread, whose status goes to the handler;
     * status 200 advances the step and calls this again.
     */
    private void DownLoadChapter() {
        if(downChapterAvailable) {
            if(currentChapterStep < chapterTotal ) {
                int cCId = chapterList.get(currentChapterStep).CId;
                if(!fileHelper.isExist(bId,cCId)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ZheStatus s = new ZheStatus();
                                Object object = BookDetailUtils.GetChapterDetail(bId, cCId, uId, bookingClass);
                                if (object == null) {
                                    s.setErrStatus(502);
                                } else if (object instanceof AppChapterDetail) {
                                    AppChapterDetail chapterDetail = (AppChapterDetail) object;
                                    // A chapter with NoBooking == 1 and Vip == 1 is not saved;
                                    // status 503 stops the chain.
                                    if (chapterDetail.NoBooking == 1 && chapterDetail.Vip == 1) {
                                        s.setErrStatus(503);
                                    } else {
                                        // 写书籍内容,存章节标题,下一章id等信息
                                        final IChapterEntity chapt = new IChapterEntity();
                                        chapt.ID = chapterDetail.Id;
                                        chapt.BookID = chapterDetail.BId;
                                        chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
                                        chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
                                        chapt.ChapterName = chapterDetail.Title;
                                        chapt.IsVipChapter = chapterDetail.Vip;
                                        chapt.noBooking = chapterDetail.NoBooking;
                                        // The database row is written only when the file write
                                        // returned no error, but status is 200 either way, so the
                                        // chain moves on after a failed write.
                                        String errorMessage = fileHelper.createLocalChapter(bId, chapterDetail.Id, chapterDetail.Content);
                                        if (TextUtils.isEmpty(errorMessage))
                                            dbHelper.insertChapter(chapt);
                                        else
                                            MyUtil.log("创建文件失败：");
                                        s.setErrStatus(200);
                                    }
                                } else if (object instanceof ZheStatus) {
                                    // A status object returned by the server call is passed
                                    // through unchanged, carrying its own error message.
                                    s = (ZheStatus) object;
                                } else
                                    s.setErrStatus(501);
                                handler.sendMessage(handler.obtainMessage(DOANLOAD_CHAPTER, s));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception becomes status 501, so the chain always gets a
                                // message and stops.
                                ZheStatus failed = new ZheStatus();
                                failed.setErrStatus(501);
                                handler.sendMessage(handler.obtainMessage(DOANLOAD_CHAPTER, failed));
                            }
                        }
                    }
                    ).start();
                }else {
                    currentChapterStep ++;
                    DownLoadChapter();
                }
            } else {
                DownChapterStop("下载完成");
            }
        }
    }

    /**
     * Returns the index of chapterId, or -1 when it is not in the list, which makes a download
     * start at the first row and leaves the selection where it is.
     */
    private int GetPlace(List<AppChapterItem> chapterList, int chapterId) {
        for (int iStep = 0, size = chapterList.size(); iStep < size; iStep++) {
            if (chapterList.get(iStep).CId == chapterId)
                return iStep;
        }
        return -1;
    }

    private void parseMoreData(AppChapterList chapterList) {
        if (chapterList != null) {
            if (chapterList.ChapterList.isEmpty()) {
                pullToRefreshListView.setHasMoreData(false);
            } else {
                pullToRefreshListView.setHasMoreData(chapterList.ChapterList.size() == pageSize);
                adapter.append(chapterList.ChapterList);
            }
        }
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while finishing only dismiss the dialog, so no view is updated.
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT: {
                    AppChapterList chapterList = (AppChapterList) msg.obj;
                    parseData(chapterList);
                    break;
                }
                case HANDLER_MORE: {
                    AppChapterList chapterList = (AppChapterList) msg.obj;
                    parseMoreData(chapterList);
                    break;
                }
                // A cached catalog is complete, so scroll-loading is switched off after filling.
                case HANDLER_FILL:{
                    dialog.dismiss();
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    List<AppChapterItem> list = (List<AppChapterItem>)msg.obj;
                    adapter.setData(list);
                    if(cId > 0 && rankClass == 0)
                        listView.setSelection(GetPlace(list,cId));
                    pullToRefreshListView.setHasMoreData(false);
                    break;
                }
                case DOANLOAD_CHAPTER:{
                    ZheStatus s = (ZheStatus)msg.obj;
                    // Only status 200 continues. notifyDataSetChanged recolours the row that now
                    // has a file, and the selection keeps five rows above it: step 12 selects row
                    // 7, step 3 selects row 0.
                    if(s.getErrStatus() == 200) {
                        adapter.notifyDataSetChanged();
                        listView.setSelection(currentChapterStep >= 5 ? currentChapterStep - 5: 0);
                        currentChapterStep ++ ;
                        DownLoadChapter();
                    } else {
                        // Any other status ends the chain and passes its message to the host
                        // activity.
                        DownChapterStop(s.getErrorMessage());
                    }
                    break;
                }
            }

        }
    };
    /**
     * Chapter 1 is the first id SeparateChapter assigns.
     */
    public void goToReadFirst() {
        if(isFirstSplitChapter)
            goToRead(1);
    }
    private void goToRead(int cid){
        Intent intent = new Intent(getActivity(), ReadActivity.class);
        intent.putExtra("cid",cid);
        intent.putExtra("bid",bId);
        intent.putExtra("bookingclass",bookingClass);
        intent.putExtra("cover",cover);
        intent.putExtra("lastChapterId",lastChapterId);
        intent.putExtra("bookStatus",bookStatus);
        intent.putExtra("bname",bName);
        intent.putExtra("author",author);
        intent.putExtra("continueread",false);
        // When opened from the reader, it clears the activities above ReadActivity and finishes
        // this one, so Back does not return to the catalog.
        if(isRead){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            getActivity().finish();
        }else{
            getActivity().startActivity(intent);
        }
    }
    private DbHelper dbHelper;
    private boolean isBookshelf;
    @Override
    public void onDetach() {
        dialog.dismiss();
        // Passing null removes every pending message, so no handler callback reaches views after
        // the fragment detaches.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }
}
