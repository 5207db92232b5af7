/*
 * Builds the account screen: a layout is placed in a pull-to-refresh scroll view, and onResume
 * shows either the signed-in view or the create-account button, based on the user in UserLocal.
 * Network calls run on plain threads and post their results to handler, which updates the views on
 * the handler's looper. A successful profile fetch saves the balances and user, then starts a
 * notice-count fetch whose result reaches SetNoteInfo through the shared noteTotal field. Creating
 * an account shows a dialog, parses the returned status, logs the new id in and re-runs
 * initUserInfo.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshScrollView;
import com.ixrevex.FeedBackActivity;
import com.ixrevex.LoginActivity;
import com.ixrevex.LoginActivityOther;
import com.ixrevex.MainActivity;
import com.ixrevex.MyCommentActivity;
import com.ixrevex.MyWelfareActivity;
import com.ixrevex.OrderHistoryActivity;
import com.ixrevex.PayHistoryActivity;
import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.SignActivity;
import com.ixrevex.UserBookPreference;
import com.ixrevex.UserInfoActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.LoadDialog;

/**
 * 我的界面
 */
public class MyFragment extends StatefulFragment implements View.OnClickListener {
	/**
	 * Copy of the stored user, replaced by initUserInfo and parseCreateUserData and read on the
	 * worker thread in getUserInfo.
	 */
	private User user = null;
	/**
	 * Written on the GetNoteInfo worker thread before HANDLER_GETNOTE is sent, then read by
	 * SetNoteInfo, so the message carries no object.
	 */
	private AppNoteTotal noteTotal = null;
	/**
	 * Message codes for handler: 1 carries an AppUserInfo, a ZheStatus or null, and 2 carries a
	 * ZheStatus or null.
	 */
	private final static int HANDLER_INIT_USER = 1; // 初始化用户
	private final static int HANDLER_CREATE_USER = 2;

	private final static int HANDLER_GETNOTE = 3;// 消息提示
	private TextView tvCoin, tvUsername;
	private TextView userSignBtn;// 签到
	private ImageView ivHeadportrait;// 用户头像
	private Button btnCreateUser;
	private DisplayImageOptions options;// 图片配置
	private Dialog dialog;// 提示框
	/**
	 * Format template filled with the total money and the total give money, in that order.
	 */
	private String coin;// 书豆＋赠点
	private PullToRefreshScrollView pullToRefreshScrollView;// 下拉刷新控件
	/**
	 * Channel code sent with the create-user request.
	 */
	private String mCode;// 渠道号
	private TextView showMessage;// 系统消息

	@Override
	protected int setContentView() {
		return R.layout.fragment_my;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// Read once per view build, so a later change to the stored code is not seen until
		// initViews runs again.
		mCode = MainPreferences.getInstance().getMCode();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.activity_my, null);
		pullToRefreshScrollView = new PullToRefreshScrollView(getActivity());
		pullToRefreshScrollView.setPullRefreshEnabled(true);
		// Only pull-down refresh is active, so the empty pull-up callback below is never relied
		// on.
		pullToRefreshScrollView.setPullLoadEnabled(false);
		pullToRefreshScrollView.setScrollLoadEnabled(false);
		pullToRefreshScrollView.getRefreshableView().addView(view1);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getUserInfo();// 执行下拉刷新
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		// Looked up in the fragment's own view, not in view1, so it stays outside the scrolling
		// content.
		btnCreateUser = (Button) view.findViewById(R.id.btnCreateUser);
		btnCreateUser.setOnClickListener(this);
		FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
		container.addView(pullToRefreshScrollView);

		tvCoin = (TextView) view1.findViewById(R.id.tvCoin);
		coin = getString(R.string.coin);

		tvUsername = (TextView) view1.findViewById(R.id.tvUsername);
		ivHeadportrait = (ImageView) view1.findViewById(R.id.ivHeadportrait);

		view1.findViewById(R.id.userSign).setOnClickListener(this);// 签到
		view1.findViewById(R.id.userInfo).setOnClickListener(this);// 个人中心
		view1.findViewById(R.id.recharge).setOnClickListener(this); // 充值
		view1.findViewById(R.id.myOrder).setOnClickListener(this); // 我的订单
		view1.findViewById(R.id.payHistory).setOnClickListener(this);// 充值记录
		view1.findViewById(R.id.myComment).setOnClickListener(this);// 我的评论
		view1.findViewById(R.id.feedback).setOnClickListener(this);// 我要吐槽
		view1.findViewById(R.id.login).setOnClickListener(this);// 立即登录
		view1.findViewById(R.id.sex).setOnClickListener(this);
		view1.findViewById(R.id.myTask).setOnClickListener(this);// 我的福利

