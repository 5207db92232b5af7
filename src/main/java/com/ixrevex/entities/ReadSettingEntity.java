/*
 * Keeps the reader's display and behaviour preferences as fields mirrored in the private
 * SharedPreferences file named by FILENAME. The one-argument constructor loads every stored key
 * into the fields through readSetting. The two-argument constructor instead writes the field
 * defaults over the stored values, with larger values for wide screens. Each setter assigns its
 * field and commits its key at once, so no separate save call is needed. Several integers are
 * stored as strings and parsed back on load, and the night-mode methods copy the day colours to
 * keys with a 1 suffix so they can be restored later.
 */
package com.ixrevex.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixrevex.R;

public class ReadSettingEntity {

	/**
	 * Name of the preferences file; both constructors and GetNightStatus open it by this name, so
	 * changing it leaves values saved under the old name unread.
	 */
	public static String FILENAME = "iReadSetting";
	public static int NIGHT_BRIGHTNESS = 1;

	public boolean isNightMode = false;
	public boolean myAgreement = false;
	
	

	/**
	 * Default text size, replaced on load by the stored fontSize; setFontSizeStep recomputes it
	 * from the step fields below.
	 */
	public int fontSize = 42;
	/**
	 * Base added in setFontSizeStep: fontSize = fontSizeStep * fontSizeEachStep + fontSizeStart,
	 * so step 6 gives 6 * 5 + 22 = 52.
	 */
	public int fontSizeStart = 22;

	/**
	 * Current step; setFontSizeStep clamps it to the range fontSizeStepMin..fontSizeStepMax, that
	 * is 1 to 15.
	 */
	public int fontSizeStep = 6;
	public int fontSizeStepMin = 1;
	public int fontSizeStepMax = 15;
	public int fontSizeEachStep = 5; //每次改变大小

	public int textColor = Color.rgb(58, 53, 41);
	public int marginWidth = 38; // in pixels
	public int marginTop = 80;
	public int marginBottom = 80;
	public int topInfoMarginTop = 30;
	public int verticalSpacing = 15; // in pixels
	/**
	 * Holds a colour resource id rather than a colour value; it is stored under the key
	 * backgroudimage and replaced by a different resource when night mode is switched on.
	 */
	public int backgroudImage = R.color.read_bg3;
	private int infoFontSize = 20;

	public int infoTextColor = Color.rgb(58, 53, 41);
	/**
	 * Starts at -1; readSetting passes the current field as the fallback, so this value is kept
	 * when no brightness key is stored.
	 */
	private int brightness = -1;
	private int emptyLineHeight = 20;
	private int changePage = 1;
	private int shelf_sort = 0;
	private Boolean showfullscreen = true;
	private Boolean disableLight = true;
	private Boolean continueread = false;
	private int screenOffTime = -1;
	private int shelfDisplay = 1; //书架显示方式
	private Boolean volumekey = true;//是否允许按音量键翻页

	private int autoPlayTime = 5;
	private int autoCheckNewVersion = 1;
	private int autoDownLoadCount = 2;
	
	public int batteryDisplay = 0; 
	private String fontType ="default";
	

	/**
	 * Opened by the constructors and used by every setter and by readSetting, so it must be
	 * assigned before readSetting runs.
	 */
	SharedPreferences settings;

	Context mContext;

