package com.ixrevex.entities;

public class IBookEntity {
	 //ID
	 public int ID;
	 //站点书籍ID
	 public int SiteBookID;
	 
	 //0 收费 1免费 2书籍下线 3其他原因 4超过人数，关闭注册
	 public int bookStatus;
	 
	 //章节数
	 public int ChapterCount;
	 
	 //作者
	 public String Author;
	 
	 //书籍信息
	 public String Information;
	 
	 //类别ID
	 public int CategoryID;
	 
	 //是否完本
	 public String IsFinished;
	 
	 //图片地址
	 public String ImageUrl;
	 
	 //名称
	 public String Name;
	 
	 //类别名称
	 public String CategoryName;
	 
	 //显示是否收费
	 public int showviped;
}
