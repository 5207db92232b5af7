/*
 * Posts a book id list string to bookupdate.aspx and maps the response's data array into
 * AppBookUpdateInfo objects with Gson. It returns null when the response is null, lacks data, or
 * anything throws.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppBookUpdateInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookUpdateUtil {

	public static List<AppBookUpdateInfo> GetBookList(String bookIdList) {

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// bookIdList is sent unchanged, so the caller builds its format.
			nvps.add(new BasicNameValuePair("b", bookIdList));
			nvps.add(new BasicNameValuePair("v", String
					.valueOf(MApplication.currentVesionNumber)));

			JSONObject jsonObj = Common.GetJsonObj(MApplication.WebUrl
					+ "apptools/bookupdate.aspx", nvps);
			if (jsonObj != null && jsonObj.has("data")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null) {

					Gson gson = new Gson();
					// The TypeToken keeps the element type, so Gson builds AppBookUpdateInfo
					// objects rather than maps.
					Type type = new TypeToken<List<AppBookUpdateInfo>>() {
					}.getType();
					return gson.fromJson(
							jsonArray.toString(), type);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