		showMessage = (TextView) view1.findViewById(R.id.tvNoteMessage); // 系统消息
		// 得到默认设置
		int defaultSex = R.drawable.user_img_gg;
		// A stored sex of 2 selects user_img_mm; any other value keeps user_img_gg as the
		// placeholder.
		if (CommonLocal.getInstance().getSex() == 2) {
			defaultSex = R.drawable.user_img_mm;
		}
		// Half the head image size: if the dimension were 80px the radius is 40, which makes
		// RoundedBitmapDisplayer draw a circle.
		int imageRadius = getResources().getDimensionPixelSize(
				R.dimen.my_headportrait_width_height) / 2;
		// One placeholder serves loading, empty URL and failure; RGB_565 drops alpha to use two
		// bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultSex).showImageForEmptyUri(defaultSex)
				.showImageOnFail(defaultSex).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(imageRadius)).build();
	}

	@Override
	public void onResume() {
		// 查找默认设置
		if (CommonLocal.getInstance().getSex() == 2) {
			// Resets to the placeholder before initUserInfo runs, so an earlier user's photo is
			// not left showing when no account is stored.
			ivHeadportrait.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.user_img_mm));
		} else {
			ivHeadportrait.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.user_img_gg));
		}
		// Runs before super.onResume, so the views already match the stored user when the base
		// class resumes.
		initUserInfo();
		super.onResume();

	}

	private void initUserInfo() {
		// 初始化个人信息
		user = UserLocal.getInstance().getUser();
		// Ids of zero or below mean there is no account (yet, or after logout): btnCreateUser and
		// the signed-out texts show and no refresh is started.
		if (user != null && user.getId() > 0) {
			// Only this branch sets the scroll view visible; the signed-out branch leaves its
			// visibility unchanged.
			btnCreateUser.setVisibility(View.GONE);
			pullToRefreshScrollView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(),
					ivHeadportrait, options);// 加载新头像
			getUserInfo();
		} else {
			btnCreateUser.setVisibility(View.VISIBLE);
			tvUsername.setText(R.string.mn_click_login);
			tvCoin.setText("");
			showMessage.setVisibility(View.GONE);
			((MainActivity) getActivity()).SetFootShowMessage(0);
		}
	}

	// 获得用户信息
	private void getUserInfo() {
		// The fetch result is posted as a plain Object because the handler must tell AppUserInfo
		// apart from ZheStatus or null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取用户的信息
				Object obj = UserUtils.getUserInfo(user.getId());
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER,
						obj));
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		// 未登录时除创建用户和偏好设置外都先登录
		if (v.getId() != R.id.btnCreateUser && user.getId() <= 0
				&& v.getId() != R.id.sex) {
			loginUser();
			return;
		}
		switch (v.getId()) {
		case R.id.userSign:
			startActivity(new Intent(getActivity(), SignActivity.class));// 签到
			break;
		// Goes through loginUser, which chooses between the login screens and UserInfoActivity.
		case R.id.userInfo:// 跳转到登录界面
			loginUser();
			break;
		case R.id.recharge:// 充值界面
			startActivity(new Intent(getActivity(), RechargeActivity.class));
			break;
		case R.id.payHistory:// 充值记录
			startActivity(new Intent(getActivity(), PayHistoryActivity.class));
			break;
		case R.id.myTask:// 我的福利
			startActivity(new Intent(getActivity(), MyWelfareActivity.class));
			break;
		case R.id.myOrder:// 我的订单
			startActivity(new Intent(getActivity(), OrderHistoryActivity.class));
			break;
		case R.id.myComment:
			startActivity(new Intent(getActivity(), MyCommentActivity.class));
			break;
		case R.id.login:
			loginUser();
			break;
		case R.id.sex:
			startActivity(new Intent(getActivity(), UserBookPreference.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.btnCreateUser:
			createUser();// 创建用户
			break;

		default:
			break;
		}
	}

	// 登录用户
	private void loginUser() {
		// Only users whose uFrom is 10 can reach a login screen: an empty phone with no money, no
		// give money and an empty expiry date opens LoginActivityOther, an empty phone with any
		// balance or expiry (say money 5) opens LoginActivity with isLogin false, and a set phone
		// opens UserInfoActivity.
		if (user.getuFrom() == 10) {
			if (user.getPhone().equals("")// 手机账号
					&& UserLocal.getInstance().getGiveMoneyTotal() <= 0
					&& UserLocal.getInstance().getMoneyTotal() <= 0
					&& UserLocal.getInstance().getExpDate().equals("")) {
				startActivity(new Intent(getActivity(), LoginActivityOther.class));
			} else if (user.getPhone().equals("")) {// 手机账号
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("isLogin", false);
				startActivity(intent);
			} else {
				startActivity(new Intent(getActivity(), UserInfoActivity.class));
			}
		} else {
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
		}

	}

	// 创建用户
	private void createUser() {
		// Built once and reused; handleMessage dismisses it on every message type.
		if (null == dialog) {
			dialog = new LoadDialog(getActivity(), R.style.dialog);
		}
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 创建用户
				ZheStatus obj = UserUtils.createUser(mCode);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_USER,
						obj));
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after isFinishing() reports true are dropped before any view is
			// touched.
			if (isFinishing()) {
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case HANDLER_INIT_USER:
				((MainActivity) getActivity()).DialogDismiss(); // 移除提示
				pullToRefreshScrollView.onPullDownRefreshComplete(); // 当刷新完成后，隐藏刷新
				pullToRefreshScrollView.setLastUpdatedLabel(CFun
						.getCurrentDate());// 更新日期
				// 更新用户的信息
				if (msg.obj == null || msg.obj instanceof ZheStatus) {
					break;
				}
				AppUserInfo userInfo = (AppUserInfo) msg.obj;
				String uName = userInfo.getniceName();
				// The nickname is written to storage only when it differs from the cached one.
				if (!uName.equals(user.getNickname())) {
					UserLocal.getInstance().setNickname(uName);
				}
				UserLocal.getInstance().setHeadportraitUrl(userInfo.getLogoUrl());
				ImageLoader.getInstance().displayImage(userInfo.getLogoUrl(),
						ivHeadportrait, options);// 加载新头像
				// 设置用户书豆、赠点
				if (userInfo.getuId() == 0) {
					tvUsername.setText("点击登录");
					tvCoin.setText("登录后可享受更多特权");

				} else {// 书豆＋赠点
					tvUsername.setText(uName);// 设置用户名
					// 如果有年费，显示日期否则显示书豆＋赠点
					String expDate = userInfo.getExpireDate();
					// An empty expiry date shows the balance, e.g. totals 100 and 20 fill coin as
					// 100 and 20; any other value shows the annual text with that date.
					if (expDate.equals("")) {
						tvCoin.setText(String.format(coin,
								userInfo.getTotalMoney(),
								userInfo.getTotalGiveMoney()));
					} else {
						tvCoin.setText(String.format(
								getString(R.string.usercenterbaonian), expDate));
					}
				}
				// 保存余额，赠点
				CFun.saveMoney(userInfo.getTotalMoney(),
						userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
				// 保存信息
				User user = new User();
				user.setId(userInfo.getuId());
				user.setUsername(userInfo.getuName());
				user.setNickname(userInfo.getniceName());
				user.setHeadportraitUrl(userInfo.getLogoUrl());
				user.setPhone(userInfo.getuPhone());
				user.setuFrom(userInfo.getuFrom());
				UserLocal.getInstance().login(user);
				// Notices are only fetched after a profile fetch that returned an AppUserInfo.
				GetNoteInfo();// 查询系统消息
				break;
			case HANDLER_CREATE_USER:// 是否创建用户
				ZheStatus obj = (ZheStatus) msg.obj;
				parseCreateUserData(obj);
				break;

			case HANDLER_GETNOTE:
				SetNoteInfo();
				break;
			default:
				break;
			}

		}
	};

	private void parseCreateUserData(ZheStatus obj) {
		// dialog is non-null here because createUser builds it before the thread that sends this
		// message starts.
		dialog.dismiss();
		if (obj == null) {
			showToast(R.string.error_not_network);
			return;
		}

		switch (obj.getErrStatus()) {
		// Status 200 turns objCode into the new id and username; initUserInfo then finds an id
		// above zero and starts the profile fetch.
		case 200:
			user = new User();
			user.setId(obj.getObjCode());
			user.setUsername(CFun.makeUserName(obj.getObjCode()));
			UserLocal.getInstance().login(user);
			initUserInfo();
			break;
		default:
			showToast(obj.getErrorMessage());
			break;
		}
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clears queued messages so pending results are not handled once the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void GetNoteInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the id from UserLocal rather than the field, picking up the user just
				// saved by login in the handler.
				int user_id = UserLocal.getInstance().getUser().getId();
				if (user_id > 0) {
					Object obj = UserUtils.GetNoteInfo(user_id);
					// Any other result is ignored, leaving the badge and footer count as they
					// were.
					if (obj instanceof AppNoteTotal) {
						noteTotal = (AppNoteTotal) obj;
						handler.sendMessage(handler
								.obtainMessage(HANDLER_GETNOTE));
					}
				}
			}
		}).start();
	}

	/** 设置通知栏 */
	private void SetNoteInfo() {
		// A count above zero is shown as text; otherwise the label is set to 0 and hidden, and the
		// footer receives the same count either way.
		if (noteTotal.getCmd() > 0) {
			showMessage.setText(String.valueOf(noteTotal.getCmd()));
			showMessage.setVisibility(View.VISIBLE);
		} else {
			showMessage.setText("0");
			showMessage.setVisibility(View.GONE);
		}
		((MainActivity) getActivity()).SetFootShowMessage(noteTotal.getCmd());
	}

}
