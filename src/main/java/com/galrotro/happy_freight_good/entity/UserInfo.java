/*
 * Holds a login result: a token, a user id and an authentication string, each kept exactly as set
 * with no parsing or checks.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 登录结果
 */
public class UserInfo {

	private String token;
	private String userId;
	private String authentication;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAuthentication() {
		return authentication;
	}
	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}
}
