package com.ixrevex;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBatchNo;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.local.BookClassLocal;
import com.ixrevex.local.BookStoreLocal;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.FreeBookLocal;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.SearchCommendLocal;
import com.ixrevex.local.UserLocal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Holds the server addresses and app keys, and opens the local stores and the image loader.
 */
public class MApplication extends Application {

	/** 接口、图片和网页地址，来自设置 server_url，都以 / 结尾 */
	public static String WebUrl;
	public static String WebMUrl;
	public static String WebImgUrl;
	public static String appId = "1";
	public static String currentVesion;
	public static int currentVesionNumber;
	public static String WXAppId = "YOUR_WX_APP_ID";
	public static String WXAppSect = "YOUR_WX_APP_SECRET";
	public static String QQAppKey = "YOUR_QQ_APP_ID";
	public static List<AppBatchNo> CommendBatch;
	public static boolean isBookshelfChange = false;
	/** 引导页男生、女生的初始书架 */
	public static List<HotImgFav> maleList;
	public static List<HotImgFav> femaleList;

	@Override
	public void onCreate() {
		super.onCreate();
		WebUrl = WebMUrl = WebImgUrl = getString(R.string.server_url);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVesion = info.versionName;
			currentVesionNumber = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CommonLocal.getInstance().init(this);
		UserLocal.getInstance().init(this);
		MainPreferences.getInstance().init(this);
		BookClassLocal.getInstance().init(this);
		BookStoreLocal.getInstance().init(this);
		CatalogLocal.getInstance().init(this);
		FreeBookLocal.getInstance().init(this);
		SearchCommendLocal.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 引导页的初始书架，后台从服务器取
		new Thread(new Runnable() {
			@Override
			public void run() {
				maleList = BookUtils.getHotImgFav(1);
				femaleList = BookUtils.getHotImgFav(2);
			}
		}).start();
	}
}