	/**
	 * Loads stored values over the field defaults; a key missing from the file keeps the default
	 * declared above.
	 */
	public ReadSettingEntity(Context mContext) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		readSetting();
	}

	/**
	 * Writes the defaults to storage without reading first, so values already saved under these
	 * keys are overwritten and the fields keep their defaults. The init flag is not consulted.
	 */
	public ReadSettingEntity(Context mContext, boolean init) {
		this.mContext = mContext;
		final DisplayMetrics outMetrics = new DisplayMetrics();
		// 取得窗口属性
		WindowManager wm = (WindowManager)  mContext.
				getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Screens wider than 1000 pixels get larger text, spacing and margins; a 1080-pixel-wide
		// display, for example, stores fontSize 52 and marginTop 120 instead of 42 and 80.
		if(outMetrics.widthPixels>1000) {
			fontSize = 52;
			verticalSpacing = 26;
			marginWidth = 50;
			topInfoMarginTop = 50;
			marginTop = 120;
		    marginBottom = 120;
		}
		settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Keys written here must match those read in readSetting; shelfDisplay and infoFontSize
		// are not written, so later reads fall back to their field defaults.
		editor.putBoolean("isnightmode", isNightMode);
		editor.putBoolean("myagreement", myAgreement);
		editor.putInt("backgroudimage", backgroudImage);
		editor.putInt("verticalSpacing", verticalSpacing);
		editor.putInt("fontSize", fontSize);
		editor.putInt("fontSizeStep", fontSizeStep);
		editor.putInt("textColor", textColor);
		editor.putInt("infoTextColor", infoTextColor);
		editor.putInt("marginWidth", marginWidth);
		editor.putInt("marginTop", marginTop);
		editor.putInt("topInfoMarginTop", topInfoMarginTop);
		editor.putInt("marginBottom", marginBottom);
		editor.putInt("brightness", brightness);
		editor.putString("fontType",fontType);
		// These integers are stored as strings to match the getString and Integer.parseInt pairs
		// in readSetting and in their setters; storing one with putInt would make that getString
		// call fail.
		editor.putString("changePage",Integer.toString(changePage));
		editor.putString("autoDownLoadCount",Integer.toString(autoDownLoadCount));
		editor.putString("autoCheckNewVersion",Integer.toString(autoCheckNewVersion));
		editor.putString("autoPlayTime",Integer.toString(autoPlayTime));
		editor.putBoolean("volumekey",volumekey);
		editor.putString("screenOffTime",Integer.toString(screenOffTime));
		editor.putBoolean("disableLight",disableLight);
		editor.putBoolean("showfullscreen",showfullscreen);
		editor.putBoolean("continueread",continueread);
		editor.putInt("shelf_sort",shelf_sort);
		editor.putInt("emptyLineHeight",emptyLineHeight);
		editor.putString("batteryDisplay",Integer.toString(batteryDisplay));
		editor.commit();
	}

	 /**
	  * Refreshes every field from the file, passing each field's current value as the fallback so
	  * an absent key leaves the field unchanged. The string-stored integers go through
	  * Integer.parseInt, which throws NumberFormatException if a stored string is not a number.
	  */
	 public void  readSetting(){
		 isNightMode = settings.getBoolean("isnightmode", false);
		 myAgreement = settings.getBoolean("myagreement", false);
	   	 backgroudImage = settings.getInt("backgroudimage", backgroudImage);
		 fontSize = settings.getInt("fontSize", fontSize);
		 fontSizeStep = settings.getInt("fontSizeStep", fontSizeStep);
		 textColor = settings.getInt("textColor", textColor);
		 marginWidth = settings.getInt("marginWidth", marginWidth);
		 marginTop = settings.getInt("marginTop", marginTop);
		 topInfoMarginTop = settings.getInt("topInfoMarginTop", topInfoMarginTop);
		 marginBottom = settings.getInt("marginBottom",  marginBottom);
		 verticalSpacing = settings.getInt("verticalSpacing", verticalSpacing);
		 infoFontSize = settings.getInt("infoFontSize", infoFontSize);
		 infoTextColor = settings.getInt("infoTextColor", infoTextColor);
		 autoPlayTime = Integer.parseInt( settings.getString("autoPlayTime",Integer.toString(autoPlayTime)));
		 brightness = settings.getInt("brightness", getBrightness());
		 emptyLineHeight = settings.getInt("emptyLineHeight",emptyLineHeight);
		 shelf_sort = settings.getInt("shelf_sort",shelf_sort);
		 shelfDisplay =  settings.getInt("shelfDisplay",shelfDisplay);
		 disableLight = settings.getBoolean("disableLight",disableLight);
		 continueread = settings.getBoolean("continueread",continueread);
		 showfullscreen = settings.getBoolean("showfullscreen",showfullscreen);
		 fontType = settings.getString("fontType",fontType);
		 changePage  = Integer.parseInt(settings.getString("changePage",Integer.toString(changePage)));
		 batteryDisplay = Integer.parseInt(settings.getString("batteryDisplay",Integer.toString(batteryDisplay)));
		 autoCheckNewVersion = Integer.parseInt(settings.getString("autoCheckNewVersion",Integer.toString(autoCheckNewVersion)));
		 // Unlike the other lines, autoDownLoadCount and volumekey are assigned through their
		 // setters, so each load also commits these two keys back to the file.
		 setAutoDownLoadCount( Integer.parseInt(settings.getString("autoDownLoadCount",Integer.toString(getAutoDownLoadCount()))));
		 screenOffTime = Integer.parseInt(settings.getString("screenOffTime",Integer.toString(screenOffTime)));
		 setVolumekey(settings.getBoolean("volumekey",getVolumekey()));
	 }



	 /**
	  * 设置夜间模式ON
	  * @param fromreadactivity 为true时不修改颜色设置
	  */
	 public void setNightOn(boolean fromreadactivity) {

		 // Reads the colours from storage rather than from the fields, then copies them to the
		 // backgroudImage1, textColor1 and infoTextColor1 keys. This copy is committed before the
		 // palette setters below run, so the saved values are the ones in effect before the
		 // switch.
		 SharedPreferences.Editor editor = settings.edit();

		 backgroudImage = settings.getInt("backgroudimage", backgroudImage);
		 textColor = settings.getInt("textColor", textColor);
		 infoTextColor = settings.getInt("infoTextColor", infoTextColor);

		 editor.putInt("backgroudImage1", backgroudImage);
		 editor.putInt("textColor1", textColor);
		 editor.putInt("infoTextColor1", infoTextColor);

		 isNightMode = true;
		 editor.putBoolean("isnightmode", isNightMode);
		 editor.commit();

		 // When fromreadactivity is true only the flag changes and the stored colours stay as they
		 // were. Otherwise the background resource and both text colours are replaced by fixed
		 // night values, each committed by its own setter.
		 if(!fromreadactivity) {
			 setBackgroudImage(R.color.read_bg5);
			 setTextColor(-7040364);
			 setInfoTextColor(-7040364);
		 }
	 }

	 /**
	  * 设置夜间模式关闭
	  * @param fromreadactivity 为true时不恢复颜色设置
	  */
	 public void setNightOff(boolean fromreadactivity) {
		 // Restores colours from the keys written by setNightOn; if those keys were never written,
		 // the current fields serve as the fallback and the colours stay unchanged.
		 isNightMode = false;
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putBoolean("isnightmode", isNightMode);
		 editor.commit();

		 // A true fromreadactivity leaves the current colours in place, mirroring setNightOn.
		 if(!fromreadactivity) {
			 setBackgroudImage(settings.getInt("backgroudImage1",
					 backgroudImage));
			 setTextColor(settings.getInt("textColor1", textColor));
			 setInfoTextColor(settings.getInt("infoTextColor1", infoTextColor));
		 }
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

	 public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(int m_VerticalSpacing) {
		verticalSpacing = m_VerticalSpacing;
		// Each setter uses commit, which writes synchronously, so the new value is in the file
		// when the call returns.
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("verticalSpacing", verticalSpacing);
		editor.commit();
	}

	public int getBackgroudImage() {
		return backgroudImage;
	}

	public void setBackgroudImage(int backgroudImage) {
		this.backgroudImage = backgroudImage;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("backgroudimage", backgroudImage);
		editor.commit();
	}

	public int getFontSize() {
		return fontSize;
	}

	//设置文本大小步骤
	public void setFontSizeStep(int fontSizeCurrentStep) {
		// Clamps the step to 1..15 before deriving fontSize: a request for 0 becomes step 1 and
		// size 1 * 5 + 22 = 27, while a request for 20 becomes step 15 and size 97. Both keys are
		// committed together so the stored size and step agree.
		fontSizeStep = fontSizeCurrentStep;
		if(fontSizeStep<fontSizeStepMin) {
			fontSizeStep = fontSizeStepMin;
		}else if(fontSizeStep>fontSizeStepMax) {
			fontSizeStep = fontSizeStepMax;
		}
		fontSize = fontSizeStep * fontSizeEachStep + fontSizeStart;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontSize", fontSize);
		editor.putInt("fontSizeStep", fontSizeStep);
		editor.commit();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("textColor", textColor);
		editor.commit();
	}

	public int getMarginWidth() {
		return marginWidth;
	}

	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("marginWidth", marginWidth);
		editor.commit();
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("marginTop", marginTop);
		editor.commit();
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("marginBottom", marginBottom);
		editor.commit();
	}

	public int getInfoFontSize() {
		return infoFontSize;
	}
	
	public int getTopInfoMarginTop() {
		return topInfoMarginTop;
	}

	public void setInfoFontSize(int infoFontSize) {
		this.infoFontSize = infoFontSize;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("infoFontSize", infoFontSize);
		editor.commit();
	}

	public int getInfoTextColor() {
		return infoTextColor;
	}

	public void setInfoTextColor(int infoTextColor) {
		this.infoTextColor = infoTextColor;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("infoTextColor", infoTextColor);
		editor.commit();
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("brightness", brightness);
		editor.commit();
	}

	public int getEmptyLineHeight() {
		// Derived from fontSize by a right shift, that is half rounded down: 42 gives 21 and 52
		// gives 26. The value stored by setEmptyLineHeight is not read here.
		return fontSize >>1;
	}

	public void setEmptyLineHeight(int emptyLineHeight) {
		this.emptyLineHeight = emptyLineHeight;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("emptyLineHeight", emptyLineHeight);
		editor.commit();
	}

	public int getChangePage()
	{
		return changePage;
	}

	public void setChangePage(int changePage)
	{
		this.changePage = changePage;
		SharedPreferences.Editor editor = settings.edit();
		// Stored as a string, like the other string-backed integers, so readSetting can parse it
		// back.
		editor.putString("changePage", Integer.toString(changePage));
		editor.commit();
	}
	
	
	public int getShelfSort() {
		return shelf_sort;
	}
	
	public void setShelfSort(int shelf_sort) {
		this.shelf_sort = shelf_sort;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("shelf_sort", shelf_sort);
		editor.commit();
	}
	
	public Boolean getDisableLight() {
		return disableLight;
	}
	
	public void setDisableLight(Boolean disableLight) {
		this.disableLight = disableLight;
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("disableLight", disableLight);
		editor.commit();
	}	 
	
	public Boolean getContinueread() {
		return continueread;
	}
	
	public void setContinueread(Boolean continueread) {
		this.continueread = continueread;
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("continueread", continueread);
		editor.commit();
	}
	
	/**
	 * @return the screenOffTime
	 */
	public int getScreenOffTime() {
		return screenOffTime;
	}

	/**
	 * @param screenOffTime the screenOffTime to set
	 */
	public void setScreenOffTime(int screenOffTime) {
		this.screenOffTime = screenOffTime;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("screenOffTime", Integer.toString(screenOffTime));
		editor.commit();
	}

	/**
	 * @return the shelfDisplay
	 */
	public int getShelfDisplay() {
		return shelfDisplay;
	}

	/**
	 * @param shelfDisplay the shelfDisplay to set
	 */
	public void setShelfDisplay(int shelfDisplay) {
		this.shelfDisplay = shelfDisplay;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("shelfDisplay", shelfDisplay);
		editor.commit();
	}

	/**
	 * @return the volumekey
	 */
	public Boolean getVolumekey() {
		return volumekey;
	}

	/**
	 * @param volumekey the volumekey to set
	 */
	public void setVolumekey(Boolean volumekey) {
		this.volumekey = volumekey;
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("volumekey", volumekey);
		editor.commit();
	}

	/**
	 * @return the autoPlayTime
	 */
	public int getAutoPlayTime() {
		return autoPlayTime;
	}
	
	public int getAutoPlayRealTime() {
		// Reads the stored value directly instead of the field, so it reflects a commit made
		// through another instance on the same file; it throws NumberFormatException on a
		// non-numeric string.
		return Integer.parseInt(settings.getString("autoPlayTime",Integer.toString(autoPlayTime)));
	}

	/**
	 * @param autoPlayTime the autoPlayTime to set
	 */
	public void setAutoPlayTime(int autoPlayTime) {
		this.autoPlayTime = autoPlayTime;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("autoPlayTime", Integer.toString(autoPlayTime));
		editor.commit();
	}

	/**
	 * @return the autoCheckNewVersion
	 */
	public int getAutoCheckNewVersion() {
		return autoCheckNewVersion;
	}

	/**
	 * @param autoCheckNewVersion the autoCheckNewVersion to set
	 */
	public void setAutoCheckNewVersion(int autoCheckNewVersion) {
		this.autoCheckNewVersion = autoCheckNewVersion;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("autoCheckNewVersion", Integer.toString(autoCheckNewVersion));
		editor.commit();
	}

	/**
	 * @return the autoDownLoadCount
	 */
	public int getAutoDownLoadCount() {
		return autoDownLoadCount;
	}

	/**
	 * @param autoDownLoadCount the autoDownLoadCount to set
	 */
	public void setAutoDownLoadCount(int autoDownLoadCount) {
		this.autoDownLoadCount = autoDownLoadCount;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("autoDownLoadCount", Integer.toString(autoDownLoadCount));
		editor.commit();
	}
	
	public String getFontType()
	{
		return fontType;
	}
	/**
	 * 设置字体
	 * @param fontType
	 */
	public void setFontType(String fontType)
	{
		this.fontType = fontType;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("fontType", fontType);
		editor.commit();		
	}


	/**
	 * @return the showfullscreen
	 */
	public Boolean getShowfullscreen() {
		return showfullscreen;
	}


	/**
	 * @param showfullscreen the showfullscreen to set
	 */
	public void setShowfullscreen(Boolean showfullscreen) {
		this.showfullscreen = showfullscreen;
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("showfullscreen", showfullscreen);
		editor.commit();
	}
	
	public int getBatteryDisplay() {
		return batteryDisplay;
	}
	
	/**
	 * Returns the in-memory flag, which changes only through this instance's readSetting,
	 * setNightOn and setNightOff.
	 */
	public  boolean IsOnNightMode() {
		return isNightMode;
	}

	/**
	 * @param batteryDisplay the batteryDisplay to set
	 */
	public void setBatteryDisplay(int batteryDisplay) {
		this.batteryDisplay = batteryDisplay;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("batteryDisplay", Integer.toString(batteryDisplay));
		editor.commit();
	}

	 public boolean GetNightStatus() {
		 // Reopens the file and reads the stored flag on every call, so the result can differ from
		 // IsOnNightMode when another instance changed it; isNightMode itself is not updated.
		 settings  = mContext.getSharedPreferences(FILENAME,Context.MODE_PRIVATE);
		 return settings.getBoolean("isnightmode", false);
	 }
}
