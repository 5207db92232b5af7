package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;
import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;

import java.util.List;

/**
 * 我的评论：用户在各书下发表的评论，下拉刷新，滚到底加载下一页
 */
public class MyCommentActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	private CommonAdapter<AppCommentDetail> adapter;
	private final int pageSize = 10;
	private Dialog dialog;
	private View noDataView, errorView;

	private static final int HANDLER_INIT = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
			} else if (msg.what == HANDLER_INIT) {
				initData(msg.obj);
			} else {
				initMoreData(msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.my_comment);

		noDataView = findViewById(R.id.no_data);
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});

		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bgf3)));
		listView.setDividerHeight(applyDimension(10));
		adapter = new CommonAdapter<AppCommentDetail>(this, R.layout.my_comment_item) {
			@Override
			public void convert(ViewHolder holder, AppCommentDetail item, int position) {
				holder.setText(R.id.bookName, "《" + item.bookName + "》");
				holder.getView(R.id.commentTitle).setVisibility(
						TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
				holder.setText(R.id.commentTitle, item.title);
				holder.setText(R.id.commentDetail, item.content);
				holder.setText(R.id.commentDate, item.date);
			}
		};
		listView.setAdapter(adapter);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
	}

	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();
		pullToRefreshListView.setVisibility(View.GONE);
		dialog.show();
		loadData(false);
	}

	private void loadData(final boolean isMore) {
		final int uId = UserLocal.getInstance().getUser().getId();
		// 下一页接在已有的行后面：10 行、每页 10 行时取第 2 页
		final int pageIndex = isMore ? Common.GetPageCount(adapter.getCount(), pageSize) + 1 : 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = UserUtils.getComment(uId, pageIndex, pageSize);
				handler.sendMessage(handler.obtainMessage(isMore ? HANDLER_LOAD_MORE : HANDLER_INIT, result));
			}
		}).start();
	}

	private void initData(Object obj) {
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
		List<AppCommentDetail> list = obj instanceof AppComment ? ((AppComment) obj).commentList : null;
		// 101 或空页：还没有评论；其他状态与 null：加载失败，点提示重试
		boolean none = list != null ? list.isEmpty()
				: obj instanceof ZheStatus && ((ZheStatus) obj).getErrStatus() == 101;
		if (list != null) {
			adapter.setData(list);
			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
		} else if (obj instanceof ZheStatus && !none) {
			Toast.makeText(this, ((ZheStatus) obj).getErrorMessage(), Toast.LENGTH_LONG).show();
		}
		pullToRefreshListView.setVisibility(list != null && !none ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(none ? View.VISIBLE : View.GONE);
		errorView.setVisibility(list == null && !none ? View.VISIBLE : View.GONE);
	}

	private void initMoreData(Object obj) {
		pullToRefreshListView.onPullUpRefreshComplete();
		if (obj instanceof AppComment && ((AppComment) obj).commentList != null) {
			AppComment page = (AppComment) obj;
			adapter.append(page.commentList);
			pullToRefreshListView.setHasMoreData(page.commentList.size() == pageSize);
		} else if (obj instanceof ZheStatus) {
			// 101：后面没有了
			if (((ZheStatus) obj).getErrStatus() == 101)
				pullToRefreshListView.setHasMoreData(false);
			else
				Toast.makeText(this, ((ZheStatus) obj).getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		dnCover.setVisibility(settingEntity.GetNightStatus() ? View.VISIBLE : View.GONE);
	}
}
