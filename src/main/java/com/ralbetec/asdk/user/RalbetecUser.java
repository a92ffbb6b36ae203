/*
 * A plain profile holder read and written through paired getters and setters with no checks. The
 * int fields start at 0, so an unset error code reads as the success value and an unset tym reads
 * as zero.
 */
package com.ralbetec.asdk.user;

/**
 * Profile of the signed-in user; error code 0 means it was read.
 */
public class RalbetecUser {

	private int errorCode;
	private String userName;
	private String name;
	private String birthday;
	private String gender;
	private int tym;
	private String picture;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getTym() {
		return tym;
	}

	public void setTym(int tym) {
		this.tym = tym;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
