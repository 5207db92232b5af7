/*
 * Serializable record of an image URL, list name and class number, all public fields.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AdInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String imgUrl;	//图片
	public String className;	//排名列表名
	public int ClassId;		//类别号

}
