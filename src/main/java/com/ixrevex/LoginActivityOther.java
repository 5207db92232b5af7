/*
 * Offers several ways to sign in: the username and password typed on this screen, a separate
 * password screen, QQ, Weibo and WeChat. The password, QQ and Weibo paths each call a UserUtils
 * login method on a background thread. An AppUserInfo result means success and a ZheStatus result
 * carries an error. The result goes to a main-thread Handler, which builds a User, saves balance
 * data through CFun.saveMoney, logs in through UserLocal and finishes with LOGIN_RESULT_CODE. QQ
 * runs in steps: the login callback stores the token and openid on the static Tencent instance,
 * then the profile is fetched, then the server login runs.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.WBUser;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityOther extends BaseActivity {
	private TextView tvTitle, tvGetPass;
	private EditText etUName, etUPass;
	private String mCode, userName, userPassword,phone;
	private Dialog dialog;
	private User user;
	/**
	 * Id of the already stored user, or 0 when no user is stored.
	 */
	private int uId = 0;
	/**
	 * Static because the static initOpenidAndToken writes to it, so onCreate must have created it
	 * before any QQ login response arrives.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	private SsoHandler mSsoHandler;
	private IWXAPI wxapi;
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	private UsersAPI mUsersAPI;

	/**
	 * Main-thread receiver for btnSubmit results (what 10) and for ZheStatus checks (what 1),
	 * where status 200 opens LoginActivity with the phone number.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			// The loading dialog is closed before the isFinishing check, so it is closed even when
			// the result is then dropped.
			dialog.dismiss();
			if (!LoginActivityOther.this.isFinishing()) {
				if (msg.what == 1) {
					if (msg.obj == null) {
						showToast(R.string.error_unknown);
					} else if (msg.obj instanceof ZheStatus) {
						ZheStatus zheStatus = (ZheStatus) msg.obj;
						switch (zheStatus.getErrStatus()) {
						case 200:
							Intent intent = new Intent(LoginActivityOther.this,LoginActivity.class);
							intent.putExtra("isLogin", true);
							intent.putExtra("phone", phone);
							startActivityForResult(intent, StatusCodeConstant.LOGIN_REQUEST_CODE);
							finish();
							break;
						default:
							showToast(zheStatus.getErrorMessage());
							break;
						}
					} else {
						showToast(R.string.error_unknown);
					}
				} else if (msg.what == 10) {
					Object object = msg.obj;
					if (msg.obj == null) {
						showToast(R.string.error_unknown);
					} else if (object instanceof ZheStatus) {
						ZheStatus zheStatus = (ZheStatus) object;
						showToast(zheStatus.getErrorMessage());
					} else {
						// Anything that is neither null nor a ZheStatus is cast to AppUserInfo, so
						// this cast relies on UserUtils.login returning only those two types.
						AppUserInfo userInfo = (AppUserInfo) object;
						User user = new User();
						user.setId(userInfo.getuId());
						user.setUsername(userInfo.getuName());
						user.setNickname(userInfo.getniceName());
						user.setHeadportraitUrl(userInfo.getLogoUrl());
						user.setPhone(userInfo.getuPhone());
						user.setuFrom(userInfo.getuFrom());
						CFun.saveMoney(userInfo.getTotalMoney(),
								userInfo.getTotalGiveMoney(),userInfo.getExpireDate());
						UserLocal.getInstance().login(user);
						// This result code tells the calling activity that the login succeeded.
						setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
						finish();
					}
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_other);
		setSwipeAnyWhere(true);
		mTencent = Tencent.createInstance(MApplication.QQAppKey,
				LoginActivityOther.this);
		// Weibo auth settings: the app key, the OAuth redirect URL and the requested scopes as one
		// comma-separated string. The SsoHandler below is built from them.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		mSsoHandler = new SsoHandler(LoginActivityOther.this, mAuthInfo);
		etUName = (EditText) findViewById(R.id.etUser);
		etUPass = (EditText) findViewById(R.id.etPassWord);
		mCode = CFun.getUUID(this);
		dialog = new UserLoadDialog(this, R.style.loading_dialog);
		user = UserLocal.getInstance().getUser();
		// A missing stored user gives 0 rather than a null dereference.
		uId = user == null ? 0 : user.getId();
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("注册");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivityOther.this,
						UserRegister.class));
			}
		});
		// The WeChat API must be registered with the app id before sendReq in loginWeiXin can
		// reach WeChat.
		wxapi = WXAPIFactory.createWXAPI(this, MApplication.WXAppId, true);
		wxapi.registerApp(MApplication.WXAppId);
	}

	/**
	 * If either trimmed field is empty, nothing happens and no message is shown. Otherwise the MD5
	 * hash of the password, not the plain text, is sent to the server.
	 */
	public void btnSubmit(View view) {
		userName = etUName.getText().toString().trim();
		userPassword = etUPass.getText().toString().trim();
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
			userPassword = CFun.MD5(userPassword);
			// This local copy shadows the field and is captured by the worker thread.
			final String mCode = CFun.getUUID(LoginActivityOther.this);
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Object rObj = UserUtils.login(userName, userPassword, mCode,
							"");
					// Message code 10 routes the result to the second branch of handler.
					handler.sendMessage(handler.obtainMessage(10, rObj));
				}
			}).start();
		}
	}

	protected void initActivityViews() {
		super.initActivityViews();
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("登录");

		tvGetPass = (TextView) findViewById(R.id.getPass);
		tvGetPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivityOther.this,
						UserGetPass.class));
			}
		});
	}

	/**
	 * 微信登录
	 * 
	 * @param view
	 */
	public void loginWeiXin(View view) {
		Log.i("wxlogin", "wx start");
		SendAuth.Req req = new SendAuth.Req();
		// The scope asks for user profile access. The state string is sent with the request and
		// comes back in WeChat's reply.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		wxapi.sendReq(req);
		// The screen reports LOGIN_RESULT_CODE and closes right after sending the request, before
		// any reply from WeChat arrives.
		this.setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
		this.finish();
	}

	/**
	 * 微博登录
	 * 
	 * @param view
	 */
	public void loginWeiBo(View view) {
		// 授权认证
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * QQ登录
	 */
	public void loginQQ(View view) {
		// The QQ result comes back through onActivityResult, which passes it to loginListener and
		// from there into initOpenidAndToken and updateUserInfo.
		mTencent.login(LoginActivityOther.this, "", loginListener);
	}

	public void loginUserPass(View view) {
		Intent intent = new Intent(this, LoginUserPassActivity.class);
		// LoginUserPassActivity sets LOGIN_RESULT_CODE on success, and onActivityResult then
		// closes this screen with the same code.
		startActivityForResult(intent, 100);
	}

	/**
	 * All three values must be present and non-empty before the session is updated. A missing key
	 * throws JSONException, which is swallowed, so the Tencent session stays as it was.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	private void updateUserInfo() {
		// The session is valid only after initOpenidAndToken has stored a token and openid.
		// Otherwise no profile request is made.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					// The profile JSON goes to mHandler as what 0. onError and onCancel send
					// nothing, so a failed fetch ends the flow silently.
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	/**
	 * Sends the QQ profile and token to the server on a background thread. Expiry is sent as a
	 * decimal string. Results map to mHandler codes: 2 for success, 3 with the error remark, and 4
	 * for anything else.
	 */
	private void CreateQQUser(final String niceName, final String openId,
			final String headImg, final String sex, final long expTime,
			final String tokenStr) {

		final String mCode = CFun.getUUID(this);
		new Thread() {
			@Override
			public void run() {
				try {

					Object obj = UserUtils.loginQQ(niceName, mCode, openId,
							headImg, sex, String.valueOf(expTime), tokenStr, "0");

					if (obj instanceof AppUserInfo) {
						AppUserInfo userInfo = (AppUserInfo) obj;
						User user = new User();
						user.setId(userInfo.getuId());
						user.setUsername(userInfo.getuName());
						user.setNickname(userInfo.getniceName());
						user.setHeadportraitUrl(userInfo.getLogoUrl());
						user.setPhone(userInfo.getuPhone());
						CFun.saveMoney(userInfo.getTotalMoney(),
								userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
						user.setuFrom(userInfo.getuFrom());
						UserLocal.getInstance().login(user);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else if (obj instanceof ZheStatus) {
						ZheStatus errMsg = (ZheStatus) obj;
						String errorStr = errMsg.getErrRemark();
						Message msg = new Message();
						msg.what = 3;
						msg.obj = errorStr;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Unlike handler, this receiver does not touch the loading dialog. Code 0 carries QQ profile
	 * JSON, 2 means a stored login, 3 carries error text and 4 means an unknown result.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				// A profile without a nickname is dropped without any message.
				if (response.has("nickname")) {
					try {
						String niceName = response.getString("nickname");// 昵称
						String headImg = response.getString("figureurl_qq_2");// 大头像

						String sex = response.getString("gender");
						String openId = mTencent.getOpenId();
						long expTime = mTencent.getExpiresIn();
						String tokenStr = mTencent.getAccessToken();
						CreateQQUser(niceName, openId, headImg, sex, expTime,
								tokenStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 2) {
				setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
				finish();
			} else if (msg.what == 3) {
				showToast(msg.obj.toString());
			} else if (msg.what == 4) {
				showToast(R.string.error_unknown);
			}
		};
	};

	/**
	 * BaseUiListener filters out null and empty responses, so doComplete runs only with a
	 * non-empty JSON object.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	// 微博Web授权回调类。
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// 从这里获取用户输入的 电话号码信息
			mAccessToken.getPhoneNum();
			if (mAccessToken.isSessionValid()) {
				// The Weibo uid is parsed as a long for UsersAPI.show, so a non-numeric uid throws
				// NumberFormatException here.
				long openId = Long.parseLong(mAccessToken.getUid());
				mUsersAPI = new UsersAPI(LoginActivityOther.this, "YOUR_WEIBO_APP_KEY",
						mAccessToken);
				mUsersAPI.show(openId, mListener);
			} else {
				// Shows "error" with the returned code appended when one exists, for example
				// "error\nObtained the code: abc".
				String code = values.getString("code");
				String message = "error";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivityOther.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Receives the Weibo user profile. An empty response or one that WBUser cannot parse is
	 * ignored, and a parsed user follows the same server login and message codes as CreateQQUser.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i("l", response);
				WBUser user = WBUser.parse(response);
				if (user != null) {
					final String niceName = user.screen_name;
					final String mCode = CFun
							.getUUID(LoginActivityOther.this);
					final String openId = mAccessToken.getUid();
					final String headImg = user.profile_image_url;
					final String sex = user.gender;
					// Read together with the token from the same session that mUsersAPI used.
					final long expTime = mAccessToken.getExpiresTime();
					final String tokenStr = mAccessToken.getToken();

					new Thread() {
						@Override
						public void run() {
							try {
								Object obj = UserUtils.loginWeiBo(niceName,
										mCode, openId, headImg, sex,
										String.valueOf(expTime), tokenStr, "0");
								if (obj instanceof AppUserInfo) {
									AppUserInfo userInfo = (AppUserInfo) obj;
									User user = new User();
									user.setId(userInfo.getuId());
									user.setUsername(userInfo.getuName());
									user.setNickname(userInfo.getniceName());
									user.setHeadportraitUrl(userInfo
											.getLogoUrl());
									user.setPhone(userInfo.getuPhone());
									CFun.saveMoney(userInfo.getTotalMoney(),
											userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
									user.setuFrom(userInfo.getuFrom());
									UserLocal.getInstance().login(user);
									Message msg = new Message();
									msg.what = 2;
									mHandler.sendMessage(msg);
								} else if (obj instanceof ZheStatus) {
									ZheStatus errMsg = (ZheStatus) obj;
									Message msg = new Message();
									msg.what = 3;
									msg.obj = errMsg.getErrRemark();
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 4;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
							}
						}
					}.start();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e("errr", e.toString());
		}
	};

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object is treated the same as no response.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject) response);
		}

		/**
		 * Does nothing by default. loginListener overrides it to continue the QQ flow.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 微博登录回调
		if (mSsoHandler != null) {
			// Every result is passed to both the Weibo SSO handler and the QQ SDK, whichever login
			// started it.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		Tencent.onActivityResultData(requestCode, resultCode, data,
				loginListener);
		// Any child screen returning LOGIN_RESULT_CODE also closes this one with the same code.
		if (resultCode == StatusCodeConstant.LOGIN_RESULT_CODE) {
			setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// 白天黑夜
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus())
			dnCover.setVisibility(View.VISIBLE);
		else
			dnCover.setVisibility(View.GONE);

	}

}
