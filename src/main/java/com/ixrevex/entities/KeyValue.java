package com.ixrevex.entities;

/**
 * A hot search word (bookcmt.aspx act=getk).
 */
public class KeyValue {

	/**
	 * Filled by name only; there is no setter.
	 */
	private String Value;

	public String getValue() {
		return Value;
	}
}
