/*
 * Receives WeChat SDK callbacks for share and login results and, for a successful login, runs the
 * OAuth chain that signs the user into the app. Each network step runs on its own background
 * thread, stores its parsed result in a field (contToken, then contUser) and posts a message to
 * the main-thread handler. The handler checks that field and starts the next step: token, then
 * user info, then the app's own WeChat login. The handler also ends the activity on each failure
 * and on the final result, showing a toast where needed.
 */
package com.ixrevex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.AppWXToken;
import com.ixrevex.entities.AppWXUser;
import com.ixrevex.entities.User;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	/**
	 * Filled by GetToken's thread and read by the handler and by later threads; it stays null if
	 * the token request fails, which the handler treats as a login failure.
	 */
	private AppWXToken contToken;
	private AppWXUser contUser;
	
	/**
	 * Message codes for the handler. RETURN_MSG_TYPE_SHARE is also the SDK's share response type,
	 * and its value 2 is the success code loginWX posts, so both paths end in finish().
	 */
	private static final int REQUEST_CODE_TOKEN=200;
	private static final int REQUEST_CODE_USERINFO=300;
	private static final int RETURN_MSG_TYPE_SHARE=2;
	private Handler handler;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("wxlogin","start req activity");
        setContentView(R.layout.activity_blank);
        // Registering the app id lets handleIntent dispatch the incoming WeChat intent to onReq
        // and onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, MApplication.WXAppId, true);
        api.registerApp(MApplication.WXAppId);
        
        handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cases 3 and 4 come only from loginWX: 3 shows the server's error remark carried
				// in msg.obj, and 4 shows a generic unknown-error string.
				switch (msg.what) {
				case REQUEST_CODE_TOKEN:
					if (contToken!=null) {
						Log.i("wxlogin","access token received");
						GetUserInfo();
					}
					else {
						// the token request failed: nothing more can follow
						Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				case REQUEST_CODE_USERINFO:
					if (contUser!=null) {
						Log.i("wxlogin",contUser.nickname);
						loginWX();
					}
					else {
						Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				case RETURN_MSG_TYPE_SHARE:
					Log.i("wxlogin","finish");
					WXEntryActivity.this.finish();
					break;
				case 3:
					Toast.makeText(WXEntryActivity.this,msg.obj.toString(), Toast.LENGTH_LONG).show();
					finish();
					break;
				case 4:
					Toast.makeText(WXEntryActivity.this,getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
				
				
			}
		}; 
        // the answer is handled once the handler exists: GetToken's thread posts to it
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq arg0) {
        // do nothing
    	
    }
    
    
    //发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp resp) {
    	//返回分享信息回调  2 
    	//返回登录信息回调  1 
    	Log.i("wxlogin","start resp");
    	Bundle bundle=new Bundle();
    	
    	// errCode 0 means success; any other code ends the activity with a failure toast for the
    	// matching operation.
    	if(resp.errCode==0){
    		
    		// A response type of 2 is a share; any other type is treated as a login and decoded as
    		// SendAuth.Resp.
    		if (resp.getType()==RETURN_MSG_TYPE_SHARE) {
    			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
    			// Records the successful share in the local user settings before closing.
    			UserSettingEntity local=new UserSettingEntity(this);
    			local.setMyShareWx(RETURN_MSG_TYPE_SHARE);
    			finish();
			}else {
				// The generic response is copied into a bundle so it can be rebuilt as
				// SendAuth.Resp, which exposes the authorization code.
				resp.toBundle(bundle);    			
				SendAuth.Resp sp=new SendAuth.Resp(bundle);
				String code=sp.code;
				String openId=sp.openId;
				GetToken(code);
			}
    	}else{
    		if (resp.getType()==RETURN_MSG_TYPE_SHARE) {
    			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
    			finish();
			}else {
				Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
				finish();
			}
    	}
    }
    
    public void GetToken(final String Code){
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Exchanges the one-time authorization code for an access token, using the app id
				// and secret from MApplication.
				String wxUrl="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+MApplication.WXAppId+"&secret="+MApplication.WXAppSect+"&code="+Code+"&grant_type=authorization_code";
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject jsonObj=Common.GetJsonObj(wxUrl, nvps);		
					if (jsonObj!=null) {
						Gson gson = new Gson();
						contToken=gson.fromJson(jsonObj.toString(),AppWXToken.class);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted whether the request succeeded, returned null or threw, so the handler
				// always decides the next step; a failed exchange leaves contToken null.
				handler.sendMessage(handler.obtainMessage(REQUEST_CODE_TOKEN));
				
			}
		}).start();
    }
    
    public void GetUserInfo(){
    		
    		new Thread(new Runnable() {
				@Override
				public void run() {
					// Relies on contToken being non-null, which the handler checked before calling
					// this method.
					String wxUrl="https://api.weixin.qq.com/sns/userinfo?access_token="+contToken.access_token+"&openid="+contToken.openid;
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject jsonObj=Common.GetJsonObj(wxUrl, nvps);
						if (jsonObj!=null) {
							Gson gson = new Gson();
							contUser=gson.fromJson(jsonObj.toString(),AppWXUser.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// As with the token step, this is posted on every outcome, and contUser stays
					// null if the request failed.
					handler.sendMessage(handler.obtainMessage(REQUEST_CODE_USERINFO));
				}
			}).start();
    }
    

    private void loginWX(){
        // The device id is read on the calling thread before the worker starts, and it is sent
        // with the login as mCode.
        String mCode = CFun.getUUID(this);

        new Thread(){

            @Override
            public void run() {

                try{
                    String niceName = contUser.nickname;
                    String openId = contToken.openid;
                    String headImg = contUser.headimgurl;
                    String sex = String.valueOf(contUser.sex);
                    String expStr = String.valueOf(contToken.expires_in);
                    String tokenStr = contToken.access_token;
                    String rTokenStr = contToken.refresh_token;
                    String unionId = contToken.unionid;
                    // expires_in is sent twice, once as a string and once as an int.
                    int tokenLast = contToken.expires_in;

                    UserUtils uu = new UserUtils();
                    // The result is an AppUserInfo on success, a ZheStatus carrying a server
                    // error, or anything else, which is reported as unknown.
                    Object obj = uu.loginWX(niceName, mCode, openId, headImg, sex, expStr, tokenStr, rTokenStr, unionId, tokenLast, "0");
                    if(obj instanceof AppUserInfo){
                        AppUserInfo userInfo = (AppUserInfo)obj;
                        User user = new User();
                        user.setId(userInfo.getuId());
                        user.setUsername(userInfo.getuName());
                        user.setNickname(userInfo.getniceName());
                        user.setHeadportraitUrl(userInfo.getLogoUrl());
                        user.setPhone(userInfo.getuPhone());
                        //保存余额相关的
                        CFun.saveMoney(userInfo.getTotalMoney(),userInfo.getTotalGiveMoney(),userInfo.getExpireDate());
                        user.setuFrom(userInfo.getuFrom());
                        // The user is stored locally and the balance data saved before code 2 is
                        // posted, which makes the handler close the activity.
                        UserLocal.getInstance().login(user);

                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);

                    }
                    else if(obj instanceof ZheStatus){
                        ZheStatus errMsg = (ZheStatus)obj;
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = errMsg.getErrRemark();
                        handler.sendMessage(msg);
                    }
                    else {
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception e){
                    // Any exception during the login is reported through case 4, the generic
                    // unknown-error toast.
                    handler.sendMessage(handler.obtainMessage(4));
                }

            }
        }.start();
    }
    

}
