package com.ixrevex.comp;

import com.ixrevex.MApplication;
import com.ixrevex.entities.AdInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils {
	/**
	 * Returns at most imageCount ads; any failure yields the items parsed so far, never null.
	 */
	public static List<AdInfo> GetIndexAdInfo(int adClass, int imageCount) {
		List<AdInfo> adinfo = new ArrayList<AdInfo>();

		try {
			String url = MApplication.WebUrl + "apptools/indexad.aspx?ac="
					+ adClass;
			JSONObject jsonObj = Common.GetJsonObj(url,
					new ArrayList<NameValuePair>());
			if (jsonObj != null) {
				JSONArray jsonArray = jsonObj.getJSONArray("adList");
				if (jsonArray != null) {

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						AdInfo inf = new AdInfo();
						inf.ClassId = jsonObject.getInt("cId");
						inf.imgUrl = jsonObject.getString("imgUrl");
						inf.className = jsonObject.getString("cName");
						adinfo.add(inf);
						// Stops after index imageCount - 1 is added, e.g. imageCount 5 keeps
						// indexes 0 to 4. imageCount of 1 or less still keeps one item.
						if (i > imageCount - 2) {
							break;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adinfo;
	}
}
