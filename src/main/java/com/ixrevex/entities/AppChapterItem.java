/*
 * Serializable entry of a chapter list: chapter number, name and Vip value.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppChapterItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int CId;		//章节号
	public String CName;	//章节名
	public int Vip;			//是否免费
}
