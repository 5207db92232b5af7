/*
 * Serializable pair of a book number and a rate, held as public int fields.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBatchNo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int BId;	//书号
	public int BRate;	//比率
	
}
