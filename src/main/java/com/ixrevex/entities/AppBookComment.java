/*
 * Serializable group of recommendations under one small class: its number and name, plus an image
 * list and a text list, held through getters and setters.
 */
package com.ixrevex.entities;

import java.io.Serializable;
import java.util.List;

public class AppBookComment implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int smlClass;	//小类别
	private String className; //小类别名
	/**
	 * The setter keeps a reference to the caller's list, so later changes to that list show
	 * through the getter; both lists are null until set.
	 */
	private List<AppCommendImg> imgCommend;
	private List<AppCommendText> textCommend;
	
	public int getSmlClass() {
		return smlClass;
	}
	public void setSmlClass(int smlClass) {
		this.smlClass = smlClass;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public List<AppCommendImg> getImgCommend() {
		return imgCommend;
	}
	public void setImgCommend(List<AppCommendImg> imgCommend) {
		this.imgCommend = imgCommend;
	}
	public List<AppCommendText> getTextCommend() {
		return textCommend;
	}
	public void setTextCommend(List<AppCommendText> textCommend) {
		this.textCommend = textCommend;
	}
	
}
