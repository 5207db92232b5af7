/*
 * Stores user flags in a separate private preferences file: the agreement status, a share counter
 * and a string built from CFun.GetDateDays(). The constructors follow the same pattern as the
 * reader settings, either loading the stored values or writing the defaults. The setters commit on
 * each change.
 */
package com.ixrevex.entities;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrevex.comp.CFun;

/*
 * 用户设置
 */
public class UserSettingEntity {

	public static String FILENAME = "iUserSettingInfo";

	public boolean myAgreement = false;//是否已经同意
	public int myShareWx = 0;
	public String myShareWxGetMoneyDay = "";

	SharedPreferences settings;

	Context mContext;

	public UserSettingEntity(Context mContext) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		readSetting();
	}

	/**
	 * Writes the default values, replacing anything already stored; the init flag is unused.
	 */
	public UserSettingEntity(Context mContext, boolean init) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("myagreement", myAgreement);
		editor.putInt("mysharewx", myShareWx);
		editor.putString("mysharewxgetmoneyday", myShareWxGetMoneyDay);
		editor.commit();

	}

	 public void  readSetting(){
		 myAgreement = settings.getBoolean("myagreement", false);
		 myShareWx = settings.getInt("mysharewx", 0);
		 myShareWxGetMoneyDay = settings.getString("mysharewxgetmoneyday","");
	 }

      public void setMyShareWx(int share) {
    	  // Only the stored value changes; the myShareWx field keeps its old value until
    	  // readSetting runs again.
    	  SharedPreferences.Editor editor = settings.edit();
			editor.putInt("mysharewx", share);
			editor.commit();
      }

      public void setMyShareWxGetMoneyDay(String sCode) {
    	  // Stores the result of CFun.GetDateDays() with sCode appended, the format that
    	  // getMyShareWxGetMoneyDay compares against.
    	  String s = CFun.GetDateDays();
    	  s += sCode;

    	  SharedPreferences.Editor editor = settings.edit();
			editor.putString("mysharewxgetmoneyday", s);
			editor.commit();
      }

      public boolean getMyShareWxGetMoneyDay() {
    	  myShareWxGetMoneyDay =  settings.getString("mysharewxgetmoneyday","");
          // Returns true only if the stored string equals the current GetDateDays() result
          // followed by "1". If GetDateDays returns d, an earlier setMyShareWxGetMoneyDay("1")
          // made while it also returned d matches; any other code or a different d does not.
          String s = CFun.GetDateDays();
          s+="1";
          return myShareWxGetMoneyDay.equals(s);
        }

	 /**
	  * 是否我已阅读协议
	  */
	 public void setMyAgreement(boolean myAgreement) {
			this.myAgreement = myAgreement;
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("myagreement", myAgreement);
			editor.commit();
	 }
}
