package com.ixrevex.entities.constant;

/**
 * 书城频道常量
 */
public interface BookStoreConstant {
	//大类列表的分类值
	//大男生
	int ADCLASS_MALE = 11;
	//大女生
	int ADCLASS_FEMALE = 12;
	//大出版物
	int ADCLASS_WINNOW = 10;
	//大完结列表
	int ADCLASS_FINISH = 13;
	
	//小类列表的分类值
	//小职场
	int SCLASS_WINNOW = 1; 
	
	//小男生
	int SCLASS_MALE = 2; 
	
	//小女生
	int SCLASS_FEMALE = 3; 
	
	//小完结
	int SCLASS_FINISH = 4; 
	
	//小频道三个分页数据列表－编辑推荐
	int SMLCLASS_EDITOR = 1;
	
	//小频道三个分页数据列表－热门推荐
	int SMLCLASS_HOT = 2;
	
	//小频道三个分页数据列表－潜力新书
	int SMLCLASS_POTENTIAL = 3;
	
	//小频道三个分页数据列表－新书上架
	int SMLCLASS_NEW = 4;
	
	//小频道三个分页数据列表－火爆新书
	int SMLCLASS_SELL = 5;
}
