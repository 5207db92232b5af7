/*
 * Serializable record of one image recommendation: book number, big class, name, cover,
 * description and author.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppCommendImg implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int BId;	//书号
	public int BigClass; //大类别
	public String Name; //书名称
	public String Cover; //书标图片
	public String Description; //描述
	public String Author; //作者
	
}
