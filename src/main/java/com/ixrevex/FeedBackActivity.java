/*
 * Shows the signed-in user's feedback threads in a pull-to-refresh list, and opens the writing
 * screen when the server allows new feedback. loadFeedBack fetches one page on a worker thread and
 * posts the result to handler. On the main thread, handler passes it to parseData for a fresh
 * first page or to parseMoreData for an appended page. A result may be null, an AppFeedBack
 * carrying rows and a canFeedBack flag, or a ZheStatus error, and each parser shows the list, the
 * empty hint or the error view to match. Every AppFeedBack response refreshes canFeedBack, which
 * the write button reads.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.FeedBackAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppFeedBack;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

/**
 * 消息列表
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes shared by the worker threads and handler; handleMessage dispatches only the
	 * init-list and load-more codes.
	 */
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private static final int HANDLER_PARSE_COMMEND = 3;
	private static final int HANDLER_CLEARNOTE = 4;

	private PullToRefreshListView pullToRefreshListView;
	private FeedBackAdapter adapter;
	private View noDataView;
	private View errorView;
	private Dialog dialog;
	/**
	 * Rows requested per page; a response with exactly this many rows is taken to mean another
	 * page may follow.
	 */
	private final int pageSize = 10;
	/**
	 * Starts true so the write button works before the first response; each AppFeedBack response
	 * overwrites it with canFeedBack == 1.
	 */
	private boolean canFeedBack=true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
			} else {
				switch (msg.what) {
				case HANDLER_INIT_LIST:
					parseData(msg.obj);
					break;
				case HANDLER_LOAD_MORE:
					parseMoreData(msg.obj);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		setSwipeAnyWhere(true);

		getIntent();
		String bName = "问题反馈";

		TextView tTitle = (TextView) findViewById(R.id.tvTitle);
		tTitle.setText(bName);

		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnWriteFeedBack).setOnClickListener(this);

		// Built in code rather than from the layout: more rows load on scroll instead of by
		// pulling up, and the view is added to the container frame further down.
		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		adapter = new FeedBackAdapter(this,this);
		listView.setAdapter(adapter);

		noDataView = findViewById(R.id.no_data);
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		((TextView) noDataView.findViewById(R.id.tvHint)).setText(R.string.no_FeedBack);

		// Tapping the error view hides it and retries the first page behind the loading dialog.
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadFeedBack(false);
			}
		});

		// Assigned before any load starts, so both handler and the retry listener find it set.
		dialog = new UserLoadDialog(this, R.style.loading_dialog);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down reloads page one and replaces the rows; the scroll load at the bottom
				// asks for the next page and appends it.
				loadFeedBack(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFeedBack(true);
			}
		});

		// The list stays hidden until parseData decides which of the three views to show.
		pullToRefreshListView.setVisibility(View.GONE);
		dialog.show();
		loadFeedBack(false);
	}

	/**
	 * Runs the network call off the main thread. For more rows, the page number comes from
	 * Common.GetPageCount on the rows the adapter already holds, plus one; a refresh always asks
	 * for page 1.
	 */
	private void loadFeedBack(boolean isMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int page = 1;
				if (isMore) {
					page = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				}
				Object object=UserUtils.getReplyMessage(UserLocal.getInstance().getUser().getId(), page, pageSize);
				// The message code tells handler whether to replace or append, matching the isMore
				// flag the request was made with.
				if (isMore) {
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE,object));
				} else {
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST,object));
				}
			}
		}).start();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void parseData(Object obj) {
		if (obj == null) {
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}else if(obj instanceof AppFeedBack) {
			AppFeedBack comment=(AppFeedBack)obj;
			canFeedBack=comment.canFeedBack == 1;
			if (comment.FeedBackList== null) {
				noDataView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			} else if (comment.FeedBackList.isEmpty()) {
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				adapter.setData(comment.FeedBackList);
				// With pageSize 10, a page of 10 rows leaves scroll loading on, while 7 rows marks
				// the end.
				pullToRefreshListView.setHasMoreData(comment.FeedBackList.size() == pageSize);
				//用户查看反馈后清除未读信息
				ClearNoteInfo();
			}
		}else {
			ZheStatus zheStatus=(ZheStatus)obj;
			if (zheStatus.getErrStatus() == 101) {
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}else {
				noDataView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				showToast(zheStatus.getErrorMessage());
			}
		}
		// Runs on every branch, so the loading dialog and pull-down indicator always close and the
		// refresh time label is updated.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	private void parseMoreData(Object obj) {
		// Handles an appended page. Any null, empty or error result turns off further scroll
		// loading, and only statuses other than 101 raise a toast.
		if (obj == null) {
			pullToRefreshListView.setHasMoreData(false);
		}else if(obj instanceof AppFeedBack){
			AppFeedBack comment=(AppFeedBack)obj;
			canFeedBack=comment.canFeedBack == 1;
			if (comment.FeedBackList== null||comment.FeedBackList.isEmpty()) {
				pullToRefreshListView.setHasMoreData(false);
			}else {
				pullToRefreshListView.setHasMoreData(comment.FeedBackList.size() == pageSize);
				adapter.append(comment.FeedBackList);
			}
		}else{
			pullToRefreshListView.setHasMoreData(false);
			ZheStatus zheStatus=(ZheStatus)obj;
			if (zheStatus.getErrStatus() != 101) {
				showToast(zheStatus.getErrorMessage());
			}
		}
		// Always ends the pull-up indicator, whatever the result.
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Drops queued messages so a late worker result cannot reach views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 写回复
		case R.id.btnWriteFeedBack:
			// Blocks writing with a toast when the last server response said feedback is not
			// allowed.
			if(canFeedBack==true){
				Intent intent = new Intent(this, FeedBackWriteActivity.class);
				startActivity(intent);
			}else {
				Toast.makeText(this,
						getString(R.string.feedbackDeny), Toast.LENGTH_LONG).show();
			}
			break;
		// 左按钮
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reloads page one each time the screen returns, so feedback sent from the write screen
		// shows up once that screen closes.
		loadFeedBack(false);
		super.onResume();
		// 夜间模式还原状态
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		// Night mode is re-read on every resume, showing or hiding the dimming cover.
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the user's unread note info on a worker thread, only when the user id is positive; it
	 * is called after a first page with rows is shown.
	 */
	private void ClearNoteInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int uId=UserLocal.getInstance().getUser().getId();
				if (uId>0) {
					UserUtils.ClearNoteInfo(uId, 1);
					handler.sendMessage(handler.obtainMessage(HANDLER_CLEARNOTE));
				}
			}
		}).start();
	}
}
