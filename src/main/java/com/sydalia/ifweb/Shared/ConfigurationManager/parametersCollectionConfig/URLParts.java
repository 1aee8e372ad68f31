/*
 * Holds one URL split into protocol, HTTP method, path and parameters, together with display
 * settings, and builds display strings from these parts. The inner URLParams splits a raw
 * parameter string into a GET part and a POST part and joins them again using the owning object's
 * parameter separator, so each holder depends on the URLParts it was created in.
 * getPathPartWithUserDefined chooses the path to show. toTruncatedStringNew and
 * toTruncatedStringOrig both end in getJoinedPartsTruncated, which inserts the delimiter, caps the
 * length and appends the method.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.ifweb.Shared.Constants;

import java.io.Serializable;

public class URLParts implements Serializable {

	private static final long serialVersionUID = 2609302235928882813L;

	private String sProtocol;			// http ...
	private String sHttpMethod;			// POST ...
	private String sPathPart;			// right of pro.to.col://... and left of (...delimiter)
	private char cDelimiterSplitter = ' ';	// ? character
	private URLParams urlParameters;	// right of (... delimiter)
	private String sUnanalyzedParameterPart; 
	
	private String sFileExtension;		// jsp ...
	private boolean bIncludeTitle;
	private char cParamSeparator;		// &
	private String sUserDefinedTransactionName;
	private int userDefinedTransactionNameDisplayMode;	// 1 = user defined name and path, otherwise user defined name only
		
	/**
	 * Starts with a GET part of "" (the empty string splits to one empty element), no POST part, a
	 * blank separator and display mode 1.
	 */
	public URLParts() {
		cParamSeparator = ' ';
		urlParameters = new URLParams("");
		userDefinedTransactionNameDisplayMode = 1;
	}
		
	/**
	 * The new object receives its own URLParams holder, so replacing parameters on one object does
	 * not affect the other.
	 */
	public URLParts getCopy() {
		URLParts newObj = new URLParts();
		newObj.sProtocol = this.sProtocol;
		newObj.sPathPart = this.sPathPart;
		newObj.cDelimiterSplitter = this.cDelimiterSplitter;
		newObj.urlParameters = new URLParams(this.urlParameters);
		newObj.sUnanalyzedParameterPart = this.sUnanalyzedParameterPart;
		newObj.sFileExtension = this.sFileExtension;
		newObj.bIncludeTitle = this.bIncludeTitle;
		newObj.cParamSeparator = this.cParamSeparator;		
		
		return newObj;
	}
	
	public boolean isIncludeTitle() {
		return bIncludeTitle;
	}
	public void setIncludeTitle(boolean includeTitle) {
		this.bIncludeTitle = includeTitle;
	}
	public char getDelimiterSplitter() {
		return cDelimiterSplitter;
	}
	public void setDelimiterSplitter(char delimiterSplitter) {
		this.cDelimiterSplitter = delimiterSplitter;
	}
	public char getParamSeparator() {
		return cParamSeparator;
	}
	public void setParamSeparator(char paramSeparator) {
		this.cParamSeparator = paramSeparator;
	}

	public String getFileExtension() {
		return sFileExtension;
	}
	public void setFileExtension(String fileExtension) {
		this.sFileExtension = fileExtension;
	}
			
	public URLParams getParameterPart() {
		return urlParameters;
	}
	/**
	 * The URLParams constructor splits the string into GET and POST parts; a null string leaves
	 * both parts null.
	 */
	public void setParameterPart(String parameterPart) {
		this.urlParameters = new URLParams(parameterPart);
	}

	/**
	 * Copies get and post into a new holder bound to this object, so the caller's holder is never
	 * shared and joining uses this object's separator.
	 */
	public void setParameterPart(URLParams params) {
		this.urlParameters = new URLParams(params);
	}
	
	public String getPathPart() {
		return sPathPart;
	}
	public void setPathPart(String pathPart) {
		this.sPathPart = pathPart;
	}
	
	public String getPathPartWithUserDefined() {
		// With name "Login", path "/a.jsp" and the prefix mode, the result is "Login - /a.jsp";
		// any other mode gives "Login"; a null or empty name ignores the mode and returns the
		// path.
		if (sUserDefinedTransactionName == null || sUserDefinedTransactionName.length() == 0) {
			return sPathPart;
		} else if (userDefinedTransactionNameDisplayMode == Constants.USER_DEFINED_MODE_PREFIX) {
			return sUserDefinedTransactionName + " - " + sPathPart;
		} else {
			return sUserDefinedTransactionName;
		}
	}
	
	public String getUserDefinedTransactionName() {
		return sUserDefinedTransactionName;
	}
	/**
	 * Name and mode are always set together, so the mode only matters while a non-empty name is
	 * stored.
	 */
	public void setUserDefinedTransactionName(String userDefinedTransactionName, int mode) {
		this.sUserDefinedTransactionName = userDefinedTransactionName;
		this.userDefinedTransactionNameDisplayMode = mode;
	}
	
	public String getProtocol() {
		return sProtocol;
	}
	public void setProtocol(String protocol) {
		this.sProtocol = protocol;
	}
	
	public String getHttpMethod() {
		return sHttpMethod;
	}
	public void setHttpMethod(String method) {
		this.sHttpMethod = method;
	}
	
	public String getUnanalyzedParameterPart() {
		return sUnanalyzedParameterPart;
	}
	public void setUnanalyzedParameterPart(String unanalyzedParameterPart) {
		this.sUnanalyzedParameterPart = unanalyzedParameterPart;
	}

	/**
	 * Joins the path and the parameters with the delimiter, but unlike the truncated forms it adds
	 * no method suffix and applies no length cap.
	 */
	@Override
	public String toString() {
		if (urlParameters.toString() != null)
			return getPathPartWithUserDefined() + cDelimiterSplitter + urlParameters;
		
		return getPathPartWithUserDefined();
	}
	
	public String toOrigString() {
		// With Integer.MAX_VALUE as the cap the URL is in practice never cut, but a non-GET method
		// suffix is still appended.
		return toTruncatedStringOrig(Integer.MAX_VALUE);
	}
	
	public String toTruncatedStringNew(int maxUrlAndParamsLength) {
		String pathPart = getPathPartWithUserDefined();
		if (pathPart == null)
			return "";

		String paramsPart;
		// Joining is skipped only when both parts are null; an empty joined string also makes
		// getJoinedPartsTruncated omit the delimiter.
		if (urlParameters.get == null && urlParameters.post == null) {
			paramsPart = "";
		} else {
			paramsPart = urlParameters.getJoined();
		}

		return getJoinedPartsTruncated(pathPart, paramsPart, maxUrlAndParamsLength);
	}

	public String toTruncatedStringOrig(int maxUrlAndParamsLength) {
		if (sPathPart == null)
			return "";

		// Uses the raw path with no user-defined name, and only the GET parameters, so POST data
		// never appears in this form.
		String pathPart = sPathPart;
		String paramsPart;
		if (urlParameters.get != null) {
			paramsPart = urlParameters.getGetParams();
		} else {
			paramsPart = "";
		}
		
		return getJoinedPartsTruncated(pathPart, paramsPart, maxUrlAndParamsLength);
	}
	
	protected String getJoinedPartsTruncated(String pathPart, String paramsPart, int maxUrlAndParamsLength) {
		String finalURL;
		// Without parameters the delimiter is left out, so a bare path gets no trailing delimiter.
		if (paramsPart.length() > 0) {				
			finalURL = pathPart + this.cDelimiterSplitter + paramsPart;
		} else {
			finalURL = pathPart;
		}
		String sHttpMethodStr = "";
		// Any method other than GET, in any letter case, gets a suffix such as " (POST)"; a null
		// method gets none.
		if (this.sHttpMethod != null && !this.sHttpMethod.equalsIgnoreCase("GET")) {
			sHttpMethodStr = " (" + this.sHttpMethod + ")";
		}

		// The suffix length is reserved from the cap: path "/app/a.jsp", delimiter '?', params
		// "x=1", POST, cap 20 gives a 14-character URL against a limit of 13, so it becomes
		// "/app/a.jsp..." plus " (POST)", which is 20 characters.
		int maxLength = maxUrlAndParamsLength - sHttpMethodStr.length();
		if (finalURL.length() > maxLength) {
			// The cap must be at least the suffix length plus 3, or substring gets a negative end
			// index and throws.
			finalURL = finalURL.substring(0, maxLength - "...".length());
			finalURL += "...";
		}
		finalURL += sHttpMethodStr;

		return finalURL;
	}
		
	public class URLParams implements Serializable {
		
		private static final long serialVersionUID = 4696594866483161286L;

		private String get;
		private String post;

		public URLParams(URLParams other) {
			get=other.get;
			post=other.post;
		}

		/**
		 * "a=1&b=2@_#_@c=3" gives get "a=1&b=2" and post "c=3"; input with no marker, or with more
		 * than one, leaves post null.
		 */
		public URLParams(String parameterPart) {
			if (parameterPart != null) {
				String[] arr = parameterPart.trim().split("@_#_@");
				this.get = arr[0];
				if (arr.length == 2)
					this.post = arr[1]; 
			}
		}
		
		public String getGetParams() {
			return get;
		}
		
		public String getPostParams() {
			return post;
		}
		
		public String getJoined() {
			String joinedParams = "";
			if (this.get == null && this.post == null) {
				return "";
			}
			
			if (this.get != null && this.get.length() != 0) 
				joinedParams = this.get;
			
			if (this.post != null && this.post.length() != 0) {
				if (joinedParams.length() == 0) {
					joinedParams = this.post;
				} else {
					// The separator is read from the enclosing URLParts at call time, so get
					// "a=1", post "c=3" and separator '&' give "a=1&c=3".
					joinedParams += URLParts.this.cParamSeparator + this.post;
				}
			}
			return joinedParams;
		}

		@Override
		public String toString() {
			return getJoined();
		}
	};
}
