/*
 * Resolves a client IP address and reads named values from a servlet request. getClientIP gets a
 * value through getCustomField, which picks a request parameter, header or cookie by a numeric
 * collection type. That value is cut to its first comma-separated entry and checked by isValidIp;
 * if it fails the check, the socket's remote address is used instead. Parameters can be read from
 * a supplied query string via getParameterFromUrl rather than from the request, and
 * getUrlFromDataRequestParameters produces such a string by decoding the U parameter.
 */
package com.sydalia.ifweb.Shared.servlet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Utility functions for collecting information from a request or response object
 *
 */
public class ServletUtils {
    
    private ServletUtils() {}
	
    /**
     * Method based on existing logic for getting the client's IP address.
     * This method will prefer return a custom location if provided (and valid), otherwise
     * it will return HttpServletRequest.getRemoteAddr().
     */
    public static String getClientIP(final HttpServletRequest httpreq,
            int customCollectionType, String customCollectionKey) {

        return ServletUtils.getClientIP(httpreq, customCollectionType, customCollectionKey, null);
    }
    
    public static String getClientIP(final HttpServletRequest httpreq,
            int customCollectionType, String customCollectionKey,
            String alternateUrlToSearchParametersOn ) {

        String clientIpFromCustomCollection = getCustomField(httpreq, customCollectionType,
                customCollectionKey, alternateUrlToSearchParametersOn);

        if(clientIpFromCustomCollection != null) {

            if(clientIpFromCustomCollection.indexOf(",") != -1) {
                // there is more than one IP address listed, we're going to take the first one
                clientIpFromCustomCollection = clientIpFromCustomCollection.split(",")[0];
            }
            clientIpFromCustomCollection = clientIpFromCustomCollection.trim();
        }

        // A null, empty or malformed custom value, or a collection type other than 1 to 3, reaches
        // the remote-address fallback.
        if (isValidIp(clientIpFromCustomCollection)) {
            return clientIpFromCustomCollection;

        } else {
            return httpreq.getRemoteAddr();
        }
    }

    public static String getCustomField(final HttpServletRequest req, int collectionType, String collectionKey) {
        return getCustomField( req, collectionType, collectionKey, null);
    }
    
    public static String getSiebelView(final HttpServletRequest req) {
        return getRequestHeader(req,"SWEView");
    }        
    
    public static String getCustomField(final HttpServletRequest req, int collectionType, String collectionKey,
            String alternateUrlToSearchParametersOn) {
        // Type 1 reads a parameter, 2 a header and 3 a cookie; any other number gives null, which
        // getClientIP treats as absent.
        switch(collectionType) {
            case 1:
                // params
                return getRequestParameter(req,collectionKey,alternateUrlToSearchParametersOn);
            case 2:
                // header
                return getRequestHeader(req,collectionKey);
            case 3:
                // cookie
                return getRequestCookie(req,collectionKey);
            default:
                return null;
        }
    }
    
    private static String getRequestParameter(final HttpServletRequest req, final String name,
            String alternateUrlToSearchParametersOn) {
    		// When a query string is supplied, the request's own parameters are never consulted,
    		// even if the name is missing from the string.
    		if(alternateUrlToSearchParametersOn != null) {
    			return getParameterFromUrl(alternateUrlToSearchParametersOn,name);
    		}
    		
    		return req.getParameter(name);
    }

    /**
     * Matches the name only at the start or right after an '&', so for "ip" a key "vip=" is not
     * taken; the value is returned without URL decoding.
     */
    public static String getParameterFromUrl(String uri, String name) {
    		if(uri == null) {
    			return null;
    		}
		name = name + '=';
		int index = 0;
		if(!uri.startsWith(name)) {
			name = '&' + name;
			index = uri.indexOf(name);
		}
		
		if(index < 0) {
			return null;
		}
		
		index += name.length();
		int end = uri.indexOf('&', index);
		return end == -1 ? uri.substring(index) : uri.substring(index, end);
    }
    
    private static String getRequestHeader(final HttpServletRequest req, final String name) {
        return req.getHeader(name);
    }
    
    private static String getRequestCookie(final HttpServletRequest req, final String name) {
        Cookie[] cookies = req.getCookies();
        // Returns the value of the first cookie whose name matches exactly; a request with no
        // cookies gives null.
        if(cookies != null && cookies.length > 0) {
            for(int i=0;i<cookies.length;i++) {
                if(cookies[i].getName().equals(name)) {
                    return cookies[i].getValue();
                }
            }
        }
        return null;
    }
    
    public static boolean isValidIp(String clientIpFromCustomCollection) {
        char prevChar = ' ';
        int num = 0;
        int dotCount = 0;

        if(clientIpFromCustomCollection == null
        || clientIpFromCustomCollection.length() == 0) {
            
            return false;
        }

        int len = clientIpFromCustomCollection.length();
        for(int i=0;i<len;i++) {
            char ch = clientIpFromCustomCollection.charAt(i);

            if( '0'<=ch && ch<='9' ) {
                num = num*10 + (ch - '0');
            } else if( ch == '.' ) {
                if( prevChar == '.' )
                    return false;
                if( ++dotCount > 3 )
                    return false;
                if( num > 255 )
                    return false;
                num = 0;
            } else {
                return false;
            }
            prevChar = ch;
        } // end for
        // The last group has no trailing dot, so its range is checked here.
        if( num > 255 )
            return false;
        return true;
    }

	/**
	 * Handy method to extract instance ID from an IF-web base data request
	 */
    public static String getInstanceIdFromDataRequest( final HttpServletRequest req ) {
		return req.getParameter("I");
    }

	/**
	 * Handy method to extract legacy URL from an IF-web base data request.
	 * @param charEncoding if null or empty, the encodeWebEscape version using the default UTF-8 encoding will be used
	 */
    public static String getUrlFromDataRequestParameters( final HttpServletRequest req, String charEncoding ) {
	   // A missing U parameter stays null, because encodeWebEscape returns its input when
	   // processing throws.
	   String alternateUrlToSearchParametersOn = req.getParameter("U");
       if( charEncoding != null && !"".equals(charEncoding) ) 
    	   alternateUrlToSearchParametersOn = com.sydalia.ifweb.Shared.servlet.StringUtil.encodeWebEscape(alternateUrlToSearchParametersOn , charEncoding );
       else
    	   alternateUrlToSearchParametersOn = com.sydalia.ifweb.Shared.servlet.StringUtil.encodeWebEscape(alternateUrlToSearchParametersOn );
	   return alternateUrlToSearchParametersOn;
    }
}
