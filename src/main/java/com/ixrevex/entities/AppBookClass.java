/*
 * Serializable bean for one book class: id, name, class number, sex class, book total and parent
 * id. Each field sits behind a getter and setter that store and return the value as given.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBookClass implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Values meant for SexClass, but setSexClass does no check, so any int can be stored.
	 */
	public static final int SEXCLASS_MALE = 1;
	public static final int SEXCLASS_FEMALE = 2;
	/**
	 * ParentId value named as the first level; nothing in this class compares against it.
	 */
	public static final int PARENTID_FIRST = 0;

	private int BId;
	private String Name;
	private int ClassId;
	private int SexClass;
	private int BookTotal;
	private int ParentId;

	public int getBId() {
		return BId;
	}

	/**
	 * Setters assign without this. because each parameter differs from its field only by the case
	 * of its first letter; renaming the parameter to match would assign it to itself.
	 */
	public void setBId(int bId) {
		BId = bId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getClassId() {
		return ClassId;
	}

	public void setClassId(int classId) {
		ClassId = classId;
	}

	public int getSexClass() {
		return SexClass;
	}

	public void setSexClass(int sexClass) {
		SexClass = sexClass;
	}

	public int getBookTotal() {
		return BookTotal;
	}

	public void setBookTotal(int bookTotal) {
		BookTotal = bookTotal;
	}

	public int getParentId() {
		return ParentId;
	}

	public void setParentId(int parentId) {
		ParentId = parentId;
	}
}
