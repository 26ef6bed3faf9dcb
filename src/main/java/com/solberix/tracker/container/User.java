/*
 * Holds a user's login data: email, password, token, login status, user id and an error message.
 * The no-argument constructor leaves every field null, and the three-argument one sets only email,
 * token and status.
 */
package com.solberix.tracker.container;

public class User {
	private String email;
	private String pass;
	private String token;
	private String loginStatsus;
	private String userID;
	private String errorMessage;

	public User() {

	}

	public User(String email, String token, String loginStatus) {

		this.email = email;
		this.token = token;
		this.loginStatsus = loginStatus;
	}

	public String getEmail() {
		return email;
	}

	public String getLoginStatsus() {
		return loginStatsus;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLoginStatsus(String loginStatsus) {
		this.loginStatsus = loginStatsus;
	}

	/**
	 * @param sID
	 *            the userID to set
	 */
	public void setUserID(String sID) {
		this.userID = sID;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
	
	/**
	 * Returns the value given to setUserID; it stays null until that is called, because neither
	 * constructor sets it.
	 */
	public String getUserId(){
		return  this.userID;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;

	}

}
