package com.ralbetec.asdk.model;

import java.io.Serializable;

/**
 * Access token of the payment SDK; expires is the expiry time in Unix seconds. An empty error
 * message means the token is valid.
 */
public class RalbetecAccessToken implements Serializable {

	private String accessToken;
	private String refreshToken;
	private String expires;
	private String errorMessage;

	public RalbetecAccessToken() {
	}

	public RalbetecAccessToken(String accessToken, String refreshToken, String expires,
			String errorMessage) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expires = expires;
		this.errorMessage = errorMessage;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
