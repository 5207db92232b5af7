/*
 * Fetches book lists, rankings, class lists, recommendation images and hot keywords from the
 * server. Each method builds a list of form parameters and passes it to Common.GetJsonObj along
 * with one of four endpoint URLs under MApplication.WebUrl. Every request carries an "act" value
 * that picks the operation and a "v" value holding MApplication.currentVesionNumber. The methods
 * then convert a JSON array, mostly "rows", into entity lists with Gson. A null response, a
 * missing key or any exception makes a method return null. getBookCmt also writes the batch list
 * it receives into MApplication.CommendBatch.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppBatchNo;
import com.ixrevex.entities.AppBookClass;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppBookRankInfo;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.KeyValue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookUtils {

	/**
	 * The URL helpers read MApplication.WebUrl on every call, so a changed base URL applies to the
	 * next request.
	 */
	private static String getBookUrl() {
		return MApplication.WebUrl + "apptools/bookcmt.aspx";
	}

	private static String getBookListUrl() {
		return MApplication.WebUrl + "apptools/booklist.aspx";
	}
	
	private static String getBookClassUrl() {
		return MApplication.WebUrl + "apptools/bookclass.aspx";
	}
	
	private static String getRankUrl() {
		return MApplication.WebUrl + "apptools/bookrankinfo.aspx";
	}
	
	/**
	 * Keyword search across all classes: both class codes are sent as "0".
	 */
	public static List<AppBookDetail> getBookList(int currentPage, String searchKey){
		return getBookList(currentPage, searchKey, "0", "0");
	}
	
	/**
	 * Class browsing with no keyword: the search key is sent as an empty string.
	 */
	public static List<AppBookDetail> getBookList(int currentPage, String bClass, String sClass){
		return getBookList(currentPage, "", bClass, sClass);
	}
	
	/**
	 * Sends a paging request to booklist.aspx with keys bc, sc, skey and p. Returns null when the
	 * response is null, lacks "rows", or fails to parse. An empty "rows" array gives an empty
	 * list, not null.
	 */
	public static List<AppBookDetail> getBookList(int currentPage, String searchKey, String bClass, String sClass){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "get") );
			nvps.add(new BasicNameValuePair("bc", bClass) );
			nvps.add(new BasicNameValuePair("sc", sClass) );
			nvps.add(new BasicNameValuePair("skey", searchKey) );
			nvps.add(new BasicNameValuePair("p", String.valueOf(currentPage)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

			// The has("rows") check returns null for a reply without rows directly, instead of
			// through an exception caught below.
			JSONObject jsonObj = Common.GetJsonObj(getBookListUrl(), nvps);
			if(jsonObj != null){
				if(jsonObj.has("rows")){
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					if(jsonArray != null){
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds AppBookDetail objects rather than untyped maps.
						Type type = new TypeToken<List<AppBookDetail>>(){}.getType();
						return  gson.fromJson(jsonArray.toString(), type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据分类、words 和 processStep 查询图书列表
	 * @param currentPage
	 * @param bClass
	 * @param sClass
	 * @param words
	 * @param processStep
	 * @return
	 */
	public static List<AppBookDetail> getBookList(int currentPage,String bClass,String sClass,String words,String processStep){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "get") );
			nvps.add(new BasicNameValuePair("bc", bClass) );
			nvps.add(new BasicNameValuePair("sc", sClass) );
			nvps.add(new BasicNameValuePair("wc", words) );
			nvps.add(new BasicNameValuePair("pc", processStep) );
			// skey is always empty here, so the request is narrowed only by the class codes, wc
			// and pc.
			nvps.add(new BasicNameValuePair("skey", "") );
			nvps.add(new BasicNameValuePair("p", String.valueOf(currentPage)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getBookListUrl(), nvps);
			if(jsonObj != null){
				if(jsonObj.has("rows")){
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					if(jsonArray != null){
						Gson gson = new Gson();
						Type type = new TypeToken<List<AppBookDetail>>(){}.getType();
						return  gson.fromJson(jsonArray.toString(), type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据当前页数读取排行榜
	 * @param currentPage
	 * @param sClass
	 * @return
	 */
	public static List<AppBookDetail> getBookListRank(int currentPage,String sClass){
		// Reads a ranking page from bookrankinfo.aspx with act "getbook"; the page number goes
		// under "pg", not "p". An empty array returns null, unlike getBookList, which returns an
		// empty list. A null response throws inside the try block and also ends in null.
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getbook") );
			nvps.add(new BasicNameValuePair("sc", sClass) );
			nvps.add(new BasicNameValuePair("pg", String.valueOf(currentPage)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jb = Common.GetJsonObj(getRankUrl(), nvps);
			JSONArray jsonArray = jb.getJSONArray("rows");
			if(jsonArray != null && jsonArray.length() > 0){
				Gson gson = new Gson();
				Type type = new TypeToken<List<AppBookDetail>>(){}.getType();
				return  gson.fromJson(jsonArray.toString(), type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Requests comments from bookcmt.aspx using keys bs and bn. "batchList" is read before "data",
	 * so MApplication.CommendBatch is updated even when no comments come back. An empty batch list
	 * leaves the earlier value in place. If "batchList" is absent, getJSONArray throws, "data" is
	 * never read, and the method returns null.
	 */
	public static List<AppBookComment> getBookCmt(String bigClass, String batchNo){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "get") );
			nvps.add(new BasicNameValuePair("bs", bigClass) );
			nvps.add(new BasicNameValuePair("bn", batchNo) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				Gson gson = new Gson();
				JSONArray jsonArrayBatch = jsonObj.getJSONArray("batchList");
				if(jsonArrayBatch != null && jsonArrayBatch.length() > 0){
					Type type = new TypeToken<List<AppBatchNo>>(){}.getType();
					MApplication.CommendBatch = gson.fromJson(jsonArrayBatch.toString(), type);
				}
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if(jsonArray != null && jsonArray.length() > 0){
					Type type = new TypeToken<List<AppBookComment>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks booklist's class endpoint for the full class list with no filters and maps "rows" to
	 * AppBookClass.
	 */
	public static List<AppBookClass> getBookClass (){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "get") );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookClassUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<AppBookClass>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取热门图片
	 * @param sex
	 * @return
	 */
	public static List<HotImg> getHotImg(int sex){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "geti") );
			nvps.add(new BasicNameValuePair("sex", String.valueOf(sex)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<HotImg>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取热门图片收藏
	 * @param sex
	 * @return
	 */
	public static List<HotImgFav> getHotImgFav(int sex){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getf") );
			nvps.add(new BasicNameValuePair("sex", String.valueOf(sex)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<HotImgFav>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取热门关键词
	 * @param sex
	 * @return
	 */
	public static List<KeyValue> getHotText(int sex){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getk") );
			nvps.add(new BasicNameValuePair("sex", String.valueOf(sex)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<KeyValue>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the other methods, this is an instance method that maps the whole response object
	 * into AppBookRankInfo, not a "rows" array.
	 */
	public AppBookRankInfo getBookRankInfo(){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "get") );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getRankUrl(), nvps);
			if(jsonObj != null){
				Gson gson = new Gson();
				return  gson.fromJson(jsonObj.toString(), AppBookRankInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A total of 0 is passed on to the server unchanged.
	 */
	public static List<AppBookDetail> getFreeBookList(int sex){
		return getFreeBookList(0, sex);
	}
	
	/**
	 * Requests act "freelist" with a fixed "ac" of 1 and the given total and sex. The null and
	 * "rows" checks match getBookList, so a missing "rows" returns null.
	 */
	public static List<AppBookDetail> getFreeBookList(int totals, int sex){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "freelist"));
			nvps.add(new BasicNameValuePair("ac", "1"));
			nvps.add(new BasicNameValuePair("sex", String.valueOf(sex)));
			nvps.add(new BasicNameValuePair("total", String.valueOf(totals)));
			nvps.add(new BasicNameValuePair("v",
					String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if (jsonObj != null){
				if(jsonObj.has("rows")){
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					if (jsonArray != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<AppBookDetail>>() {
						}.getType();
						return gson.fromJson(jsonArray.toString(), type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取推荐图片
	 * @param bigClass
	 * @param smlClass
	 * @param total
	 * @return
	 */
	public static List<AppCommendImg> getCommendImg(int bigClass, int smlClass, int total){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getcmtimgand") );
			nvps.add(new BasicNameValuePair("bs", String.valueOf(bigClass)) );
			nvps.add(new BasicNameValuePair("ss", String.valueOf(smlClass)) );
			nvps.add(new BasicNameValuePair("total", String.valueOf(total)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<AppCommendImg>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取书城推荐图片
	 * @return
	 */
	public static List<AppCommendImg> getBookStoreCommendImg(){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getcmtbookstore") );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<AppCommendImg>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取分享的列表图
	 * @param sexClass
	 * @return
	 */
	public static List<AppCommendImg> getBookShareList(int sexClass){
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getcmtsharelist") );
			nvps.add(new BasicNameValuePair("bs", String.valueOf(sexClass)) );
			nvps.add(new BasicNameValuePair("v", String.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if(jsonObj != null){
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if(jsonArray != null){
					Gson gson = new Gson();
					Type type = new TypeToken<List<AppCommendImg>>(){}.getType();
					return  gson.fromJson(jsonArray.toString(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
