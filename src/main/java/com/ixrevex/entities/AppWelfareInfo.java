package com.ixrevex.entities;

/**
 * Reward amounts are in welfare coins; SignDayTotal is a day count.
 */
public class AppWelfareInfo {
	
	public int GiveDayShare; //当天首次分享赠送的福利币
	public int GiveFirstCZ; //首次充值赠送的福利币
	public int GiveLogin; //每日首次登陆赠送的福利币
	public int GiveSevenDay; //连续七天登陆赠送的福利币
	public int SignDayTotal; //连续签到累积天数
	
}
