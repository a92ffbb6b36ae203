package com.ralbetec.asdk.exception;

/**
 * Subclass of RalbetecException, so callers catching the base type also catch this.
 */
public class AccessTokenException extends RalbetecException {
	public AccessTokenException(String message) {
		super(message);
	}
}
