/*
 * Shows the user's reward tasks (first login, first recharge, seven-day sign-in and daily book
 * share), lets the user claim each one, and shares a recommended book to WeChat, Qzone, QQ or
 * Weibo. Each network call runs on a plain thread that stores its result in a field or in the
 * message object and posts one code to handler. On the UI thread, handler dismisses the loading
 * dialog, reacts to the code and usually redraws the buttons through initWelfareInfo. The flags in
 * welfareInfo and one local share flag in userSetting decide which button each row shows. A
 * successful claim sets its flag to 0 locally. A successful share sets the local flag through
 * menuSetShareSuccess, which then lets the daily share row offer a claim.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.HttpImage;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.AppWelfareInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Sharemore;
import com.ixrevex.widget.Dialog_welfare;
import com.ixrevex.widget.LoadDialog;
import com.sina.weibo.sdk.openapi.ShareManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that the four reward rows and their action buttons, registered in
 * initActivityViews, all go through onClick.
 */
public class MyWelfareActivity extends BaseActivity implements OnClickListener {

	private Dialog_Share dialogShareOne;
	private Dialog_welfare dialogWelfare;
	private UserSettingEntity userSetting;

	/**
	 * Message codes for handler. Codes 100 to 105 and the SHARE_WX codes 301 to 303 are handled in
	 * the same switch, so no two of them may share a value.
	 */
	private final int HANDLER_INIT_USER = 100;
	private final int HANDLER_GIVE_FIRSTLOGIN = 101;
	private final int HANDLER_GIVE_FIRSTCZ = 102;
	private final int HANDLER_GIVE_SEVENDAY = 103;
	private final int HANDLER_GIVE_SHAREBOOKLIST = 104;
	private final int HANDLER_GIVE_SHAREBOOKMONEY = 105;
	/**
	 * Read from UserLocal in initActivityViews. Every request first checks that it is non-null
	 * with an id above 0.
	 */
	private User user = null;
	/**
	 * Loading dialog. It is shown before most requests and dismissed by handler when any message
	 * arrives.
	 */
	private Dialog dialog;
	/**
	 * Written by the worker thread in getWelfareInfo and read on the UI thread once
	 * HANDLER_INIT_USER arrives. The claim methods read its fields directly, so they expect a load
	 * to have finished.
	 */
	private AppWelfareInfo welfareInfo;
	//微信相关变量
	private IWXAPI shareApi;
	/**
	 * bid, bookIntroduce, bookName and firstId are set together by shareOne and read later by
	 * every send method. firstId holds the book's Author value and goes into the share link path.
	 */
	private int bid;
	private String bookIntroduce;
	private String bookName;
	private String firstId;
	//QQ相关
	public Tencent mTencent;
	
	private Dialog_Sharemore dialogShare;
	
	private final int SHARE_WX_GETIMGSUCCESS = 301;
	private final int SHARE_WX_GETIMGSUCCESS_YQ = 302;
	private final int SHARE_WX_GETIMGFALSE = 303;
	
	private byte[] shareImgByte; //微信share信息
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, messages are ignored, so no dialog or toast appears
			// on a closing screen.
			if (!MyWelfareActivity.this.isFinishing()) {
				// Dismissed for every code, including the share-image codes, whose threads never
				// showed it.
				if (dialog != null) {
					dialog.dismiss();
				}
				switch (msg.what) {
				case HANDLER_INIT_USER:
					initWelfareInfo();
					break;
				case HANDLER_GIVE_FIRSTLOGIN:
					if (msg.obj != null) {
						if (msg.obj instanceof ZheStatus) {
							ZheStatus zheCont = (ZheStatus) msg.obj;
							// A status of 200 means the claim succeeded. The flag is zeroed
							// locally so initWelfareInfo shows the finished button without
							// reloading from the server.
							if (zheCont.getErrStatus() == 200) {
								showdialogWelfare(100);
								welfareInfo.GiveLogin = 0;
								initWelfareInfo();
							} else {
								showToast(zheCont.getErrRemark());
							}
						}
					}
					break;
				case HANDLER_GIVE_FIRSTCZ:
					if (msg.obj != null) {
						if (msg.obj instanceof ZheStatus) {
							ZheStatus zheCont = (ZheStatus) msg.obj;
							if (zheCont.getErrStatus() == 200) {
								showdialogWelfare(100);
								welfareInfo.GiveFirstCZ = 0;
								initWelfareInfo();
							} else {
								showToast(zheCont.getErrRemark());
							}
						}
					}
					break;
				case HANDLER_GIVE_SEVENDAY:
					if (msg.obj != null) {
						if (msg.obj instanceof ZheStatus) {
							ZheStatus zheCont = (ZheStatus) msg.obj;
							if (zheCont.getErrStatus() == 200) {
								showdialogWelfare(50);
								welfareInfo.GiveSevenDay = 0;
								initWelfareInfo();
							} else {
								showToast(zheCont.getErrRemark());
							}
						}
					}
					break;
				case HANDLER_GIVE_SHAREBOOKLIST:
					if (msg.obj != null) {
						// The book list dialog is built once. Later lists replace its contents
						// through setBookList instead of creating another dialog.
						if(dialogShare==null){
							// msg.obj is the List<AppCommendImg> posted by StartShareBox.
							dialogShare = new Dialog_Sharemore(MyWelfareActivity.this, (List<AppCommendImg>) msg.obj, new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.btnNext:
										dialogShare.setNextBook();
										break;
									case R.id.btnClose:
										dialogShare.dismiss();
										break;
									}
								}
							});
						}else{
							dialogShare.setBookList((List<AppCommendImg>) msg.obj);
						}
												
