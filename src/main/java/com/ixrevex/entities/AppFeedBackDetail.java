/*
 * Serializable record of one feedback item: id, status, confirm text, creation and confirm dates,
 * and detail.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppFeedBackDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public  int Id;
	public  int Status;
	public  String Confirm;
	public  String CreateDate;
	public  String ConfirmDate;
	public  String Detail;
}
