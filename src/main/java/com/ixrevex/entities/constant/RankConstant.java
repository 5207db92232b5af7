package com.ixrevex.entities.constant;

/**
 * 排行榜常量
 */
public interface RankConstant {
	
	/**
	 *	周点击排行榜
	 */
	 // 男生风云榜
	int MALE_POP = 1;
	
	//男生热门推荐
	int MALE_HOT =2;

	//男生完结热销排行榜
	int MALE_FINISH = 3;

	//女生风云榜
	int FEMALE_POP = 4;

	//女生热门推荐
	int FEMALE_HOT = 5;

	//女生完结热销排行榜
	int FEMALE_FINISH = 6;
}
