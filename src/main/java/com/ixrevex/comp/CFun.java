/*
 * Static helpers used across the app. They cover saving balances to the UserLocal singleton,
 * hashing strings with MD5, and parsing and formatting dates with fixed patterns. They also
 * compute whole-unit differences between two Dates, read device and network state, build user
 * names and masked phone strings, and show centered toasts. Apart from UserLocal they share no
 * state, and each date method creates its own SimpleDateFormat.
 */
package com.ixrevex.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ixrevex.local.UserLocal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CFun {

	/**
	 * Writes all three values to UserLocal; the single-argument overload below updates only the
	 * total.
	 */
	public static void saveMoney(int totalMoney, int totalGiveMoney, String expDate) {
		UserLocal.getInstance().setGiveMoneyTotal(totalGiveMoney);
		UserLocal.getInstance().setMoneyTotal(totalMoney);
		UserLocal.getInstance().setExpDate(expDate);
	}
	
	public static void saveMoney(int totalMoney){
		UserLocal.getInstance().setMoneyTotal(totalMoney);
	}
	
	/**
	 * Hashes the bytes of the input in the platform default charset and prints the digest as an
	 * unsigned hex number. Leading zeros are not kept, so the result can be shorter than 32
	 * characters. If hashing throws, the input is returned unchanged.
	 */
	public static String MD5(String password) {
		String s = password;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			s = new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Prefixes "B" before hashing, so for the same input the key always differs from
	 * MD5(password).
	 */
	public static String CreateGUKey(String password) {
		return MD5("B" + password);
	}

	/**
	 * Maps an IMSI prefix to a code: "46001" gives 1, "46003" gives 0, and anything else,
	 * including null or empty, gives 2.
	 */
	public static int GetQYTYPE(String IMSI) {
		int qytype = 2;
		if(!TextUtils.isEmpty(IMSI)){
			if (IMSI.startsWith("46001")) {
				qytype = 1;
			} else if (IMSI.startsWith("46003")) {
				qytype = 0;
			} else {
				qytype = 2;
			}
		}
		return qytype;
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise returns
	 * whether the active network is available.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date GetParseDate(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.SIMPLIFIED_CHINESE);
		Date sDate = null;
		try {
			sDate = formatter.parse(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return sDate;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date GetParseDateTime(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.SIMPLIFIED_CHINESE);
		Date sDate = null;
		try {
			sDate = formatter.parse(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return sDate;
	}
	/**
	 * 定义当前时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String GetCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.SIMPLIFIED_CHINESE);
		Date sDate = new Date();
		return formatter.format(sDate);
	}
	/**
	 * 定义前一天
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String GetPreDate() { 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.SIMPLIFIED_CHINESE);
		Date sDate = new Date();
		Calendar calendar = new GregorianCalendar();       
        calendar.setTime(sDate);   
        calendar.add(Calendar.DATE,-1);//把日期往前移动一天
        sDate=calendar.getTime();   //这个时间就是日期往前推一天的结果 
		return formatter.format(sDate)+" 01:01:01" ;
	}
	
	/*
	 * 求2个时间的天数差
	 */
	public static long GetDay(Date sDate, Date eDate) {
		long day = (sDate.getTime() - eDate.getTime()) / 86400000;
		return day;
	}

	public static long GetHour(Date sDate, Date eDate) {
		long hour = (sDate.getTime() - eDate.getTime()) / 3600000;
		return hour;
	}

	public static long GetMinite(Date sDate, Date eDate) {
		long minite = (sDate.getTime() - eDate.getTime()) / 60000;
		return minite;
	}

	/**
	 * Any failure, including null or non-numeric text, returns 0, so a literal "0" and bad input
	 * give the same result.
	 */
	public static int ParseInt(String strInt) {
		int i = 0;
		try {
			i = Integer.parseInt(strInt);
		} catch (Exception ex) {

		}
		return i;
	}
	
	/**
	 * Uses ANDROID_ID and falls back to the telephony device id only when that is null or empty.
	 */
	public static String getUUID(Context context){
		String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(result)){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm.getDeviceId();
		}
		return result;
	}
	
	/**
	 * 根据用户id，构造出用户名
	 * @return
	 */
	public static String makeUserName(int uId){
		StringBuffer buffer = new StringBuffer("sc");
		buffer.append(50000000+uId);
		return buffer.toString();
	}
	
	/**
	 * Keeps the first four characters and everything from index 8 on, masking indexes 4 to 7. For
	 * example, "13812345678" becomes "1381****678". Input shorter than 8 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String handlerPhone(String phone){
		StringBuffer buffer = new StringBuffer(phone.substring(0, 4));
		buffer.append("****");
		buffer.append(phone.substring(8));
		return buffer.toString();
	}
	
	public static String getCurrentDate(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
		return simpleDateFormat.format(new Date());
	}
	
	/**
	 * 显示提示Toast
	 * @param context
	 * @param content
	 */
	public static void showToast(Context context, String content){
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 获取日期的天数
	 * @return
	 */
	public static String GetDateDays(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return sdf.format(new Date());
	}

}
