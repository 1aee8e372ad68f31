package com.sydalia.db.roles;

import com.sydalia.db.shared.XMLErrorElement;

import org.jdom.Element;

/**
 * Result of a permission check. The permission is one of the three codes below, and the error code
 * can be null.
 */
public class UserRequestPermission {
	public static final int UNAUTHORIZED = 0;
	public static final int FORCE_EXECUTION = 1;
	public static final int AUTHORIZED = 2;
	
	private static final int DEFAULT_OR_ERROR_CODE = 106;
	private static final int DEFAULT_UD_ERROR_CODE = 32101;
	private static final int DEFAULT_SQ_ERROR_CODE = 5770;
	private static final int DEFAULT_SY_ERROR_CODE = 23770;
	
	private String m_requestId = null;
	private String m_userId = null;
	/**
	 * Left unchanged by the three-argument constructor, so fallback results read as UNAUTHORIZED.
	 */
	private int m_permission = UNAUTHORIZED;	
	private Integer m_errorCode = null;
	
	/**
	 * Creates an unauthorized permission whose error code is the default
	 * error code of the product the user ran on.
	 * 
	 * @param userId the user's id.
	 * @param requestId - request Id
	 * @param productCode - the product id the user is running on.
	 */
	
	public UserRequestPermission(String userId, String requestId, String productCode) {
		m_userId = userId;
		m_requestId = requestId;
		
		// productCode must not be null. A code other than these four leaves the error code null.
		if (productCode.equals("OR")) {
			m_errorCode = DEFAULT_OR_ERROR_CODE;
		}
		else if (productCode.equals("UD")) {
			m_errorCode = DEFAULT_UD_ERROR_CODE;
		}
		else if (productCode.equals("SQ")) {
			m_errorCode = DEFAULT_SQ_ERROR_CODE;
		}
		else if (productCode.equals("SY")) {
			m_errorCode = DEFAULT_SY_ERROR_CODE;
		}
	}
	
	public UserRequestPermission(String userId, String requestId, int userPermission, Integer errorCode) {
		m_userId = userId;
		m_requestId = requestId;
		m_permission = userPermission;		
		m_errorCode = errorCode;
	}
	
	public String getRequestId() {
		return m_requestId;
	}
	
	public String getUserId() {
		return m_userId;
	}
	
	public int getPermission() {
		return m_permission;
	}
	
	public Integer getDisplayedErrorCode() {
		return m_errorCode;
	}
	
	/**
	 * Builds the xml response to the GUI for this request permission.
	 * 
	 * @return The XML response to the GUI.
	 */
	public XMLErrorElement getXMLErrorElement() {		
		// Throws NullPointerException when the error code is null, for example on results
		// authorised because the request was unconfigured.
		return new XMLErrorElement(m_errorCode.intValue(), 
				"The user " + m_userId + " is not authorized to execute the request " + m_requestId);
	}	
	
	public Element getDisplayedErrorElement() {		
		return getXMLErrorElement().toElement();
	}
}
