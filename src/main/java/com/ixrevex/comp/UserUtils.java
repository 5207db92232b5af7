/*
 * Wraps the app's user-account web actions as static calls. Each call builds a form of name/value
 * pairs, sends it through Common.GetJsonObj to the user.aspx endpoint under MApplication.WebUrl,
 * and maps the JSON reply with Gson; the one exception, uploadImg, sends a map and a file to a
 * second endpoint. The act pair selects the server action. Every form carries a g value, produced
 * by CFun.CreateGUKey over a method-specific concatenation that includes guKey, and every form
 * carries the version v; many also carry the app id ai. Where a reply has two shapes, the presence
 * of an errStatus key picks ZheStatus over the success type, so callers of the Object-returning
 * methods must test the result with instanceof. Nothing is kept between calls, and any exception
 * is printed and turned into a null result.
 */
package com.ixrevex.comp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppExchangeLog;
import com.ixrevex.entities.AppFeedBack;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.AppPaymentLog;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.AppWelfareInfo;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, and every member except loginWX is static, so callers normally invoke
 * the methods on the class itself.
 */
public class UserUtils {
    /**
     * Fixed text mixed into every g input. Its position varies by method: after the user id, phone
     * or name, or before mCode. Changing it, or the concatenation order in any one method, changes
     * every g value that method sends.
     */
    private final static String guKey = "md5SeK";

    /**
     * Built on each call rather than stored, so a change to MApplication.WebUrl applies to the
     * next request. All form-based methods here send to this one address and differ by their act
     * value.
     */
    private final static String getUrl() {
        return MApplication.WebUrl + "apptools/user.aspx";
    }

    /**
     * Only uploadImg uses this second address.
     */
    private final static String getUploadImgUrl() {
        return MApplication.WebUrl + "apptools/uploadlogo.aspx";
    }

    //绑定手机号码,u:用户id
    public static ZheStatus BindMobile(String uName, int uId, String mCode, String cCode)
    {
        // cont stays null when the reply is null or any step throws, so null means no usable reply
        // rather than a refused bind.
        ZheStatus cont = null;
        try{
            // Key input is the name, then guKey, then mCode; uId and cCode are sent but not
            // hashed. Example: uName "abc" and mCode "m9" give "abc" + guKey + "m9".
            String gKey = CFun.CreateGUKey(uName + UserUtils.guKey + mCode);
            // Pair order in the list does not affect g, which is computed separately above.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "bindmobile"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("u",String.valueOf(uId)));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            // ai and v are read from MApplication statics at the moment of the call.
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            // Every non-null reply is mapped to ZheStatus, with no errStatus check, so success and
            // error come back as the same type.
            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();
                cont = gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            // Failures from the key step, the request or the Gson parsing all end here, and the
            // method falls through to return null.
            e.printStackTrace();
        }

        return cont;
    }

