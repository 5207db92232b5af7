/*
 * Reports installs and logins and fetches a string list from the apptools server, each call
 * posting form parameters through Common.GetJsonObj. Install and login share az.aspx and differ by
 * the act value and the extra fields install sends. Every method catches every exception and
 * prints the stack trace. It then falls back to a default: null for InstallLogo and GetDB, and
 * true for LoginLogo.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppTools {
	private static String getUrl(){
		return MApplication.WebUrl+ "apptools/az.aspx";
	}
	
	/**
	 * Maps the whole response onto ZheStatus with Gson. It returns null on a null response or any
	 * failure.
	 */
	public static ZheStatus InstallLogo(String mCode){
		try {			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "inst"));
			nvps.add(new BasicNameValuePair("mc", mCode));
			nvps.add(new BasicNameValuePair("os", "0"));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			nvps.add(new BasicNameValuePair("osv", MApplication.currentVesion));
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			// Sex is read from the CommonLocal singleton and sent as its decimal string.
			nvps.add(new BasicNameValuePair("sex", String.valueOf(CommonLocal.getInstance().getSex())));
			JSONObject jsonObj = Common			.GetJsonObj(getUrl(), nvps);
			if(jsonObj!=null){
				Gson gson = new Gson();				
				return gson.fromJson(jsonObj.toString(), ZheStatus.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean LoginLogo(String mCode){
		// errCode starts at 0, so a null response or any exception also returns true. Only a
		// nonzero errStatus returns false; for example, errStatus 2 gives false.
		int errCode=0;
		try {			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "logi"));
			nvps.add(new BasicNameValuePair("mc", mCode));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			JSONObject jsonObj = Common			.GetJsonObj(getUrl(), nvps);
			if(jsonObj!=null){
				errCode=jsonObj.getInt("errStatus");					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errCode==0;
	}
	
	public static List<String> GetDB(){
		try {			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();			
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common			.GetJsonObj(MApplication.WebUrl+ "apptools/logdb.aspx", nvps);
			if(jsonObj!=null){
				// getJSONArray throws if rows is missing or not an array. The catch then turns
				// that into a null result.
				JSONArray rowArray = jsonObj.getJSONArray("rows");
				if(rowArray!=null){
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the List<String> element type, so
					// Gson builds strings rather than raw objects.
					Type type = new TypeToken<List<String>>() {
					}.getType();
					return gson.fromJson(rowArray.toString(), type);
				}
										
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
