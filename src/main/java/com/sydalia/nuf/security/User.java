/*
 * Acegi UserDetails holding the login name and password, plus id, admin flag, time offset and
 * encrypted password filled in after login. Every account is reported enabled, unexpired, unlocked
 * and non-credential-expired with two fixed authorities. getAllUserDetails renders the post-login
 * fields as a JDOM "user" element.
 */
package com.sydalia.nuf.security;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.userdetails.UserDetails;
import org.jdom.Element;

public class User implements UserDetails {

	private static final long serialVersionUID = 1L;

	String userName;
	String userPassword;
	String userEncPassword;
	String userId;
	Boolean isAdmin;
	Number offset;

	public Boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getUserEncPassword() {
		return userEncPassword;
	}

	public void setUserEncPassword(String userEncPassword) {
		this.userEncPassword = userEncPassword;
	}

	public Number getOffset() {
		return offset;
	}

	/**
	 * Login passes the response's gmt-time text to this overload, so after a remote login offset
	 * is 0.
	 */
	public void setOffset(String gmtTime) {
		// the GMT time is ignored; the offset is always 0
		this.offset = 0;
	}

	public void setOffset(Number offset) {
		this.offset = offset;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Only name and password are set here; id, admin flag, offset and encrypted password stay null
	 * until their setters run.
	 */
	public User(String userName, String userPassword) {
		super();
		this.userName = userName;
		this.userPassword = userPassword;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public GrantedAuthority[] getAuthorities() {
		// Each call builds a new array with the same two authorities for every user.
		return new GrantedAuthority[] { new GrantedAuthorityImpl("ROLE_USER"),
				new GrantedAuthorityImpl("IS_AUTHENTICATED_REMEMBERED") };
	}

	@Override
	public String getPassword() {
		return userPassword;
	}

	@Override
	public String getUsername() {
		return userName;
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Includes the encrypted password but not the plain one. isAdmin and offset must be set first
	 * because toString is called on them.
	 */
	public Element getAllUserDetails() {
		Element details = new Element("user");
		details.addContent(new Element("userName").addContent(userName));
		details.addContent(new Element("userEncPassword").addContent(userEncPassword));
		details.addContent(new Element("userId").addContent(userId));
		details.addContent(new Element("isAdmin").addContent(isAdmin.toString()));
		details.addContent(new Element("offset").addContent(offset.toString()));
		return details;
	}
}
