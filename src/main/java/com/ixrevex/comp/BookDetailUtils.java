/*
 * Wraps the book.aspx and bookchapter.aspx endpoints: book detail, paged chapter list, chapter
 * content, single and batch booking, comment lists and a total count per chapter. Each call builds
 * form parameters that include a g value from CFun.CreateGUKey and the client version number,
 * posts them through Common.GetJsonObj and maps the JSON with Gson. The methods that return Object
 * choose the result class from the keys present in the response, so callers must test the result
 * with instanceof. Every method returns null on a null response or any exception.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.ZheStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BookDetailUtils {
	/**
	 * guKey is mixed into every g value this class sends, so changing it changes all of them.
	 */
	private static String guKey = "md5SeK";

	private static String getChapterUrl() {
		return MApplication.WebUrl + "apptools/bookchapter.aspx";
	}

	private static String getBookUrl() {
		return MApplication.WebUrl + "apptools/book.aspx";
	}

	public static AppBookDetailMore getBookDetail(int bookId) {
		try {
			// An int followed by a String concatenates, so bookId 12 gives "12" followed by guKey.
			String gKey = CFun.CreateGUKey(bookId + guKey);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "detail"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getBookUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();
				return gson.fromJson(jsonObj.toString(),
						AppBookDetailMore.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static AppChapterList getChapterList(int bookId, int currentPage,
			int pageSize, int rank) {
		try {
			// This is left-to-right string concatenation, not addition. bookId 12 and page 3 give
			// "12", then guKey, then "3". pageSize and rank are sent but not included in g.
			String gKey = CFun.CreateGUKey(bookId + guKey + currentPage);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "chapterlist"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
			nvps.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
			nvps.add(new BasicNameValuePair("rank", String.valueOf(rank)));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();
				return gson.fromJson(jsonObj.toString(),
						AppChapterList.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取章节详情
	 */
	public static Object GetChapterDetail(int bookId, int chapterId, int uId, int bookingClass) {
		try {
			// g covers only chapterId and uId. bookId and bookingClass are sent but are not part
			// of it.
			String gKey = CFun.CreateGUKey(chapterId + guKey + uId );
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "chapterdetail"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("cid", String.valueOf(chapterId)));
			
			nvps.add(new BasicNameValuePair("u", String.valueOf(uId)));
			nvps.add(new BasicNameValuePair("cw", String.valueOf(bookingClass)));

			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));
			Gson gson = new Gson();
			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				// errStatus is tested first, so an error response that also carries UId becomes
				// ZheStatus. A response with UId but no errStatus becomes AppBookingInfo, and
				// anything else is read as chapter content.
				if (jsonObj.has("errStatus")) {
					return (ZheStatus) gson.fromJson(jsonObj.toString(),
							ZheStatus.class);
				} else if (jsonObj.has("UId")) {

					return (AppBookingInfo) gson.fromJson(jsonObj.toString(),
							AppBookingInfo.class);
				} else {

					return (AppChapterDetail) gson.fromJson(jsonObj.toString(),
							AppChapterDetail.class);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return null;
	}

	/**
	 * 订阅章节
	 */
	public static Object BookingChapter(int bookId, int chapterId, int uId,
			int cType) {
		try {

			// The digits are appended, not summed: chapterId 7, uId 3 and cType 1 give "7", then
			// guKey, then "31".
			String gKey = CFun
					.CreateGUKey(chapterId + guKey + uId + cType);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "bookingchapter"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("cid", String.valueOf(chapterId)));
			nvps.add(new BasicNameValuePair("u", String.valueOf(uId)));
			nvps.add(new BasicNameValuePair("c", String.valueOf(cType)));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));
			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();
				// Any response with errStatus becomes ZheStatus; any other becomes
				// AppChapterDetail.
				if (jsonObj.has("errStatus"))
					return (ZheStatus) gson.fromJson(jsonObj.toString(),
							ZheStatus.class);
				else
					return (AppChapterDetail) gson.fromJson(jsonObj.toString(),
							AppChapterDetail.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 批量订阅
	 */
	public static ZheStatus BatchBooking(int bookId, int startChapterId,
			int bookTotal, int uId) {
		try {
			// bookTotal is sent as tot but is not part of g.
			String gKey = CFun.CreateGUKey(startChapterId + guKey + uId );
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "batchbooking"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("cid", String.valueOf(startChapterId)));
			nvps.add(new BasicNameValuePair("u", String.valueOf(uId)));
			nvps.add(new BasicNameValuePair("tot", String.valueOf(bookTotal)));
			// c is fixed at "1" here and "0" in BatchBookingGetInfo. Otherwise the two requests
			// and their g values are identical.
			nvps.add(new BasicNameValuePair("c", "1"));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();
				// The response is always read as ZheStatus, with no key check, so fields Gson
				// cannot match are dropped.
				return (ZheStatus) gson.fromJson(jsonObj.toString(),
						ZheStatus.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Object BatchBookingGetInfo(int bookId, int startChapterId,
			int bookTotal, int uId) {
		try {
			String gKey = CFun.CreateGUKey(startChapterId + guKey + uId );
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "batchbooking"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("cid", String.valueOf(startChapterId)));
			nvps.add(new BasicNameValuePair("u", String.valueOf(uId)));
			nvps.add(new BasicNameValuePair("tot", String.valueOf(bookTotal)));
			// With c at "0", the response is read as ZheStatus only when it has errStatus;
			// otherwise it becomes AppBookingInfo.
			nvps.add(new BasicNameValuePair("c", "0"));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();
				if (jsonObj.has("errStatus"))
					return (ZheStatus) gson.fromJson(jsonObj.toString(),
							ZheStatus.class);
				else
					return (AppBookingInfo) gson.fromJson(jsonObj.toString(),
							AppBookingInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static Object getComment(int bookId, int page, int pageSize) {
		// Delegates with a comment id of 0, sent as aid.
		return getComment( bookId, 0, page, pageSize);
	}
	
	public static Object getComment(int bookId,int CommentId, int page, int pageSize) {
		try {

			// g depends on bookId alone, so the same g is sent for every page and comment id of
			// one book.
			String gKey = CFun.CreateGUKey(bookId + guKey );
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "commentlist"));
			nvps.add(new BasicNameValuePair("bid", String.valueOf(bookId)));
			nvps.add(new BasicNameValuePair("aid", String.valueOf(CommentId)));
			nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
			nvps.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));
			// Comment lists go to the chapter endpoint, selected by act commentlist, not to
			// book.aspx.
			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();
				if (jsonObj.has("errStatus"))
					return gson.fromJson(jsonObj.toString(),
							ZheStatus.class);
				else
					return gson.fromJson(jsonObj.toString(),
							AppComment.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ZheStatus GetZanTotal(int ChapterId) {
		try {

			// The g value here is ChapterId followed by guKey; for example, 9 gives "9" then
			// guKey.
			String gKey = CFun.CreateGUKey(ChapterId + guKey );
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getzantotal"));
			nvps.add(new BasicNameValuePair("cid", String.valueOf(ChapterId)));
			nvps.add(new BasicNameValuePair("g", gKey));
			nvps.add(new BasicNameValuePair("ai", MApplication.appId));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(getChapterUrl(), nvps);
			if (jsonObj != null) {
				Gson gson = new Gson();

				// The response is read as ZheStatus whether or not it carries errStatus.
				return gson.fromJson(jsonObj.toString(),
						ZheStatus.class);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
