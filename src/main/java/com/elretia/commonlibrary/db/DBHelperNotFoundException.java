/*
 * A checked exception with no state of its own, built with or without a detail message.
 */
package com.elretia.commonlibrary.db;

public class DBHelperNotFoundException extends Exception{

	public DBHelperNotFoundException() {
		super();
	}

	public DBHelperNotFoundException(String detailMessage) {
		super(detailMessage);
	}
	
}
