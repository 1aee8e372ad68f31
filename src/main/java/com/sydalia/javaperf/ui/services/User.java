package com.sydalia.javaperf.ui.services;

import java.io.Serializable;

/**
 * The user a UI request is made for, kept in the HTTP session.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	public User() {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String toString() {
		return "User{userId=" + userId + "}";
	}
}
