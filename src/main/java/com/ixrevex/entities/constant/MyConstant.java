package com.ixrevex.entities.constant;

/**
 * 我自己定义的一些常量放在这个位置
 */
public interface MyConstant {
	/** 最大密码长度 */
	int PASSWORD_MAXIMUM = 16;
	/** 最小密码长度 */
	int PASSWORD_MINIMUM = 6;
	/** 书籍详情展示相关评论的数量 */
	int BOOK_DETAIL_COMMENT_SHOW_NUM = 5;
	/** 书籍详情展示相关推荐的数量 */
	int BOOK_DETAIL_RELATE_SHOW_NUM = 3;
}
