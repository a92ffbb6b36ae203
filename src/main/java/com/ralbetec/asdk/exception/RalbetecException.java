/*
 * Checked exception holding a message, which getMessasge returns unchanged from getMessage.
 */
package com.ralbetec.asdk.exception;

public class RalbetecException extends Exception{
	
	private static final long serialVersionUID = 1L;

	public RalbetecException(String message) {
		super(message);
	}
	
	public String getMessasge() {
		return super.getMessage();
	}
}