    //修改密码
    public static ZheStatus changePassWord(int u, String oldPass, String newPass)
    {
        ZheStatus cont = null;
        try{
            String tempStr = String.valueOf(u);
            // Key covers the decimal user id and the old password only; newPass is not part of it.
            // For u = 42 and oldPass "x1" the input is "42" + guKey + "x1".
            String gKey = CFun.CreateGUKey(tempStr + UserUtils.guKey + oldPass);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "chgpass"));
            // u is sent as the same decimal text that went into the key.
            nvps.add(new BasicNameValuePair("u", tempStr));
            nvps.add(new BasicNameValuePair("oldp", oldPass));
            nvps.add(new BasicNameValuePair("newp", newPass));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            // A null reply leaves cont null, which is what the caller receives.
            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();
                cont = gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return cont;
    }

    public static Object login(String uName, String mCode, int u) {
        // Delegates with an empty cCode, so ccode is still sent, as an empty value.
        return login(uName, mCode, "", u);
    }
    //登录
    //参数:昵称,手机码,uid
    public static Object login(String uName, String mCode, String cCode, int u)
    {
        // Returns a ZheStatus when the reply has errStatus and an AppUserInfo otherwise; null
        // covers both a null reply and any exception. The overload whose fourth argument is a
        // String sends loginbypass instead, so the type of the last argument decides which action
        // is used.
        try{
            // Same key recipe as BindMobile: name, guKey, mCode. u and cCode are sent but not
            // hashed.
            String gKey = CFun.CreateGUKey(uName + UserUtils.guKey + mCode);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "loginnew"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("u",String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            // A null result skips parsing and the method ends with null.
            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                // Only the presence of the key decides the branch, whatever its value, so any
                // reply carrying errStatus comes back as ZheStatus.
                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    // Gson fills AppUserInfo by matching field names; reply fields with no
                    // matching field are ignored.
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    //用户注册
    public static ZheStatus registerUser(String uPhone, String uPass, String mCode)
    {
        try{
            // Key input is the phone, guKey, then mCode; uPass is sent as upass but is not part of
            // g.
            String gKey = CFun.CreateGUKey(uPhone + UserUtils.guKey + mCode);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "reguser"));
            nvps.add(new BasicNameValuePair("uphone", uPhone));
            nvps.add(new BasicNameValuePair("upass", uPass));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();
                // Any non-null reply is mapped to ZheStatus without checking for errStatus.
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends phone, userPass, chkCode and mCode under act getpass. The key is built from the phone
     * and guKey alone, so chkCode and mCode travel without being hashed: phone "123" gives "123" +
     * guKey.
     */
    public static ZheStatus GetPass(String phoneNo, String userPass, String chkCode, String mCode)
    {
        try{
            //phone + md5 key
            String gKey = CFun.CreateGUKey(phoneNo + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "getpass"));
            nvps.add(new BasicNameValuePair("uphone", phoneNo));
            nvps.add(new BasicNameValuePair("upass", userPass));
            nvps.add(new BasicNameValuePair("chkcode", chkCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    //登录
    //参数:昵称,手机码,uid,是否绑定
    public static Object login(String uName, String mCode, String cCode, int u, int isBind)
    {
        // Same request as the four-argument nickname login plus b, the isBind value in decimal.
        // Here g is added before u, but pair order does not change the key, which still depends
        // only on uName, guKey and mCode.
        try{
            String gKey = CFun.CreateGUKey(uName + UserUtils.guKey + mCode);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "loginnew"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("u",String.valueOf(u)));
            nvps.add(new BasicNameValuePair("b", String.valueOf(isBind)));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));


            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Password login. With four String arguments this overload is chosen over login(String,
     * String, String, int), and it sends act loginbypass.
     */
    public static Object login(String uName, String uPass, String mCode, String cCode)
    {
        try{


            // Here the key starts from the password instead of the name: uPass "p" and mCode "m"
            // give "p" + guKey + "m". uName and cCode are sent but not hashed.
            String gKey = CFun.CreateGUKey(uPass + UserUtils.guKey + mCode);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "loginbypass"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("upass", uPass));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();


        }
        return null;
    }

    /**
     * Third-party login that forwards the head URL, sex, exp and token as given. u is a String
     * here and is appended to the key without conversion.
     */
    public static Object loginQQ(String uName, String mCode, String cCode, String headUrl, String sex, String exp, String token, String u){
        try{
            // Key order is cCode, guKey, mCode, then u. Example: cCode "c", mCode "m", u "7" give
            // "c" + guKey + "m7". A null mCode or u would enter the concatenation as the text
            // null.
            String gKey = CFun.CreateGUKey(cCode + UserUtils.guKey + mCode+u);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "loginqq"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("hurl", headUrl));
            nvps.add(new BasicNameValuePair("sex", sex));
            nvps.add(new BasicNameValuePair("exp", exp));
            nvps.add(new BasicNameValuePair("token", token));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("u", u));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /** 使用来自微信的输入参数登录 */
    public Object loginWX(String uName, String mCode, String cCode, String headUrl, String sex, String expStr, String token,
                          String rToken, String unionid, int exp, String u){
        // Unlike the other calls this is an instance method, so callers need a UserUtils object.
        // Beyond the loginQQ fields it also sends rtoken and unionid, and it takes exp as an int.
        try{
            // Same key recipe as loginQQ and loginWeiBo: cCode + guKey + mCode + u.
            String gKey = CFun.CreateGUKey(cCode + UserUtils.guKey + mCode+u);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "loginwx"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("hurl", headUrl));
            nvps.add(new BasicNameValuePair("sex", sex));
            // The int exp is sent as decimal text through String.valueOf.
            nvps.add(new BasicNameValuePair("exp", String.valueOf(exp)));
            nvps.add(new BasicNameValuePair("token", token));
            nvps.add(new BasicNameValuePair("rtoken", rToken));
            nvps.add(new BasicNameValuePair("unionid", unionid));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("u", u));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same form and reply handling as loginQQ except for act loginwb, including the errStatus
     * split into ZheStatus or AppUserInfo.
     */
    public static Object loginWeiBo(String uName, String mCode, String cCode, String headUrl, String sex, String exp, String token, String u){
        try{
            String gKey = CFun.CreateGUKey(cCode + UserUtils.guKey + mCode+u);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "loginwb"));
            nvps.add(new BasicNameValuePair("uname", uName));
            nvps.add(new BasicNameValuePair("ccode", cCode));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("hurl", headUrl));
            nvps.add(new BasicNameValuePair("sex", sex));
            nvps.add(new BasicNameValuePair("exp", exp));
            nvps.add(new BasicNameValuePair("token", token));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("u", u));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    //查看是否有错误
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    //回复站内信
    public static ZheStatus replyMessage(String detail, int u, String mCode)
    {
        // The key omits the user id: it is guKey followed by mCode only, so neither u nor detail
        // is covered by g. The action sent is feedback.
        ZheStatus cont = null;
        try{
            String gKey = CFun.CreateGUKey(UserUtils.guKey + mCode);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "feedback"));
            nvps.add(new BasicNameValuePair("detail", detail));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();
                cont = gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return cont;
    }

    //读取站内信
    //u:用户ID
    public static Object getReplyMessage(int u, int page, int pageSize)
    {
        // Pages through the user's feedback list. The success reply is mapped to a single
        // AppFeedBack object, not to a list.
        try{
            String tempStr = String.valueOf(u);
            // Key is the decimal u followed by guKey; for u = 42 the input is "42" + guKey.
            String gKey = CFun.CreateGUKey(tempStr + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "feedbacklist"));
            // page and pageSize are not range-checked; a zero or negative value is sent as that
            // text.
            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
            nvps.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
            nvps.add(new BasicNameValuePair("u", tempStr));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppFeedBack.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }


    //评论，这个是书评
    public static ZheStatus saveComment(String comments, int u, int bid)
    {
        // An empty title means no t or s pairs are sent; aid defaults to 0.
        return saveComment("", comments, u, bid, 0);
    }
    //评论，这个是书评
    public static ZheStatus saveComment(String title, String comments, int u, int bid)
    {
        // Passes aid 0, so a non-empty title here adds t and s while aid stays 0.
        return saveComment(title, comments, u, bid, 0);
    }
    /**
     * Core comment sender that both shorter overloads feed. Key input is bid, guKey, then u: bid
     * 12 and u 42 give "12" + guKey + "42".
     */
    public static ZheStatus saveComment(String title, String comments, int u, int bid, int aid)
    {
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(bid) + UserUtils.guKey + u);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "newcomment"));
            nvps.add(new BasicNameValuePair("comments", comments));
            // A null title throws here, inside the try, so the call returns null. A non-empty
            // title adds t and the flag s fixed at 1.
            if (!title.equals("")) {
                nvps.add(new BasicNameValuePair("t", title));
                nvps.add(new BasicNameValuePair("s", "1"));
            }
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("bid", String.valueOf(bid)));
            nvps.add(new BasicNameValuePair("aid", String.valueOf(aid)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();
                // Any non-null reply is mapped to ZheStatus without an errStatus check.
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    //读取评论
    //u:用户ID bid:书籍ID ,0:为获取相关评论内容
    public static Object getComment(int u, int page, int pageSize)
    {
        // Delegates with bid 0, so the key input becomes "0" + guKey.
        return getComment(u, 0, page, pageSize);
    }

    /**
     * The key depends only on bid, not on u, so requests for the same book by different users
     * carry the same g.
     */
    public static Object getComment(int u, int bid, int page, int pageSize)
    {
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(bid) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "commentlist"));
            nvps.add(new BasicNameValuePair("bid", String.valueOf(bid)));
            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
            nvps.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    // The success reply becomes a single AppComment object.
                    return gson.fromJson(jsonObj.toString(), AppComment.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same errStatus split as the logins and returns AppUserInfo on success. The key is
     * the decimal u followed by guKey.
     */
    public static Object getUserInfo(int u){
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "userinfo"));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai", MApplication.appId));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if(jsonObj != null){
                Gson gson = new Gson();

                if(jsonObj.has("errStatus")){
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppUserInfo.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }
    //兑换日志
    //U:用户id, page:第几页,pageSize，page size
    public static Object getExchangeLog(int u, int page, int pageSize, int dbSelect)
    {

        // Sends act getbooking and forwards dbSelect as dbn without validation.
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "getbooking"));
            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
            nvps.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("dbn", String.valueOf(dbSelect)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    // On success only the rows array is parsed. With org.json, a missing or
                    // non-array rows key makes getJSONArray throw JSONException, which the catch
                    // turns into null.
                    JSONArray jsonArray = jsonObj.getJSONArray("rows");
                    if (jsonArray != null) {
                        // The TypeToken keeps the generic element type, which Gson needs to build
                        // AppExchangeLog items rather than plain maps.
                        Type listType = new TypeToken<List<AppExchangeLog>>() {}.getType();
                        return gson.fromJson(
                                jsonArray.toString(),
                                listType);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    //充值日志
    //参数：U:用户id
    public static Object getPaymentLog(int u, int page, int pageSize)
    {
        // Same flow as getExchangeLog but with act getcz and no dbn pair.
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "getcz"));
            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
            nvps.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    JSONArray jsonArray = jsonObj.getJSONArray("rows");
                    if (jsonArray != null) {
                        // Rows become a List<AppPaymentLog> through the same TypeToken step as in
                        // getExchangeLog.
                        Type listType = new TypeToken<List<AppPaymentLog>>() {}.getType();
                        return gson.fromJson(
                                jsonArray.toString(),
                                listType);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;

    }

    //创建一个新的支付
    //参数：U:用户id,支付类型，钱的数目
    public static ZheStatus createNewPay(int u, int rmbType, int rmb)
    {
        try{
            // rmb goes into both the key and the form, while rmbType goes only into the form, as
            // pc. For u 42 and rmb 30 the key input is "42" + guKey + "30".
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey + rmb);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "paystart"));
            nvps.add(new BasicNameValuePair("rmb", String.valueOf(rmb)));
            nvps.add(new BasicNameValuePair("pc", String.valueOf(rmbType)));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();

                // Only a reply with errStatus is returned, as ZheStatus. Any other reply falls
                // through to null, so callers see null both after an exception and for a reply
                // without that key.
                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static ZheStatus updateNickname(int u, String nickName)
    {
        try{
            // The key covers only u, not the nickname n.
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "updatenicename"));
            nvps.add(new BasicNameValuePair("n", nickName));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v",String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String uploadImg(int u, String filePath)
    {
        try {
            // Uses a map instead of a NameValuePair list, and the map carries no ai.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", String.valueOf(u));

            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);

            paramMap.put("g", gKey);
            paramMap.put("v", String.valueOf(MApplication.currentVesionNumber));


            // Common.uploadFile sends the file at filePath together with paramMap.
            // TextUtils.isEmpty treats both null and "" as empty, so either result skips parsing
            // and returns null.
            String result = Common.uploadFile(getUploadImgUrl(), paramMap, filePath);
            if (!TextUtils.isEmpty(result)) {
                // A result that is not JSON object text throws in the constructor and ends in
                // null.
                JSONObject jsonObj = new JSONObject(result);
                // Returns the headerUrl field of the reply. A missing key makes JSONObject.get
                // throw and a non-String value fails the cast; both end in null through the catch.
                return (String) jsonObj.get("headerUrl");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static ZheStatus createUser(String mCode){
        try{
            // Key input is mCode followed by guKey, the reverse of the id-first methods. No ai is
            // sent.
            String gKey = CFun.CreateGUKey(mCode + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "createnew"));
            // The sex value is read from CommonLocal's singleton at call time and sent as decimal
            // text.
            nvps.add(new BasicNameValuePair("sex", String.valueOf(CommonLocal.getInstance().getSex())));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends act prise, with aid under the short name a. The key is u + guKey + aid: u 42 and aid 7
     * give "42" + guKey + "7".
     */
    public static ZheStatus commend(int u, int aid){
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey + aid);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "prise"));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("a", String.valueOf(aid)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null){
                Gson gson = new Gson();

                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An errStatus reply becomes ZheStatus, anything else becomes AppNoteTotal. The key is u +
     * guKey, and no ai is sent.
     */
    public static Object GetNoteInfo(int u)
    {
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "getnote"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                if (jsonObj.has("errStatus")) {
                    return gson.fromJson(jsonObj.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(jsonObj.toString(), AppNoteTotal.class);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * cClass is forwarded as c but is not part of the key, which is u + guKey only.
     */
    public static ZheStatus ClearNoteInfo(int u, int cClass)
    {
        try{
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "clearnote"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("c", String.valueOf(cClass)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /** 查询我的鲜花 */
    public static ZheStatus UserFlowerGet(int u)
    {
        try{
            // Every non-null reply is mapped to ZheStatus, whatever it holds; no separate result
            // type is used.
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "getflower"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /** 发送鲜花给对方 */
    public static ZheStatus UserFlowerSendChapter(int u, int bookId, int chapterId)
    {
        try{
            // The key input ends with the literal "0", the same text sent as fl: u 42 gives "42" +
            // guKey + "0". bookId and chapterId are sent but not hashed.
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey + "0");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "sendflower"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
            nvps.add(new BasicNameValuePair("cid", String.valueOf(chapterId)));
            nvps.add(new BasicNameValuePair("fl", "0"));

            nvps.add(new BasicNameValuePair("ai",MApplication.appId));

            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /** 支持书籍 */
    public static ZheStatus UserSupportSend(int u, int bookId, int moneyTotal)
    {
        try{
            // Key input is u, guKey, then bookId; moneyTotal is sent as m but not hashed. u 42 and
            // bookId 12 give "42" + guKey + "12".
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey + bookId);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "sendsupport"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
            nvps.add(new BasicNameValuePair("m", String.valueOf(moneyTotal)));

            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shares act cloundfav with CloundFavGet; the two calls differ in favinfo being favId here and
     * empty there. u is already a String, so the key input is u + guKey with no conversion.
     */
    public static ZheStatus CloundFavUpload(String u, String favId){
        try{
            String gKey = CFun.CreateGUKey(u + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "cloundfav"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("favinfo", favId));

            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends an empty favinfo under the same act as CloundFavUpload. The reply is not checked for
     * errStatus and goes straight to the rows array, so a reply without rows throws JSONException
     * and the method returns null.
     */
    public static List<HotImgFav> CloundFavGet(String u){
        try{
            String gKey = CFun.CreateGUKey(u + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "cloundfav"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("favinfo", ""));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("ai",MApplication.appId));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                JSONArray jsonArray = jsonObj.getJSONArray("rows");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the HotImgFav element type, so the items are built
                    // as that class rather than as maps.
                    Type listType = new TypeToken<List<HotImgFav>>() {}.getType();
                    return gson
                            .fromJson(jsonArray.toString(), listType);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /** 获取用户的分享状态 */
    public static AppWelfareInfo GetWelfareInfo(int u, String mCode)
    {
        try{
            // mCode is sent as mc but is not part of the key, which is u + guKey only.
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("act", "getwelfareinfo"));
            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                // Any non-null reply is mapped to AppWelfareInfo, with no errStatus branch.
                return gson.fromJson(jsonObj.toString(), AppWelfareInfo.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static ZheStatus GiveWelfareMoney(int u, int signClass, String mCode)
    {
        try{
            // Key input chains u, guKey, signClass and mCode: u 5, signClass 2 and mCode "m1" give
            // "5" + guKey + "2m1".
            String gKey = CFun.CreateGUKey(String.valueOf(u) + UserUtils.guKey + String.valueOf(signClass) + mCode);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("act", "givesharemoney"));

            nvps.add(new BasicNameValuePair("u", String.valueOf(u)));
            // signClass travels as sc in decimal, matching the digits used in the key.
            nvps.add(new BasicNameValuePair("sc", String.valueOf(signClass)));
            nvps.add(new BasicNameValuePair("mc", mCode));
            nvps.add(new BasicNameValuePair("g", gKey));
            nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

            JSONObject jsonObj = Common.GetJsonObj(getUrl(), nvps);
            if (jsonObj != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonObj.toString(), ZheStatus.class);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
