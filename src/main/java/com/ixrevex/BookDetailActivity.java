/*
 * Loads one book's details from the server by the intent's "bid" and shows them, along with its
 * latest comments, a paged strip of related books, a bookshelf toggle, a paid "support" flow and
 * share targets. Each network call runs on a plain background Thread and reports back through the
 * single handler with a message code, so all view updates happen on the main thread. The book-info
 * result drives the rest of the page: CreatePageInfo fills the views, then starts the comment and
 * related-book loading, stores the book locally and may cache its first chapter. Fields such as
 * detail, firstId, uId, moneyTotal, supportTotal and shareImgByte are written on one side of that
 * thread hop and read on the other. Login, recharge and support screens come back through
 * onActivityResult, which turns their request codes into handler messages.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.adapter.BookCommentAdapter;
import com.ixrevex.adapter.BookDetailGridImgAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.HttpImage;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.IBookEntity;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.MyConstant;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.HtmlUtil;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Support;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class BookDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Handler message codes. Each background task posts one of these, with its result, if any, in
	 * msg.obj.
	 */
	private static final int HANDLER_INIT_BOOK_INFO = 1;
	private static final int HANDLER_INIT_COMMENT = 2;
	private static final int HANDLER_GOTO_WRITE_COMMENT = 3;
	private static final int HANDLER_BOOK_DESC_CHANGE = 4;
	private static final int HANDLER_PARSE_COMMEND = 5;
	private static final int HANDLER_INIT_USER = 20;

	/**
	 * SUPPORT_START and PAY_SUCCESS also serve as startActivityForResult request codes, which lets
	 * onActivityResult send them straight back into this flow.
	 */
	private static final int SUPPORT_SEND = 12;
	private static final int SUPPORT_START = 13;
	private static final int SUPPORT_COMMENT_SUCCESS = 14;
	private static final int PAY_SUCCESS = 15;

	/**
	 * bid comes from the intent and must be positive for anything to load. uId stays 0 until
	 * onResume finds a logged-in user, and several actions treat uId <= 0 as "must log in first".
	 * moneyTotal is the user's balance, and it is reduced locally after a successful support.
	 */
	private int bid;
	private int uId = 0;
	private int moneyTotal = 0;

	private TextView tvBookDesc;
	private TextView tvDispay;
	private View errorView;
	private View noCommentView;
	private View moreCommentView;
	private Button readFav;
	private BookCommentAdapter bookCommentAdapter;
	private GridView relateList;
	private BookDetailGridImgAdapter relateAdapter;
	private ScrollView sPanel;

	/**
	 * The amount that sendSupport charges. Only selectSupportTotal changes it, and only to an
	 * amount the balance covers, so an unaffordable choice leaves the previous amount in place.
	 */
	public int supportTotal = 100;
	/**
	 * The number of lines the description shows while collapsed. Expanding raises the limit to
	 * 100.
	 */
	private final int maxLines = 4;
	private TextView starSplit;
	private LinearLayout starPanel;
	private ImageView start4;
	private ImageView start5;
	private TextView txtFlowerTotal;

	/**
	 * The first chapter id, set from detail in CreatePageInfo. Reading, first-chapter caching and
	 * most share links depend on it.
	 */
	private int firstId;
	/**
	 * Assigned on the initBookInfo thread before HANDLER_INIT_BOOK_INFO is posted, so the handler
	 * sees the new value. Click handlers read it afterwards.
	 */
	private AppBookDetailMore detail;

	private String bName;
	private String cover;
	private String bookName;
	private String bookIntroduce;

	/**
	 * A 1-based page into detail.RelateBooks. initRelateBook wraps it back to 1 once it runs past
	 * the end.
	 */
	private int currentRelatePage = 1;
	private Dialog dlog;

	FileHelper fileHelper = new FileHelper();
	private DbHelper dbHelper;

	private IWXAPI shareApi;
	public Tencent mTencent;
	private Dialog_Share dialogShare;
	/**
	 * Thumbnail bytes that the WX start methods download and that sendWXHY and sendWXYQ attach
	 * once the handler message arrives.
	 */
	private byte[] shareImgByte;
	private Dialog_Support dialogSupport;
	private Dialog loadDialog;
	private TextView tvMoreComment;
	private TextView tvMoreComment1;
	/**
	 * The row index of the comment currently being commended. -1 means no request is in flight,
	 * and onClick ignores commend taps until parseCommendData resets it.
	 */
	private int position = -1;
	/**
	 * Stays true until the first comment result arrives. Until then onResume skips reloading
	 * comments, because CreatePageInfo loads them, and CreateComment uses the flag to scroll to
	 * the top once.
	 */
	private boolean isFirst = true;

	private final int SHARE_WX_GETIMGSUCCESS = 301;
	private final int SHARE_WX_GETIMGSUCCESS_YQ = 302;
	private final int SHARE_WX_GETIMGFALSE = 303;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dlog.dismiss();
			if (isFinishing()) {
				loadDialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_BOOK_DESC_CHANGE:
				// This message is posted via tvBookDesc.post, so the line count is read after
				// layout. The expand toggle appears only when the description runs past maxLines
				// lines.
				if (tvBookDesc.getLineCount() > maxLines) {
					tvDispay.setVisibility(View.VISIBLE);
					tvBookDesc.setEllipsize(TruncateAt.END);
				} else {
					tvDispay.setVisibility(View.GONE);
				}
				break;
			case HANDLER_INIT_BOOK_INFO:
				// A null detail, or one without a Name, counts as a failed load. The content stays
				// hidden and the error view is shown, and tapping it retries.
				if (detail == null || detail.Name == null) {
					sPanel.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					return;
				}
				errorView.setVisibility(View.GONE);
				sPanel.setVisibility(View.VISIBLE);
				CreatePageInfo();
				break;
			case HANDLER_INIT_COMMENT:
				CreateComment(msg.obj);
				break;
			case HANDLER_INIT_USER:
				// A null or ZheStatus result means the user lookup failed, and the balance is left
				// as it was. Otherwise the new balance is stored and the dialog's selection is
				// reset to 100.
				if (msg.obj == null || msg.obj instanceof ZheStatus)
					break;
				AppUserInfo userInfo = (AppUserInfo) msg.obj;
				moneyTotal = userInfo.getTotalMoney();
				CFun.saveMoney(moneyTotal);
				selectSupportTotal(100);
				break;
			case HANDLER_GOTO_WRITE_COMMENT:
				goToWriteComment();
				break;
			case HANDLER_PARSE_COMMEND:
				parseCommendData(msg.obj);
				break;
			case SHARE_WX_GETIMGFALSE:
				break;
			case SHARE_WX_GETIMGSUCCESS:
				sendWXHY();
				break;
			case SHARE_WX_GETIMGSUCCESS_YQ:
				sendWXYQ();
				break;
			case SUPPORT_START:
				sendSupportStart();
				break;
			case SUPPORT_SEND:
				ZheStatus errObj = (ZheStatus) msg.obj;
				sendSupportStatus(errObj);

				break;
			case SUPPORT_COMMENT_SUCCESS:
				// Status 200 means the support comment was saved. Comments are reloaded so it
				// appears in the list.
				errObj = (ZheStatus) msg.obj;
				if (errObj.getErrStatus() == 200) {
					initComment();
				}
				break;
			case PAY_SUCCESS:
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookdetail);
		setSwipeAnyWhere(true);
		dbHelper = DbHelper.Instance(this);
		loadDialog = new LoadDialog(this, R.style.dialog);
		starPanel = (LinearLayout) findViewById(R.id.flowerStarPanel);
		starSplit = (TextView) findViewById(R.id.txtSplitFlower);
		start4 = (ImageView) findViewById(R.id.flowerStar4);
		start5 = (ImageView) findViewById(R.id.flowerStar5);
		shareApi = WXAPIFactory.createWXAPI(this, MApplication.WXAppId);
		mTencent = Tencent.createInstance(MApplication.QQAppKey, this);
		sPanel = (ScrollView) findViewById(R.id.scrollPanel);
		// The content stays hidden until HANDLER_INIT_BOOK_INFO confirms a valid detail.
		sPanel.setVisibility(View.GONE);
		tvBookDesc = (TextView) findViewById(R.id.bookDesc);
		tvBookDesc.setMaxLines(maxLines);
		tvMoreComment = (TextView) findViewById(R.id.txtMoreComment);
		tvMoreComment1 = (TextView) findViewById(R.id.txtMoreComment1);
		// The comment count reads 0 until CreateComment fills in the real total.
		tvMoreComment1.setText(String.format(
				getString(R.string.more_comment1), "0"));
		findViewById(R.id.btn_support).setOnClickListener(this);
		tvDispay = (TextView) findViewById(R.id.display);
		// The tag holds the expanded state, false meaning collapsed. Each tap swaps between
		// maxLines and 100 lines, swaps the label and arrow, then flips the tag.
		tvDispay.setTag(Boolean.valueOf(false));
		tvDispay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isDisply = (Boolean) tvDispay.getTag();
				Drawable drawable;
				if (isDisply) {
					tvBookDesc.setMaxLines(maxLines);
					tvDispay.setText(getString(R.string.display));
					drawable = getResources().getDrawable(R.drawable.arrow_d);
				} else {
					tvBookDesc.setMaxLines(100);
					tvDispay.setText(getString(R.string.retract));
					drawable = getResources().getDrawable(R.drawable.arrow_t);
				}
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its minimum width and height first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvDispay.setCompoundDrawables(null, null, drawable, null);
				tvDispay.setTag(!isDisply);
			}
		});

		findViewById(R.id.btnMoreRelateBook).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each tap shows the next page of related books. initRelateBook wraps past
						// the last page back to page 1.
						currentRelatePage++;
						initRelateBook();
					}
				});

		findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startShare();
			}
		});

		findViewById(R.id.btnFreeRead).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// firstId is set only by CreatePageInfo, so tapping before the book has
						// loaded shows an error toast instead of opening the reader.
						if (bid <= 0 || firstId <= 0) {
							Toast.makeText(BookDetailActivity.this, "书籍信息获取错误",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.putExtra("cid", firstId);
							intent.putExtra("bid", bid);
							intent.putExtra("cover", cover);
							intent.putExtra("bname", bName);
							intent.putExtra("bintroduce", detail.Introduction);
							// 1 when the book has a whole-book price, 0 when it is priced per
							// unit.
							intent.putExtra("bookingclass",
									detail.BookPrice > 0 ? 1 : 0);
							intent.putExtra("author", detail.Author);
							intent.putExtra("lastChapterId", detail.LastCid);
							intent.putExtra("bookStatus", detail.Status);
							intent.putExtra("continueread", true);
							intent.setClass(BookDetailActivity.this,
									ReadActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				});

		readFav = (Button) findViewById(R.id.btnAddBookshelf);
		readFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button's label is the state. The current text is compared with the NoFaved
				// string to choose between adding and removing, so the two labels must differ.
				String c = readFav.getText().toString();
				if (c.equals(getString(R.string.NoFaved))) {
					// bName and cover are only set once the page has been built. Before that, the
					// user is asked to wait.
					if (bName == null || cover == null) {
						Toast.makeText(BookDetailActivity.this, "请稍后",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Saves a shelf entry that starts at the first chapter, stamped with the
					// current date. The book's status and last chapter id are then recorded for
					// update checks.
					dbHelper.setBookShelf(bid, detail.Author, bName, firstId,
							0, "", cover, (float) 0.1, new Date(), true);
					dbHelper.updateBookShelfNeedUpdate(bid, detail.Status,
							detail.LastCid);
					Toast.makeText(BookDetailActivity.this, "已加入书架",
							Toast.LENGTH_SHORT).show();
					readFav.setText(R.string.Faved);
					// setPackage makes the service intent explicit to this app, which startService
					// requires on Android 5.0 and later.
					Intent in = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
					in.setPackage(getPackageName());
					startService(in);
				} else {
					dbHelper.deleteShelfBook(bid);
					Toast.makeText(BookDetailActivity.this, "成功从书架上删除",
							Toast.LENGTH_SHORT).show();
					readFav.setText(R.string.NoFaved);

					// Removing a book from the shelf also drops its cached catalog.
					CatalogLocal.getInstance().remove(bid);
				}
				// Lets other screens know the shelf changed and should be refreshed.
				MApplication.isBookshelfChange = true;
			}
		});

		// The adapter gets this activity as its click listener, so a commend tap in a row reaches
		// onClick as R.id.tvCommends, with the row index as the view's tag.
		bookCommentAdapter = new BookCommentAdapter(this, this);
		ListView cmtList = (ListView) findViewById(R.id.commentList);
		cmtList.setAdapter(bookCommentAdapter);
		cmtList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookDetailActivity.this,
						BookCommentDetailActivity.class);
				// Hands the whole comment item to the detail screen as a Serializable extra.
				intent.putExtra("data", (Serializable) bookCommentAdapter.getItem(position));
				startActivity(intent);
			}
		});

		relateList = (GridView) findViewById(R.id.relateBookList);
		relateAdapter = new BookDetailGridImgAdapter(this);
		relateList.setAdapter(relateAdapter);
		relateList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// A related book opens another instance of this same activity with that book's id.
				intent.putExtra("bid",
						relateAdapter.getItem(position).getBId());
				intent.setClass(BookDetailActivity.this, BookDetailActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnMoreChapter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("bid", bid);
						intent.putExtra("bookingclass",
								detail.BookPrice > 0 ? 1 : 0);
						intent.putExtra("bname", bName);
						intent.putExtra("author", detail.Author);
						intent.putExtra("lastChapterId", detail.LastCid);
						intent.putExtra("bookStatus", detail.Status);
						intent.putExtra("cover", cover);
						intent.setClass(BookDetailActivity.this,
								BookDetailChapterMoreActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

		moreCommentView = findViewById(R.id.btnMoreComment);
		moreCommentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("bid", bid);
				intent.putExtra("bname", bName);
				intent.setClass(BookDetailActivity.this,
						BookCommentListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		noCommentView = findViewById(R.id.noComment);
		noCommentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWriteComment();
			}
		});

		findViewById(R.id.writeComment).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						goToWriteComment();
					}
				});

		// 头部
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.bookdetails);
		findViewById(R.id.btnLeft).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.bookshelf);
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookDetailActivity.this,
						MainActivity.class);
				intent.putExtra("toBookshelf", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// The loading dialog for the book-info request. The handler dismisses it on every message.
		dlog = new DefaultLoadDialog(this, R.style.loading_dialog);

		errorView = findViewById(R.id.error);
		// Tapping the error view hides it and retries the book-info load.
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				errorView.setVisibility(View.GONE);
				dlog.show();
				initBookInfo();
			}
		});

		// A missing extra defaults to 0, which shows the error view straight away.
		bid = getIntent().getIntExtra("bid", 0);
		if (bid > 0) {
			dlog.show();
			initBookInfo();
		} else {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a login, the login screen opens for a result. onActivityResult then posts
	 * HANDLER_GOTO_WRITE_COMMENT, which comes back here.
	 */
	private void goToWriteComment() {
		if (uId <= 0) {
			startActivityForResult(new Intent(this, LoginActivityOther.class),
					StatusCodeConstant.LOGIN_REQUEST_CODE);
		} else {
			Intent intent = new Intent(this, WriteCommentActivity.class);
			intent.putExtra("bookId", bid);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// The shelf label is refreshed on every resume because other screens can change the shelf.
		// After the first load, comments are refetched so a newly written one shows.
		isBookShelf();
		if (!isFirst) {
			initComment();
		}
		// uId is only ever set here, never cleared, so a logout elsewhere does not reset it.
		User user = UserLocal.getInstance().getUser();
		if (user != null && user.getId() > 0) {
			uId = user.getId();
			moneyTotal = UserLocal.getInstance().getMoneyTotal();
		}
		// Shows or hides the night-mode overlay to match the reading setting.
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/*
	 * 判断是否已加入书架
	 */
	private void isBookShelf() {
		if (dbHelper.getBookShelf(bid) == null) {
			readFav.setText(R.string.NoFaved);
		} else {
			readFav.setText(R.string.Faved);
		}
	}

	/**
	 * The trimmed message must be non-empty and at least 5 characters long: a 4-character message
	 * is rejected with a toast. If it passes, supportTotal is sent on a background thread and the
	 * result comes back as SUPPORT_SEND.
	 */
	private void sendSupport() {
		String comments = dialogSupport.GetSupportComments().trim();
		if (comments.equals("")) {
			CFun.showToast(this, "感谢您的捧场，留句话鼓励作者吧！");
		} else if (comments.length() < 5) {
			CFun.showToast(this, "评论内容必须大于5个字符！");
		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					ZheStatus errStatus = UserUtils.UserSupportSend(uId, bid,
							supportTotal);
					handler.sendMessage(handler.obtainMessage(SUPPORT_SEND,
							errStatus));
				}
			}).start();
		}
	}

	/**
	 * Fetches the book detail off the main thread. detail is assigned before the message is sent,
	 * so the handler can read it.
	 */
	private void initBookInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				detail = BookDetailUtils.getBookDetail(bid);
				handler.sendMessage(handler
						.obtainMessage(HANDLER_INIT_BOOK_INFO));
			}
		}).start();
	}

	/**
	 * Requests the first page of comments, MyConstant.BOOK_DETAIL_COMMENT_SHOW_NUM of them. The
	 * result, whatever its type, goes to CreateComment.
	 */
	private void initComment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = BookDetailUtils.getComment(bid, 1, MyConstant.BOOK_DETAIL_COMMENT_SHOW_NUM);
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_COMMENT,
						object));
			}
		}).start();
	}

	/**
	 * Called only after the handler has checked that detail and its Name are non-null. It copies
	 * the fields shared with the click handlers, fills every view, then starts the comment and
	 * related-book loads, stores the book locally and caches the first chapter.
	 */
	private void CreatePageInfo() {
		txtFlowerTotal = (TextView) findViewById(R.id.txtFlowerTotal);
		bName = detail.Name;
		firstId = detail.FirstCid;
		cover = detail.CoverBigUrl;

		bookName = detail.Name;
		// Line breaks are removed and a label is prefixed. This text is used only as the summary
		// in WX and QQ shares.
		bookIntroduce = detail.Introduction.replace("\r", "").replace("\n", "");
		bookIntroduce = "内容简介：" + bookIntroduce;

		((TextView) findViewById(R.id.bookName)).setText(bookName);
		((TextView) findViewById(R.id.bookAuthor)).setText(String.format(
				getString(R.string.author), detail.Author));
		((TextView) findViewById(R.id.bookBClass)).setText(String.format(
				getString(R.string.book_class), detail.BClassName));
		((TextView) findViewById(R.id.bookClick)).setText(String.format(
				getString(R.string.click), detail.Click));
		((TextView) findViewById(R.id.bookWords)).setText(String.format(
				getString(R.string.words), detail.Words));
		// A whole-book price is shown when it is positive. Otherwise the per-unit price is shown.
		if (detail.BookPrice > 0) {
			((TextView) findViewById(R.id.bookPrice)).setText(String.format(
					getString(R.string.whole_price), detail.BookPrice));
		} else {
			((TextView) findViewById(R.id.bookPrice)).setText(String.format(
					getString(R.string.price), detail.UnitPrice));
		}

		txtFlowerTotal.setText(String.valueOf(detail.FlowerTotal));

		// Flower-count tiers: below 300 the star panel is hidden, and from 300 to 599 the layout's
		// default stars stay. From 600 to 1199 star4 gets icon_star2, from 1200 to 2399 star4 gets
		// icon_star1, from 2400 to 4999 star4 gets icon_star1 and star5 gets icon_star2, and at
		// 5000 or more both get icon_star1. For example, 1500 sets only star4 to icon_star1.
		if (detail.FlowerTotal < 300) {
			starPanel.setVisibility(View.GONE);
			starSplit.setVisibility(View.GONE);
		} else if (detail.FlowerTotal >= 600) {
			if (detail.FlowerTotal < 1200)
				start4.setImageResource(R.drawable.icon_star2);
			else if (detail.FlowerTotal < 2400)
				start4.setImageResource(R.drawable.icon_star1);
			else if (detail.FlowerTotal < 5000) {
				start4.setImageResource(R.drawable.icon_star1);
				start5.setImageResource(R.drawable.icon_star2);
			} else {
				start4.setImageResource(R.drawable.icon_star1);
				start5.setImageResource(R.drawable.icon_star1);
			}
		}

		TextView statusTextView = (TextView) findViewById(R.id.bookStatus);
		if (detail.Status == 1) {
			statusTextView.setText(R.string.book_status_yes);
		} else {
			statusTextView.setText(R.string.book_status_no);
		}

		// A blank introduction is replaced by the "not" placeholder string. Otherwise its HTML is
		// stripped to text before being placed into the template.
		if (StringUtil.isBlank(detail.Introduction)) {
			tvBookDesc.setText(Html.fromHtml(getString(
					R.string.content_introduction, getString(R.string.not))));
		} else {
			String introduction = HtmlUtil.getTextFromHtml(detail.Introduction);
			tvBookDesc.setText(Html.fromHtml(getString(
					R.string.content_introduction, introduction)));
		}

		// Posting to the view defers the line-count check until after the new text has been laid
		// out.
		tvBookDesc.post(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_BOOK_DESC_CHANGE);
			}
		});
		((TextView) findViewById(R.id.bookCopyright)).setText(Html.fromHtml(getString(
				R.string.copyright, getString(R.string.app_name))));
		((TextView) findViewById(R.id.disclaimerContent)).setText(Html.fromHtml(getString(
				R.string.disclaimer_content, getString(R.string.app_name))));
		((TextView) findViewById(R.id.bookPutaway)).setText(String.format(
				getString(R.string.putaway), detail.OnlineDate));
		((TextView) findViewById(R.id.bookTotalChapter)).setText(String.format(
				getString(R.string.book_total_chapter), detail.TotalChapter));
		ImageView coverImg = (ImageView) findViewById(R.id.bookCover);
		ImageLoader.getInstance().displayImage(cover, coverImg);

		initComment();
		initRelateBook();

		// A local book record is created only if none exists for this bid. bid is used for both ID
		// and SiteBookID.
		DbHelper dbHelper = DbHelper.Instance(this);
		IBookEntity cont = dbHelper.selectBook(bid);
		if (cont == null) {
			MyUtil.log("down from web bookid:" + bid);
			cont = new IBookEntity();
			cont.ID = bid;
			cont.Author = detail.Author;
			cont.SiteBookID = bid;
			cont.ChapterCount = detail.TotalChapter;
			cont.Name = detail.Name;
			cont.ImageUrl = detail.CoverBigUrl;
			cont.Information = detail.Introduction;
			dbHelper.insertBook(cont);
		}

		downFirstChapter();
	}

	/**
	 * Shows one page of RelateBooks, each page MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM long. With a
	 * page size of 6 and 14 books: page 1 is 0–6, page 2 is 6–12 and page 3 is 12–14 after
	 * clamping. Page 4 starts at 18, which is at or past 14, so it wraps back to page 1 at 0–6.
	 */
	private void initRelateBook() {
		List<AppBookDetail> relateBook = detail.RelateBooks;
		if (relateBook != null && relateBook.size() > 0) {
			int startStep = (currentRelatePage - 1) * MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
			int endStep = startStep + MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
			if (startStep >= relateBook.size()) {
				startStep = 0;
				endStep = MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
				currentRelatePage = 1;
			}
			// Also clamps the wrapped range when the list is shorter than one page.
			if (endStep >= relateBook.size()) {
				endStep = relateBook.size();
			}

			List<AppBookDetail> relateBookCurrent = relateBook.subList(
					startStep, endStep);
			relateAdapter.setData(relateBookCurrent);
		}
	}

	/**
	 * A null result is ignored entirely. A result that is not an AppComment leaves the adapter as
	 * it was but still updates the empty/more views. An empty list keeps any rows already shown
	 * while still updating the counts.
	 */
	private void CreateComment(Object comment) {
		if (comment != null) {

			if (comment instanceof AppComment) {
				AppComment appComment = (AppComment) comment;
				List<AppCommentDetail> contList = appComment.commentList;
				if (contList != null && !contList.isEmpty()) {
					bookCommentAdapter.setData(contList);
				}
				tvMoreComment.setText(String.format(
						getString(R.string.more_comment),
						String.valueOf(appComment.totalCount)));
				tvMoreComment1.setText(String.format(
						getString(R.string.more_comment1),
						String.valueOf(appComment.totalCount)));
			}

			if (bookCommentAdapter.getCount() > 0) {
				noCommentView.setVisibility(View.GONE);
				moreCommentView.setVisibility(View.VISIBLE);
			} else {
				noCommentView.setVisibility(View.VISIBLE);
				moreCommentView.setVisibility(View.GONE);
			}
			MyUtil.log("y：" + sPanel.getScrollY());
			// The page is scrolled to the top only on the first comment result, once the first
			// full layout has happened.
			if (isFirst) {
				isFirst = false;
				sPanel.scrollTo(0, 0);
				sPanel.smoothScrollTo(0, 0);
				sPanel.postInvalidate();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login answers 102: 101 was a login for a comment, 13 one for support; after the
		// recharge screen (PAY_SUCCESS) the balance is fetched again.
		if (resultCode == StatusCodeConstant.LOGIN_RESULT_CODE || requestCode == PAY_SUCCESS) {
			if (requestCode == StatusCodeConstant.LOGIN_REQUEST_CODE) {
				handler.sendEmptyMessage(HANDLER_GOTO_WRITE_COMMENT);
			} else if (requestCode == SUPPORT_START) {
				handler.sendEmptyMessage(SUPPORT_START);
			} else if (requestCode == PAY_SUCCESS) {
				getUserInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Caches the first chapter only when it is missing from the database or its file is missing,
	 * and only for a logged-in user. A chapter that is both Vip and NoBooking is skipped. The
	 * database row is inserted only after createLocalChapter returns an empty message. Any
	 * exception is only printed.
	 */
	private void downFirstChapter() {
		if (bid > 0 && firstId > 0) {
			if (dbHelper.findFristChapter(bid) == null
					|| !fileHelper.isExist(bid, firstId)) {
				if (uId > 0) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Object object = BookDetailUtils
										.GetChapterDetail(bid, firstId, uId, 0);
								if (!isFinishing() && object != null
										&& object instanceof AppChapterDetail) {
									AppChapterDetail chapterDetail = (AppChapterDetail) object;
									if (chapterDetail.Vip == 1
											&& chapterDetail.NoBooking == 1) {
										MyUtil.log("书(限时免费)：" + bid + " 已到收费章节："
												+ firstId);
									} else {
										MyUtil.log("获取到章节内容：" + firstId);

										IChapterEntity chapt = new IChapterEntity();
										chapt.ID = chapterDetail.Id;
										chapt.BookID = chapterDetail.BId;
										chapt.Chapter_ID = chapterDetail.Id;
										chapt.NextChapterId = String
												.valueOf(chapterDetail.NextChapterId);
										chapt.PreviousChapterId = String
												.valueOf(chapterDetail.PreChapterId);
										chapt.ChapterName = chapterDetail.Title;
										chapt.IsVipChapter = chapterDetail.Vip;
										chapt.noBooking = chapterDetail.NoBooking;
										String msg = fileHelper
												.createLocalChapter(bid,
														chapt.ID,
														chapterDetail.Content);
										if (TextUtils.isEmpty(msg)) {
											dbHelper.insertChapter(chapt);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears messages already queued so none is handled after destruction.
		dlog.dismiss();
		loadDialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The position guard allows one commend request at a time. The row index comes from the
		// view's tag, which the adapter sets.
		case R.id.tvCommends: {
			if (position <= -1) {
				position = (Integer) v.getTag();
				int cId = bookCommentAdapter
						.getItem(position).id;
				commend(cId);
			}
			break;
		}
		case R.id.btn_support:
			sendSupportStart();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens recharge with PAY_SUCCESS as the request code, and onActivityResult then refreshes the
	 * balance.
	 */
	private void goPay() {
		startActivityForResult(new Intent(this, RechargeActivity.class), PAY_SUCCESS);
		return;
	}

	/**
	 * Without a login, the login screen opens with request code SUPPORT_START, and the flow
	 * re-enters here when it returns. The dialog is built once and reused. Each time it is shown,
	 * the selection is reset to 100.
	 */
	private void sendSupportStart() {
		if (uId <= 0) {
			startActivityForResult(new Intent(this, LoginActivityOther.class),
					SUPPORT_START);
		} else {
			if (dialogSupport == null) {
				dialogSupport = new Dialog_Support(this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.closeSupportPanel:
							dialogSupport.dismiss();
							break;
						case R.id.rbtOne:
							// Each button picks a fixed amount: 100, 500, 2000, 5000, 10000 or
							// 100000.
							selectSupportTotal(100);
							break;
						case R.id.rbtTwo:
							selectSupportTotal(500);
							break;
						case R.id.rbtThree:
							selectSupportTotal(2000);
							break;
						case R.id.rbtFour:
							selectSupportTotal(5000);
							break;
						case R.id.rbtFive:
							selectSupportTotal(10000);
							break;
						case R.id.rbtAll:
							selectSupportTotal(100000);
							break;
						case R.id.btnSubmit:
							sendSupport();
							break;
						case R.id.btnGoPay:
							goPay();
							break;
						}
					}
				});
			}
			dialogSupport.show();
			selectSupportTotal(100);
		}
	}

	/**
	 * dialogSupport must already exist, so this is reached only after sendSupportStart. The dialog
	 * updates its buttons against the balance. supportTotal changes only when the choice is
	 * affordable: with a balance of 300, choosing 500 keeps the previous amount.
	 */
	private void selectSupportTotal(int cMoneyTotal) {
		dialogSupport.clearFlowerStatus(cMoneyTotal, moneyTotal);
		if (cMoneyTotal <= moneyTotal) {
			supportTotal = cMoneyTotal;
		}
	}

	/**
	 * On status 200 the balance is reduced by supportTotal and saved, then the support comment is
	 * posted. Any other status shows the server's message.
	 */
	private void sendSupportStatus(ZheStatus objs) {
		if (objs.getErrStatus() == 200) {
			dialogSupport.dismiss();
			CFun.showToast(this, "捧场成功");
			moneyTotal -= supportTotal;
			CFun.saveMoney(moneyTotal);
			sendComment();
		} else {
			CFun.showToast(this, objs.getErrorMessage());
		}
	}

	/**
	 * Reads the dialog text without trimming. An empty message falls back to a default text, and
	 * the title includes the supported amount.
	 */
	private void sendComment() {

		// 创建一个执行网络请求的线程
		new Thread(new Runnable() {
			public void run() {
				String comments = dialogSupport.GetSupportComments();
				if (comments.equals(""))
					comments = "这本书太棒了，犒劳一下，希望后续更加精彩！";
				String title = "捧场" + supportTotal + "书橱币！";

				ZheStatus zheStatus = UserUtils.saveComment(title, comments,
						uId, bid);

				// 执行完网络请求后的响应
				handler.sendMessage(handler.obtainMessage(
						SUPPORT_COMMENT_SUCCESS, zheStatus));
			}
		}).start();
	}

	/**
	 * Shows the progress dialog, then sends the commend on a background thread. parseCommendData
	 * handles the result and always dismisses the dialog.
	 */
	private void commend(final int cId) {
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this, R.style.dialog);
		}
		loadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus zheStatus = UserUtils.commend(uId, cId);
				handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND,
						zheStatus));
			}
		}).start();
	}

	/**
	 * null means the request failed at the network level. On status 200 the row at position gets
	 * its AgreeTotal raised locally, with no reload. In every case position goes back to -1 so the
	 * next commend tap is accepted.
	 */
	private void parseCommendData(Object object) {
		if (object == null) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			ZheStatus zheStatus = (ZheStatus) object;
			switch (zheStatus.getErrStatus()) {
			case 200:
				bookCommentAdapter.getItem(position).AgreeTotal++;
				bookCommentAdapter.notifyDataSetChanged();
				CFun.showToast(BookDetailActivity.this, "点赞成功");
				break;
			default:
				Toast.makeText(this, zheStatus.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		loadDialog.dismiss();
		position = -1;
	}

	/**
	 * Fetches the user's balance after a recharge. The result arrives as HANDLER_INIT_USER.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = UserUtils.getUserInfo(uId);
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER,
						object));
			}
		}).start();
	}
	
	/**
	 * The share dialog is built once. Each icon maps to one target, and the close icon only
	 * dismisses it.
	 */
	private void startShare() {
		if (dialogShare == null) {
			dialogShare = new Dialog_Share(this, bookName, bid, new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.imgShareClose:
						menuSetShareSuccess();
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
		}
		dialogShare.show();
	}

	/*
	 * 微信好友分享
	 */
	private void sendWXHYStart() {
		// Downloads the small cover as the thumbnail, then asks the handler to send the WX
		// message. On failure the handler receives SHARE_WX_GETIMGFALSE, which it ignores, so
		// nothing is shared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgUrl = MApplication.WebImgUrl + "upload/book/"
							+ String.valueOf(bid) + "/smlcover.jpg";
					shareImgByte = HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}

	/*
	 * 微信朋友圈分享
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

	/*
	 * 发送微信数据
	 */
	private void sendWXHY() {
		// A chat share links to the book page. The timeline share in sendWXYQ links to the first
		// chapter's page instead.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = MApplication.WebMUrl + "book/" + bid
				+ ".html?share=and";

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

	/*
	 * 发送微信数据到朋友圈
	 */
	private void sendWXYQ() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = MApplication.WebMUrl + "book/" + bid + "/"
				+ firstId + ".html?share=and";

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

	private void sendWBStart() {
		// Sends the text with the link appended, then closes the share dialog straight away rather
		// than waiting for a result.
		ShareManager shareWb = new ShareManager();
		shareWb.registSina(this);
		String shareWbUrl = MApplication.WebMUrl + "book/" + bid + "/"
				+ firstId + ".html?share=and";
		String shareWbInfo = "一盏清茶，一本好书……与《" + bookName
				+ "》相伴，开启读书之旅！好书分享——《" + bookName + "》 " + shareWbUrl;
		ShareManager.ShareContentText shareInfo = shareWb.new ShareContentText(shareWbInfo);
		shareWb.shareBySina(shareInfo, this);
		menuSetShareSuccess();
	}

	private void sendQQStart() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "分享好书——《" + bookName
				+ "》");
		params.putString("summary", bookIntroduce);
		params.putString(
				"targetUrl",
				MApplication.WebMUrl + "book/" + bid + "/" + firstId
						+ ".html?share=and");
		// QQ takes a single image URL string here, while the Qzone share below needs an ArrayList
		// under the same key.
		params.putString("imageUrl", MApplication.WebImgUrl
				+ "upload/book/" + String.valueOf(bid) + "/smlcover.jpg");
		params.putString("appName", "书橱小说");
		mTencent.shareToQQ(this, params, new BaseUiListener() {
			protected void doComplete(org.json.JSONObject values) {
				menuSetShareSuccess();
			};
		});
	}

	private void sendQQStartKJ() {
		final Bundle params = new Bundle();
		ArrayList<String> imgList = new ArrayList<String>();
		imgList.add(MApplication.WebImgUrl + "upload/book/"
				+ String.valueOf(bid) + "/smlcover.jpg");
		params.putInt("req_type", 1);
		params.putString("title", bookName);
		params.putString("summary", bookIntroduce);
		params.putString(
				"targetUrl",
				MApplication.WebMUrl + "book/" + bid + "/" + firstId
						+ ".html?share=and");
		params.putStringArrayList("imageUrl", imgList);
		params.putString("appName", "书橱小说");
		mTencent.shareToQzone(this, params, new BaseUiListener() {
			protected void doComplete(org.json.JSONObject values) {
				menuSetShareSuccess();
			};
		});
	}

	/**
	 * Builds a unique transaction id: the type, such as "webpage", followed by the current
	 * millisecond clock, or the clock alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Share callbacks end up in doComplete only for a non-empty JSON response. Subclasses override
	 * doComplete, while errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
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
		public void onCancel() {
		}
	}

	/**
	 * Also serves as the completion handler for the QQ and Qzone shares.
	 */
	public void menuSetShareSuccess() {
		if (dialogShare != null)
			dialogShare.dismiss();
	}
}