						dialogShare.show();
					}
					break;
				case HANDLER_GIVE_SHAREBOOKMONEY:
					// msg.obj is the ZheStatus posted by GetShareDay.
					ZheStatus zheCont = (ZheStatus) msg.obj;
					if (zheCont.getErrStatus() == 200) {
						showdialogWelfare(5);
						// Setting the local share flag back to "0" means that if the server
						// reports the share reward as claimable again, the row offers a new share
						// rather than a claim.
						userSetting.setMyShareWxGetMoneyDay("0");
						welfareInfo.GiveDayShare = 0;
						initWelfareInfo();
					} else {
						showToast(zheCont.getErrRemark());
					}
					break;
				// The image bytes were stored in shareImgByte by the worker thread before this
				// message was sent, so they are ready to be read here.
				case SHARE_WX_GETIMGSUCCESS:
					sendWXHY();
					break;
				case SHARE_WX_GETIMGSUCCESS_YQ:
					sendWXYQ();
					break;
				case SHARE_WX_GETIMGFALSE:
					showToast("分享失败");
					break;
				}
				
			}
		}

	};

	/**
	 * userSetting is created here, before initWelfareInfo, GetShareDay, menuSetShareSuccess and
	 * onResume read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		userSetting = new UserSettingEntity(this);
		this.setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWelfareActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的福利");

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("福利说明");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens browserActivity with showinfo 4. showdialogWelfare opens the same activity
				// with showinfo 3.
				Intent intent = new Intent(context,
						browserActivity.class);
				intent.putExtra("showinfo", 4);
				context.startActivity(intent);
			}
		});
		// These view fields are assigned only here. initWelfareInfo, and therefore handler, needs
		// them to be set.
		tFirstLogin = (TextView) findViewById(R.id.txtFirstLogin);
		tFirstCZ = (TextView) findViewById(R.id.txtFirstCZ);
		tSevenDay = (TextView) findViewById(R.id.txtSvenDay);
		tSevenDayDays = (TextView) findViewById(R.id.txtSevenDayDays);
		tShareDay = (TextView) findViewById(R.id.txtShareDay);

		tFirstLogin.setText(Html.fromHtml(this.getString(R.string.first_login_txt)));
		tFirstCZ.setText(Html.fromHtml(this.getString(R.string.first_pay_txt)));
		tSevenDay.setText(Html.fromHtml(this.getString(R.string.first_signin_txt)));
		tShareDay.setText(Html.fromHtml(this.getString(R.string.first_sharebook_txt)));
		
		bOverShareDay = (Button) findViewById(R.id.btnOverShareDay);
		bCanShareDay = (Button) findViewById(R.id.btnCanShareDay);
		bGetShareDay = (Button) findViewById(R.id.btnGetShareDay);
		bOverSevenDay = (Button) findViewById(R.id.btnOverSevenDay);
		bCanSevenDay = (Button) findViewById(R.id.btnCanSevenDay);
		bCanSignDay = (Button) findViewById(R.id.btnCanSignDay);
		bOverFirstCZ = (Button) findViewById(R.id.btnOverFirstCZ);
		bCanFirstCZ = (Button) findViewById(R.id.btnCanFirstCZ);
		bOverFirstLogin = (Button) findViewById(R.id.btnOverFirstLogin);
		bCanFirstLogin = (Button) findViewById(R.id.btnCanFirstLogin);
		// Only the claim and share buttons get listeners. The matching "Over" buttons only display
		// state.
		bCanShareDay.setOnClickListener(this);
		bCanSevenDay.setOnClickListener(this);
		bGetShareDay.setOnClickListener(this);
		bCanSignDay.setOnClickListener(this);
		bCanFirstCZ.setOnClickListener(this);
		bCanFirstLogin.setOnClickListener(this);
		
		// Tapping a whole row does the same as its action button; onClick maps both ids to one
		// method.
		findViewById(R.id.rlFirstLogin).setOnClickListener(this);
		findViewById(R.id.rlFirstCZ).setOnClickListener(this);
		findViewById(R.id.rlSevenDay).setOnClickListener(this);
		findViewById(R.id.rlShareDay).setOnClickListener(this);

		// Created only once, so later calls from onResume reuse the same dialog.
		if (dialog == null) {
			dialog = new LoadDialog(this, R.style.dialog);
		}
		// The WeChat API and the QQ Tencent instance are created once here and used by the send
		// methods.
		shareApi = WXAPIFactory.createWXAPI(this, MApplication.WXAppId);
		mTencent = Tencent.createInstance(
				MApplication.QQAppKey, this);
		user = UserLocal.getInstance().getUser();
		getWelfareInfo();

	}
	/**********************************************************************************************
	 * 福利相关 **********************************************************************************************
	 */
	TextView tFirstLogin, tFirstCZ, tSevenDay, tSevenDayDays, tShareDay;
	Button bOverShareDay, bCanShareDay, bGetShareDay;
	Button bOverSevenDay, bCanSevenDay, bCanSignDay;
	Button bOverFirstCZ, bCanFirstCZ;
	Button bOverFirstLogin, bCanFirstLogin;

	/**
	 * Shows the loading dialog, fetches the reward state on a worker thread into welfareInfo, then
	 * posts HANDLER_INIT_USER. The handler dismisses the dialog and draws the buttons. With no
	 * logged-in user, no thread starts.
	 */
	private void getWelfareInfo() {
		dialog.show();
		if (user != null && user.getId() > 0) {
			new Thread(new Runnable() {
				public void run() {
					welfareInfo = UserUtils.GetWelfareInfo(user.getId(),
							CFun.getUUID(MyWelfareActivity.this));
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER));
				}
			}).start();
		}
	}

	/**
	 * Builds the reward dialog on first use and afterwards only updates the amount shown. For
	 * example, a sign-in claim passes 50 and a share claim passes 5. Its OK button closes the
	 * dialog and opens browserActivity with showinfo 3.
	 */
	private void showdialogWelfare(int moneyTotal) {
		if (dialogWelfare == null) {
			dialogWelfare = new Dialog_welfare(MyWelfareActivity.this,
					moneyTotal,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_ok:
								dialogWelfare.dismiss();
								Intent intent = new Intent(MyWelfareActivity.this,
										browserActivity.class);
								intent.putExtra("showinfo", 3);
								MyWelfareActivity.this.startActivity(intent);
								break;
							case R.id.btn_cancel:
								dialogWelfare.dismiss();
								break;
							}
						}
					});
		} else {
			dialogWelfare.setBookInfo(moneyTotal);
		}
		
		dialogWelfare.show();
	}

	/**
	 * Turns the reward flags into button visibility. For example, GiveFirstCZ 2 hides the finished
	 * button and shows the action button labelled for recharge, 1 labels it for claiming, and 0
	 * shows only the finished button. Does nothing until welfareInfo has loaded.
	 */
	private void initWelfareInfo() {
		if (welfareInfo != null) {
			// 0:领取 1：可领取
			if (welfareInfo.GiveLogin == 1) {
				bOverFirstLogin.setVisibility(View.GONE);
				bCanFirstLogin.setVisibility(View.VISIBLE);
			} else {
				bOverFirstLogin.setVisibility(View.VISIBLE);
				bCanFirstLogin.setVisibility(View.GONE);
			}
			// 0:领取 1：去领取 2：去充值
			if (welfareInfo.GiveFirstCZ != 0) {
				bOverFirstCZ.setVisibility(View.GONE);
				bCanFirstCZ.setVisibility(View.VISIBLE);
				if (welfareInfo.GiveFirstCZ == 1) {
					bCanFirstCZ.setText("去领取");
				} else if (welfareInfo.GiveFirstCZ == 2) {
					bCanFirstCZ.setText("去充值");
				}
			} else {
				bOverFirstCZ.setVisibility(View.VISIBLE);
				bCanFirstCZ.setVisibility(View.GONE);
			}
			// 0:领取 1：去领取
			if (welfareInfo.GiveDayShare == 1) {
				Boolean canGetDay = userSetting.getMyShareWxGetMoneyDay();
				if (canGetDay) {
					bOverShareDay.setVisibility(View.GONE);
					bGetShareDay.setVisibility(View.VISIBLE);
					bCanShareDay.setVisibility(View.GONE);
				} else {
					bOverShareDay.setVisibility(View.GONE);
					bGetShareDay.setVisibility(View.GONE);
					bCanShareDay.setVisibility(View.VISIBLE);
				}
			} else {
				bOverShareDay.setVisibility(View.VISIBLE);
				bCanShareDay.setVisibility(View.GONE);
				bGetShareDay.setVisibility(View.GONE);
			}
			// 0:领取 1：去领取 2：去签到
			if (welfareInfo.SignDayTotal > 0) {
				tSevenDayDays.setText("[已签"
						+ String.valueOf(welfareInfo.SignDayTotal) + "天]");
			}
			// GiveSevenDay 1 shows the claim button. Any other positive value shows the sign-in
			// button, and 0 or below shows the finished button.
			if (welfareInfo.GiveSevenDay > 0) {
				bOverSevenDay.setVisibility(View.GONE);
				if (welfareInfo.GiveSevenDay == 1) {
					bCanSevenDay.setVisibility(View.VISIBLE);
					bCanSignDay.setVisibility(View.GONE);
				} else {
					bCanSevenDay.setVisibility(View.GONE);
					bCanSignDay.setVisibility(View.VISIBLE);
				}
			} else {
				bOverSevenDay.setVisibility(View.VISIBLE);
				bCanSevenDay.setVisibility(View.GONE);
				bCanSignDay.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each reward row and its buttons lead to the same action method, so the method itself
		// checks the current flag.
		switch (v.getId()) {
		case R.id.rlFirstLogin:
			GetFirstLogin();
			break;
		case R.id.btnCanFirstLogin:
			GetFirstLogin();
			break;
		case R.id.rlFirstCZ:
			GetFirstCZ();
			break;
		case R.id.btnCanFirstCZ:
			GetFirstCZ();
			break;
		case R.id.rlSevenDay:
			StartSignBox();
			break;
		case R.id.btnCanSevenDay:
			StartSignBox();
			break;
		case R.id.btnCanSignDay:
			StartSignBox();
			break;
		case R.id.rlShareDay:
			StartShareBox();
			break;
		case R.id.btnGetShareDay:
			GetShareDay();
			break;
		case R.id.btnCanShareDay:
			StartShareBox();
			break;
		}
	}

	/**
	 * Loads the share book list on a worker thread and posts it as HANDLER_GIVE_SHAREBOOKLIST. The
	 * list category is 3 by default and 2 when CommonLocal reports sex 1.
	 */
	private void StartShareBox() {
		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				// 初始化书籍
				int bs=3;
				if(CommonLocal.getInstance().getSex()==1)
				{
					bs=2;
				}
				List<AppCommendImg> bookList = BookUtils.getBookShareList(bs);
				handler.sendMessage(handler.obtainMessage(
						HANDLER_GIVE_SHAREBOOKLIST, bookList));
			}
		}).start();
	}

	/**
	 * GiveSevenDay 1 claims the reward with code 5 and posts HANDLER_GIVE_SEVENDAY. A value of 2
	 * opens SignActivity. Any other value does nothing.
	 */
	private void StartSignBox() {
		if (welfareInfo.GiveSevenDay == 1) {
			if (user != null && user.getId() > 0) {
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						ZheStatus obj = UserUtils.GiveWelfareMoney(user.getId(),
								5, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(
								HANDLER_GIVE_SEVENDAY, obj));
					}
				}).start();
			}
		} else if (welfareInfo.GiveSevenDay == 2) {
			Intent intent = new Intent(this, SignActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Claims the share reward with code 3 only when the server flag is 1 and the local share flag
	 * is set. This path does not show the loading dialog before the request.
	 */
	private void GetShareDay() {
		if (welfareInfo.GiveDayShare == 1) {
			Boolean canGetDay = userSetting.getMyShareWxGetMoneyDay();
			if (canGetDay && user != null && user.getId() > 0) {
				new Thread(new Runnable() {
					public void run() {
						ZheStatus obj = UserUtils.GiveWelfareMoney(user.getId(),
								3, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(
								HANDLER_GIVE_SHAREBOOKMONEY, obj));
					}
				}).start();
			}
		}
	}

	/**
	 * GiveLogin 1 claims with code 10 and posts HANDLER_GIVE_FIRSTLOGIN. A value of 2 only shows a
	 * toast, and any other value does nothing.
	 */
	private void GetFirstLogin() {
		if (welfareInfo.GiveLogin == 1) {
			if (user != null && user.getId() > 0) {
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						ZheStatus obj = UserUtils.GiveWelfareMoney(user.getId(),
								10, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(
								HANDLER_GIVE_FIRSTLOGIN, obj));
					}
				}).start();
			}
		} else if (welfareInfo.GiveLogin == 2) {
			showToast("开始绑定手机");
		}
	}

	/**
	 * GiveFirstCZ 2 opens RechargeActivity, and 1 claims with code 11 and posts
	 * HANDLER_GIVE_FIRSTCZ. A value of 0 does nothing.
	 */
	private void GetFirstCZ() {
		if (welfareInfo.GiveFirstCZ == 2) {
			// 0:领取 1：去领取 2：去充值 去充值
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
		} else if (welfareInfo.GiveFirstCZ == 1) {
			if (user != null && user.getId() > 0) {
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						ZheStatus obj = UserUtils.GiveWelfareMoney(user.getId(),
								11, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(
								HANDLER_GIVE_FIRSTCZ, obj));
					}
				}).start();
			}
		}
	}
	/**********************************************************************************************
	 * 分享相关 **********************************************************************************************
	 */
	public void shareOne(AppCommendImg currentBook) {

		// Stores the chosen book in fields that the send methods read when they run. Calling again
		// before a share finishes changes what that share sends.
		bid = currentBook.BId;
		bookName = currentBook.Name;
		bookIntroduce = currentBook.Description;
		firstId = currentBook.Author;
		// The share dialog is built once. Later calls only replace its title and book id.
		if (dialogShareOne == null) {
			dialogShareOne = new Dialog_Share(MyWelfareActivity.this, bookName, bid,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.imgShareClose:
								// Closing counts as not shared, so the dialog is dismissed without
								// setting the share flag.
								menuSetShareSuccess(false);
								break;
							case R.id.imgShareWX:
								sendWXHYStart();
								break;
							case R.id.imgShareYQ:
								sendWXHYStartYQ();
								break;
							case R.id.imgShareWB:
								sendWBStart();
								break;
							case R.id.imgShareQQ:
								sendQQStart();
								break;
							case R.id.imgShareQQKJ:
								sendQQStartKJ();
								break;
							}
						}
					});
		} else {
			dialogShareOne.setBookInfo(bookName, bid);
		}
		dialogShareOne.show();
	}

	/**
	 * Downloads the cover on a worker thread, because Android forbids network access on the main
	 * thread. It then posts the code that makes handler call sendWXHY. For bid 42 the address ends
	 * in "upload/book/42/smlcover.jpg".
	 */
	private void sendWXHYStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgUrl = MApplication.WebImgUrl + "upload/book/"
							+ String.valueOf(bid) + "/smlcover.jpg";
					// An exception from the download is reported as SHARE_WX_GETIMGFALSE, which
					// the handler shows as a failed share.
					shareImgByte = HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}
	
	/**
	 * Same download as sendWXHYStart. It posts SHARE_WX_GETIMGSUCCESS_YQ so that handler shares to
	 * the timeline instead of a chat.
	 */
	private void sendWXHYStartYQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgUrl = MApplication.WebImgUrl + "upload/book/"
							+ String.valueOf(bid) + "/smlcover.jpg";
					shareImgByte = HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS_YQ);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}

	/**
	 * Sends a webpage message to a WeChat chat (WXSceneSession) with the downloaded cover as its
	 * thumbnail. For bid 42 the link is WebMUrl plus "book/42.html?share=and", without firstId. It
	 * does not call menuSetShareSuccess itself.
	 */
	private void sendWXHY() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = MApplication.WebMUrl + "book/" + bid + ".html?share=and";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bookName;
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		shareApi.sendReq(req);
	}

	/**
	 * Shares to the WeChat timeline (WXSceneTimeline). Its link also carries firstId, for example
	 * "book/42/" followed by firstId and ".html?share=and".
	 */
	private void sendWXYQ() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = MApplication.WebMUrl + "book/" + bid + "/" + firstId+".html?share=and";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享好书——《" + bookName + "》";
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		shareApi.sendReq(req);
	}

	/**
	 * Posts a text with the book name and link through the Weibo ShareManager. It marks the share
	 * as done right after calling shareBySina, without waiting for any result.
	 */
	private void sendWBStart() {
		ShareManager shareWb = new ShareManager();
		shareWb.registSina(this);
		String shareWbUrl = MApplication.WebMUrl + "book/" + bid + "/" + firstId+ ".html?share=and";
		String shareWbInfo = "一盏清茶，一本好书……与《" + bookName + "》相伴，开启读书之旅！好书分享——《"
				+ bookName + "》 " + shareWbUrl;
		ShareManager.ShareContentText shareInfo = shareWb.new ShareContentText(shareWbInfo);
		shareWb.shareBySina(shareInfo, this);
		menuSetShareSuccess(true);
	}

	/**
	 * Shares to QQ and marks success only when the SDK returns a non-empty JSON response, filtered
	 * by BaseUiListener. The cover is passed as a URL here rather than as downloaded bytes.
	 */
	private void sendQQStart() {
		// QQ分享
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "分享好书——《" + bookName + "》");
		params.putString("summary", bookIntroduce);// 【可选】
		params.putString("targetUrl", MApplication.WebMUrl
				+ "book/" + bid + "/" + firstId+".html?share=and");
		params.putString("imageUrl", MApplication.WebImgUrl
				+ "upload/book/" + String.valueOf(bid) + "/smlcover.jpg");
		params.putString("appName", "书橱小说");
		mTencent.shareToQQ(MyWelfareActivity.this, params, new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess(true);
			}
		});
	}

	/**
	 * Shares to Qzone. This call takes the cover as a list of URLs under "imageUrl", whereas
	 * shareToQQ takes a single string.
	 */
	private void sendQQStartKJ() {
		Bundle params = new Bundle();
		ArrayList<String> imgList = new ArrayList<String>();
		imgList.add(MApplication.WebImgUrl + "upload/book/"
				+ String.valueOf(bid) + "/smlcover.jpg");
		params.putInt("req_type", 1);
		params.putString("title", bookName);
		params.putString("summary", bookIntroduce);// 【可选】
		params.putString("targetUrl",
				MApplication.WebMUrl + "book/" + bid + "/" + firstId+".html?share=and");
		// 分享图片 增加pic
		params.putStringArrayList("imageUrl", imgList);
		params.putString("appName", "书橱小说");
		mTencent.shareToQzone(MyWelfareActivity.this, params, new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess(true);
			}
		});
	}
	
	/**
	 * Appends the current time in milliseconds to the type, for example "webpage" followed by the
	 * millisecond count. A null type gives only the time string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Closes the single-book share dialog. On success it sets the local share flag to "1" and
	 * redraws, so a server share flag of 1 now shows the claim button.
	 */
	public void menuSetShareSuccess(boolean success) {
		if (dialogShareOne != null)
			dialogShareOne.dismiss();
		if (success) {
			userSetting.setMyShareWxGetMoneyDay("1");
			initWelfareInfo();
		}
	}

	/**
	 * Filters QQ callbacks so that doComplete runs only for a non-null, non-empty response.
	 * Subclasses override doComplete, and errors and cancellations are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			// Assumes the SDK hands back a JSONObject. Any other response type would throw here.
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {}

	}
	/**
	 * Any activity result, whatever its codes, is treated as a successful share and sets the local
	 * share flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		menuSetShareSuccess(true);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the night cover when night mode is on and re-reads the user settings. It then applies
	 * any pending share result and reloads the reward state from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) this
				.findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		userSetting.readSetting();
		// A stored myShareWx of 2 counts as a finished share. It is reset to 0 first, so the next
		// resume does not count the same share again.
		if(userSetting.myShareWx==2)
		{
			userSetting.setMyShareWx(0);
			menuSetShareSuccess(true);
		}
		
		getWelfareInfo();
	}
}
