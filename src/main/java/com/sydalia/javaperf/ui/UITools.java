package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.conf.StartPoint;
import com.sydalia.javaperf.ui.conf.UIConfiguration;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.server.ObjID;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for UI purposes.
 */
public class UITools {

	/**
	 * HashMap for holding pre-loaded resource bundles.
	 */
	private static HashMap resourceBundles = new HashMap();

	/**
	 * Path to the default XML resource directory.
	 */
	private static String defaultXmlPath = "";

	/**
	 * Parses query string to find the value of a specified parameter.
	 * 
	 * @param queryString
	 *           query string
	 * @param parameterName
	 *           parameter name
	 * @return parameter value
	 */
	public static String getParameterValue(String queryString,
			String parameterName) {
		String result = null;
		// A null query string or name gives null, the same as a parameter that is absent.
		if (null != queryString && null != parameterName) {
			StringTokenizer st = new StringTokenizer(queryString, "&");
			while (st.hasMoreTokens()) {
				// With "=" as the delimiter, "a==b" and "a=b=c" both yield "b" as the value; text
				// after a second "=" is lost, and a key with no value gives null.
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
				String key = null;
				String value = null;
				if (st2.hasMoreTokens()) {
					key = st2.nextToken();
				}
				if (st2.hasMoreTokens()) {
					value = st2.nextToken();
				}
				// The first occurrence of a repeated parameter is returned; no URL decoding is
				// applied to the value.
				if (parameterName.equals(key)) {
					result = value;
					break;
				}
			}
		}
		return (result);
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) specific parameters in the
	 * query string. Parameters whose new value is null or empty are removed.
	 * 
	 * @param queryString
	 *           the query string
	 * @param parameterNames
	 *           the parameter names
	 * @param newValues
	 *           the new parameter values
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String[] parameterNames, String[] newValues) {
		if (null == queryString) {
			queryString = "";
		}

		String leftString = null;
		// Anything up to and including the first "?" is kept unchanged and put back in front at
		// the end, so a full URI can be passed as well as a bare query string.
		int index = queryString.indexOf("?");
		if (index > -1) {
			leftString = queryString.substring(0, index + 1);
			queryString = queryString.substring(index + 1);
		}

		// Empty new values become null so that a matching parameter is removed and a missing one
		// is not added; this writes into the caller's newValues array.
		for (int i = 0; i < newValues.length; i++) {
			if ("".equals(newValues[i])) {
				newValues[i] = null;
			}
		}
		StringBuffer newQueryString = new StringBuffer();
		// StringTokenizer skips empty tokens, so "a=1&&b=2" is read as two pairs and the output
		// carries a single "&" between them.
		StringTokenizer st = new StringTokenizer(queryString, "&");
		boolean firstParameter = true;
		// newValues is indexed with the same positions, so it must be at least as long as
		// parameterNames or the lookups below throw ArrayIndexOutOfBoundsException.
		boolean[] found = new boolean[parameterNames.length];
		for (int i = 0; i < found.length; i++) {
			found[i] = false;
		}
		while (st.hasMoreTokens()) {
			String keyValuePair = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(keyValuePair, "=");
			String key = null;
			String value = null;
			if (st2.hasMoreTokens()) {
				key = st2.nextToken();
			}
			if (st2.hasMoreTokens()) {
				value = st2.nextToken();
			}
			// A pair with no "=" or with nothing after it yields a null value and is dropped from
			// the output entirely, even when its name is not among parameterNames.
			if (key != null && value != null) {
				for (int i = 0; i < parameterNames.length; i++) {
					// Only the first matching name wins; if parameterNames holds the same name
					// twice, the later entry is never marked found and is then prepended as a
					// second copy by the loop below.
					if (parameterNames[i].equals(key)) {
						found[i] = true;
						value = newValues[i];
						break;
					}
				}
				if (value != null) {
					if (firstParameter) {
						firstParameter = false;
					} else {
						newQueryString.append("&");
					}
					newQueryString.append(key).append("=").append(value);
				}
			}
		}
		// Parameters not already present are added in front of the rebuilt string, not behind it,
		// so with names a, b both missing the result starts "b=..&a=..&" followed by the surviving
		// original pairs.
		for (int i = 0; i < found.length; i++) {
			if (!found[i] && newValues[i] != null) {
				StringBuffer temp = new StringBuffer(parameterNames[i]);
				temp.append("=");
				temp.append(newValues[i]);
				if (!firstParameter) {
					temp.append("&");
					temp.append(newQueryString.toString());
				} else {
					firstParameter = false;
				}
				newQueryString = temp;
			}
		}

		if (leftString != null) {
			// The prefix goes back only after the prepending loop above, so new parameters land
			// after the "?" rather than before it.
			newQueryString = newQueryString.insert(0, leftString);
		}
		return newQueryString.toString();
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) a specific parameter in the
	 * query string.
	 * 
	 * @param queryString
	 *           the query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String paramName1, String paramValue1) {
		return (replaceParameter(queryString, new String[] { paramName1 },
				new String[] { paramValue1 }));
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) a specific parameter in the
	 * query string.
	 * 
	 * @param queryString
	 *           the query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2) {
		return (replaceParameter(queryString, new String[] { paramName1,
				paramName2 }, new String[] { paramValue1, paramValue2 }));
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) a specific parameter in the
	 * query string.
	 * 
	 * @param queryString
	 *           the query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3) {
		return (replaceParameter(queryString, new String[] { paramName1,
				paramName2, paramName3 }, new String[] { paramValue1,
				paramValue2, paramValue3 }));
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) a specific parameter in the
	 * query string.
	 * 
	 * @param queryString
	 *           the query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @param paramName4
	 *           the parameter name 4
	 * @param paramValue4
	 *           the new parameter value 4
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3,
			String paramName4, String paramValue4) {
		return (replaceParameter(queryString, new String[] { paramName1,
				paramName2, paramName3, paramName4 }, new String[] {
				paramValue1, paramValue2, paramValue3, paramValue4 }));
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) a specific parameter in the
	 * query string.
	 * 
	 * @param queryString
	 *           the query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @param paramName4
	 *           the parameter name 4
	 * @param paramValue4
	 *           the new parameter value 4
	 * @param paramName5
	 *           the parameter name 5
	 * @param paramValue5
	 *           the new parameter value 5
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3,
			String paramName4, String paramValue4, String paramName5,
			String paramValue5) {
		return (replaceParameter(queryString, new String[] { paramName1,
				paramName2, paramName3, paramName4, paramName5 },
				new String[] { paramValue1, paramValue2, paramValue3,
						paramValue4, paramValue5 }));
	}

	/**
	 * This method modifies (if parameter exists in query string) or appends (if
	 * parameter does not exist in query string) a specific parameter in the
	 * query string.
	 * 
	 * @param queryString
	 *           the query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @param paramName4
	 *           the parameter name 4
	 * @param paramValue4
	 *           the new parameter value 4
	 * @param paramName5
	 *           the parameter name 5
	 * @param paramValue5
	 *           the new parameter value 5
	 * @param paramName6
	 *           the parameter name 6
	 * @param paramValue6
	 *           the new parameter value 6
	 * @return new query string with new parameter value(s)
	 */
	public static String replaceParameter(String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3,
			String paramName4, String paramValue4, String paramName5,
			String paramValue5, String paramName6, String paramValue6) {
		return (replaceParameter(queryString, new String[] { paramName1,
				paramName2, paramName3, paramName4, paramName5, paramName6 },
				new String[] { paramValue1, paramValue2, paramValue3,
						paramValue4, paramValue5, paramValue6 }));
	}

	/**
	 * Returns a new URI where one or more parameter(s) found in original query
	 * string have been changed/appended.
	 * 
	 * @param servletPath
	 *           the servlet path
	 * @param queryString
	 *           the original query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @return new URI where one or more parameter(s) is different than the
	 *         original URI
	 */
	public static String buildURI(String servletPath, String queryString,
			String paramName1, String paramValue1) {
		return (servletPath + "?" + replaceParameter(queryString, paramName1,
				paramValue1));
	}

	/**
	 * Returns a new URI where two parameters found in original query string
	 * have been changed/appended.
	 * 
	 * @param servletPath
	 *           the servlet path
	 * @param queryString
	 *           the original query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @return new URI where two parameters are different than the original URI
	 */
	public static String buildURI(String servletPath, String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2) {
		return (servletPath + "?" + replaceParameter(queryString, paramName1,
				paramValue1, paramName2, paramValue2));
	}

	/**
	 * Returns a new URI where three parameters found in original query string
	 * have been changed/appended.
	 * 
	 * @param servletPath
	 *           the servlet path
	 * @param queryString
	 *           the original query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @return new URI where three parameters are different than the original URI
	 */
	public static String buildURI(String servletPath, String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3) {
		return (servletPath + "?" + replaceParameter(queryString, paramName1,
				paramValue1, paramName2, paramValue2, paramName3, paramValue3));
	}

	/**
	 * Returns a new URI where four parameters found in original query string
	 * have been changed/appended.
	 * 
	 * @param servletPath
	 *           the servlet path
	 * @param queryString
	 *           the original query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @param paramName4
	 *           the parameter name 4
	 * @param paramValue4
	 *           the new parameter value 4
	 * @return new URI where four parameters are different than the original URI
	 */
	public static String buildURI(String servletPath, String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3,
			String paramName4, String paramValue4) {
		return (servletPath
				+ "?"
				+ replaceParameter(queryString, paramName1, paramValue1,
						paramName2, paramValue2, paramName3, paramValue3,
						paramName4, paramValue4));
	}

	/**
	 * Returns a new URI where five parameters found in original query string
	 * have been changed/appended.
	 * 
	 * @param servletPath
	 *           the servlet path
	 * @param queryString
	 *           the original query string
	 * @param paramName1
	 *           the parameter name 1
	 * @param paramValue1
	 *           the new parameter value 1
	 * @param paramName2
	 *           the parameter name 2
	 * @param paramValue2
	 *           the new parameter value 2
	 * @param paramName3
	 *           the parameter name 3
	 * @param paramValue3
	 *           the new parameter value 3
	 * @param paramName4
	 *           the parameter name 4
	 * @param paramValue4
	 *           the new parameter value 4
	 * @param paramName5
	 *           the parameter name 5
	 * @param paramValue5
	 *           the new parameter value 5
	 * @return new URI where five parameters are different than the original URI
	 */
	public static String buildURI(String servletPath, String queryString,
			String paramName1, String paramValue1, String paramName2,
			String paramValue2, String paramName3, String paramValue3,
			String paramName4, String paramValue4, String paramName5,
			String paramValue5) {
		return (servletPath + "?" + replaceParameter(queryString, paramName1,
				paramValue1, paramName2, paramValue2, paramName3, paramValue3,
				paramName4, paramValue4, paramName5, paramValue5));
	}

	/**
	 * Quotes the query string using XML encoding.
	 * 
	 * @param queryString
	 *           the query string before quoting.
	 * 
	 * @return the quoted query string
	 */
	public static String quoteQueryString(String queryString) {
		// XML-encodes so the query string can be placed inside markup such as an attribute value.
		return XMLEncoder.encode(queryString);
	}

	/**
	 * Clears the cache of loaded resource bundles.
	 */
	public static void clearResourceBundleCache() {
		// Replaces the map rather than clearing it, so bundles already handed out stay usable
		// while new lookups start empty.
		synchronized (UITools.class) {
			resourceBundles = new HashMap();
		}
	}

	/**
	 * Returns the value of the resource identifier from the default pre-loaded
	 * resource file. If the requested resource is not found in the resource
	 * file, the identifier itself is returned.
	 * 
	 * @param id
	 *           the resource identifier.
	 * @param includeFile
	 *           the file in XML resource directory that contains resource.
	 * 
	 * @param request
	 *           the http request.
	 * 
	 * @return resource.
	 */
	public static String getLocalizedResource(String id, String includeFile,
			HttpServletRequest request) {
		// The bundle path is built from the request's browser category and browser locale
		// language, and "home" is the bundle used when includeFile is null or empty.
		return (getResourceWithDefault(id, includeFile, getDefaultXmlPath(),
				BaseServlet.getBrowserCategory(request), BaseServlet
						.getBrowserLocale(request).getLanguage(), "home"));
	}

	/**
	 * Returns resource for PCBROWSER.
	 * 
	 * @param id
	 *           the id.
	 * @param includeFile
	 *           the include file.
	 * @param language
	 *           the language.
	 * @return the result.
	 */
	public static String getLocalizedPcbrowserResource(String id,
			String includeFile, String language) {
		// Same lookup as getLocalizedResource but with the category fixed to "pcbrowser" and the
		// language given by the caller.
		return (getResourceWithDefault(id, includeFile, getDefaultXmlPath(),
				"pcbrowser", language, "home"));
	}

	/**
	 * Returns the value of the resource identifier from the pre-loaded resource
	 * file. If the requested resource is not found in the resource file, a
	 * default value is returned.
	 * 
	 * @param id
	 *           the resource identifier.
	 * @param includeFile
	 *           the file in XML resource directory that contains resource.
	 * @param xmlPath
	 *           the path to the XML resource directory.
	 * @param category
	 *           the browser category for the requested resource.
	 * @param language
	 *           the browser language for the requested resource.
	 * @param defaultResourceBundleName
	 *           the default resource bundle name.
	 * 
	 * @return resource.
	 */
	public static String getResource(String id, String includeFile,
			String xmlPath, String category, String language,
			String defaultResourceBundleName) {
		String result = null;
		ResourceBundle bundle = null;
		try {
			String bundleName = null;
			if (includeFile != null && includeFile.length() > 0) {
				bundleName = includeFile;
			} else {
				bundleName = defaultResourceBundleName;
			}
			// The cache key is the full file path, so the same bundle name under another category
			// or language is loaded and cached separately.
			String resource = xmlPath + "/" + category + "/" + language + "/"
					+ bundleName + ".properties";
			synchronized (UITools.class) {
			bundle = (ResourceBundle) resourceBundles.get(resource);
			// Bundles are loaded once and kept until clearResourceBundleCache replaces the map;
			// edits to a properties file are not seen before that.
			if (null == bundle) {
				bundle = new PropertyResourceBundle(new FileInputStream(
						resource));
				resourceBundles.put(resource, bundle);
			}
			}
			// A missing key makes getString throw MissingResourceException, which lands in the
			// catch below and leaves result null.
			result = bundle.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == result) {
			// Any failure, from a missing file to a missing key, returns this fixed marker text
			// instead of the identifier.
			result = "ZZZ";
		}
		return (result);
	}

	/**
	 * Returns the value of the resource identifier from the pre-loaded resource
	 * file. If the requested resource is not found in the resource file, the
	 * identifier itself is returned.
	 * 
	 * @param id
	 *           the resource identifier.
	 * @param includeFile
	 *           the file in XML resource directory that contains resource.
	 * @param xmlPath
	 *           the path to the XML resource directory.
	 * @param category
	 *           the browser category for the requested resource.
	 * @param language
	 *           the browser language for the requested resource.
	 * @param defaultResourceBundleName
	 *           the default resource bundle name.
	 * 
	 * @return resource.
	 */
	public static String getResourceWithDefault(String id,
			String includeFile, String xmlPath, String category,
			String language, String defaultResourceBundleName) {
		String result = null;
		ResourceBundle bundle = null;
		try {
			String bundleName = null;
			if (includeFile != null && includeFile.length() > 0) {
				bundleName = includeFile;
			} else {
				bundleName = defaultResourceBundleName;
			}
			String resource = xmlPath + "/" + category + "/" + language + "/"
					+ bundleName + ".properties";
			synchronized (UITools.class) {
			bundle = (ResourceBundle) resourceBundles.get(resource);
			if (null == bundle) {
				bundle = new PropertyResourceBundle(new FileInputStream(
						resource));
				resourceBundles.put(resource, bundle);
			}
			}
			// A missing file or key throws here, and the identifier itself is then returned below,
			// so callers always get a non-null string when id is non-null.
			result = bundle.getString(id);
			// Only successful lookups are traced; failed ones fall through silently to the
			// identifier.
			trace.log(TraceLevel.DIAGNOSTIC, "getResourceWithDefault("
					+ resource + ")=" + result);
		} catch (Exception e) {
			// missing resources fall back to the identifier below
		}
		if (null == result) {
			result = id;
		}
		return (result);
	}

	/**
	 * Truncates the string if it's too long.
	 * 
	 * @param label
	 *           the string to be truncated.
	 * @param length
	 *           double value for length, but will be converted to integer.
	 * @return A string.
	 */
	public static String truncate(String label, double length) {
		String result = null;
		int maxLength = (int) length;
		if (label.length() > maxLength) {
			// Keeps the last maxLength - 4 characters behind a three-character prefix, so the
			// result is one shorter than maxLength; for a 30-character label and length 20 the
			// result is "..." plus the last 16 characters, 19 in all.
			result = "..." + label.substring(label.length() - (maxLength - 4));
		} else {
			result = label;
		}
		return (result);
	}

	/**
	 * Truncates the string if it's too long.
	 * 
	 * @param label
	 *           the string to be truncated.
	 * @param length
	 *           String length, but will be converted to integer.
	 * @return A string.
	 */
	public static String truncate(String label, String length) {
		String result = null;
		int maxLength = Integer.parseInt(length);
		if (label.length() > maxLength) {
			// Same rule as the double overload: for length "10" and a 15-character label the
			// result is "..." plus the last 6 characters; a non-numeric length throws
			// NumberFormatException from parseInt.
			result = "..." + label.substring(label.length() - (maxLength - 4));
		} else {
			result = label;
		}
		return (result);
	}

	/**
	 * Truncates the string if it's too long, shortens at the right.
	 * 
	 * @param label
	 *           the string to be truncated.
	 * @param length
	 *           double value for length, but will be converted to integer.
	 * @return A string.
	 */
	public static String truncateRight(String label, double length) {

		if (label != null && label.length() > ((int) length)) {
			// Unlike truncate, this keeps the first characters and adds "..." after them, so the
			// result is three longer than length; "abcdefgh" with length 5 gives "abcde...".
			return label.substring(0, (int) length) + "...";
		} else {
			return label;
		}

	}

	/**
	 * Replaces a character with another.
	 * 
	 * @param label
	 *           the string that contains the character to be replaced.
	 * @param src
	 *           the character to be replaced.
	 * @param dest
	 *           the new character.
	 * @return A string with the new character.
	 */
	public static String replaceChar(String label, char src, char dest) {
		String result = label.replace(src, dest);
		return (result);
	}

	/**
	 * Replaces every match of a regular expression with another string.
	 * 
	 * @param label
	 *           the string that contains the text to be replaced.
	 * @param src
	 *           the regular expression to be replaced.
	 * @param dest
	 *           the replacement.
	 * @return A string with the replacements applied.
	 */
	public static String replaceChar(String label, String src, String dest) {
		// src is a regular expression and dest a replacement pattern, so "." matches any character
		// and "$" or "\" in dest take special meaning.
		String result = label.replaceAll(src, dest);
		return (result);
	}

	/**
	 * Converts Java epoch time to I3 time.
	 * 
	 * @param i4j2eeTime
	 *           Java epoch time in seconds.
	 * @return A string with corresponding I3 time.
	 */
	public static String getI3Time(String i4j2eeTime) {
		try {
			// The string is taken as seconds and scaled to milliseconds; "1" becomes 1000L. A
			// non-numeric value is printed and null returned.
			return (getI3Time(1000L * Long.parseLong(i4j2eeTime)));
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}
	}

	/**
	 * Converts Java epoch time to I3 time.
	 * 
	 * @param timestamp
	 *           Java epoch time in milliseconds.
	 * @return A string with corresponding I3 time.
	 */
	public static String getI3Time(long timestamp) {
		String result = null;
		try {
			// A new formatter is built per call because SimpleDateFormat is not safe to share
			// between threads.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			// Output is in GMT regardless of the server's time zone; timestamp 0 formats as
			// "1970-01-01 00:00:00.000".
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			result = sdf.format(new Date(timestamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * XML-encodes the SQL text.
	 * 
	 * @param originalSQL
	 *           A string with original SQL.
	 * @return A string with a scrubbed SQL.
	 */
	public static String scrubSQL(String originalSQL) {
		return XMLEncoder.encode(originalSQL);
	}

	/**
	 * Performs url encoding
	 * 
	 * @param str
	 *           The string to encode
	 * @return the encoded string
	 */
	public static String urlEncode(String str) {
		// Uses the platform default character encoding, unlike urlDecode, which always decodes as
		// UTF-8.
		return URLEncoder.encode(str);
	}

	/**
	 * Performs url decoding
	 * 
	 * @param str
	 *           The string to decode
	 * @return the decoded string
	 */
	public static String urlDecode(String str) {
		try {
			// If decoding fails with an unsupported encoding the input is returned unchanged.
			str = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			trace.log(TraceLevel.WARNING,
					"*** This UnsupportedEncodingException warning will cause the string "
							+ str
							+ " to not be localized");
		}
		return str;
	}

	/**
	 * Loads localized resource and inserts parameters.
	 * 
	 * @param id
	 *           the id.
	 * @param includeFile
	 *           the include file.
	 * @param xmlPath
	 *           the xml path.
	 * @param category
	 *           the category.
	 * @param language
	 *           the language.
	 * @param defaultResourceBundleName
	 *           the default resource bundle name.
	 * @param arg1
	 *           the arg1.
	 * @param arg2
	 *           the arg2.
	 * @param arg3
	 *           the arg3.
	 * @return the result.
	 */
	public static String getResourceWithParam(String id,
			String includeFile, String xmlPath, String category,
			String language, String defaultResourceBundleName, String arg1,
			String arg2, String arg3) {
		String result = getResource(id, includeFile, xmlPath, category,
				language, defaultResourceBundleName);
		return formatString(result, arg1, arg2, arg3);
	}

	/**
	 * Inserts parameters in formatted string.
	 * 
	 * @param result
	 *           the result.
	 * @param arg1
	 *           the arg1.
	 * @param arg2
	 *           the arg2.
	 * @param arg3
	 *           the arg3.
	 * @return a formatted string.
	 */
	public static String formatString(String result, String arg1,
			String arg2, String arg3) {
		Object[] args = { arg1, arg2, arg3 };
		// Placeholders {0} to {2} take arg1 to arg3; a single quote in the pattern starts quoted
		// text, so literal apostrophes must be doubled.
		return MessageFormat.format(result, args);
	}

	/**
	 * Creates a GUID using java.rmi.server.ObjID.
	 * 
	 * @return a GUID.
	 */
	public static String generateGUID() {
		// ObjID is unique only within the running virtual machine and host, which is the scope
		// this identifier carries.
		return String.valueOf(new ObjID());
	}

	/**
	 * Returns the host name of the I3 start point.
	 * 
	 * @param request
	 *           A HttpServletRequest
	 * 
	 * @return The host as a String.
	 */
	public static String getI3StartPointHost(HttpServletRequest request) {
		UIConfiguration conf = UIEngine.getConfiguration();
		StartPoint startPoint = conf.getI3().getStartPoint();

		// First try to get the host from the i3 start point config
		String host = trimAndNormalizeAsNULL(startPoint.getHost());

		// If we didn't find the host in the i3 start point, then use other
		// available parameters
		if (null == host) {
			host = trimAndNormalizeAsNULL(request
					.getParameter("site_map_host"));
			if (null == host) {
				host = trimAndNormalizeAsNULL(request
						.getHeader("I4J2EE-Request-ServerName"));
				if (null == host) {
					host = trimAndNormalizeAsNULL(request.getServerName());
					// A server name of "localhost" would not be reachable from another machine, so
					// the local host address is used in its place.
					if (null == host || host.equals("localhost")) {
						try {
							InetAddress localHost = InetAddress.getLocalHost();
							host = trimAndNormalizeAsNULL(localHost
									.getHostAddress());
						} catch (Throwable unexpected) {
							trace.log(TraceLevel.ERROR, "unexpected",
									unexpected);
							host = null;
						}
					}
				}
			}
		}
		return host;
	}

	public static UIConfiguration getUIConfiguration() {
		return UIEngine.getConfiguration();
	}

	/**
	 * Examines an i3 configuration end get the port of the I3 start point.
	 * 
	 * @param request
	 *           A HttpServletRequest
	 * 
	 * @return The port of the I3 start point.
	 */
	public static int getI3StartPointPort(HttpServletRequest request) {
		UIConfiguration conf = UIEngine.getConfiguration();
		StartPoint startPoint = conf.getI3().getStartPoint();
		// Unlike the host lookup, there is no fallback here; the configured port is returned as it
		// stands.
		return startPoint.getPort();
	}

	/**
	 * Returns the host of the J2EE start point. The request server name header
	 * is tried first, then the ServerName of the request. If that is missing or
	 * localhost, the address of the local host is returned.
	 * 
	 * @param request
	 *           A HttpServletRequest
	 * 
	 * @return the host I3 needs to connect to in order to communicate with the
	 *         J2EE agent.
	 */
	public static String getJ2EEStartPointHost(HttpServletRequest request) {

		UIConfiguration conf = UIEngine.getConfiguration();
		// The start point is read but its value is not used; the host comes only from the request
		// and the local host.
		conf.getI3().getStartPoint();

		String host = trimAndNormalizeAsNULL(request
				.getHeader("I4J2EE-Request-ServerName"));
		if (null == host) {
			host = trimAndNormalizeAsNULL(request.getServerName());
			if (null == host || host.equals("localhost")) {
				try {
					InetAddress localHost = InetAddress.getLocalHost();
					host = trimAndNormalizeAsNULL(localHost.getHostAddress());
				} catch (Throwable unexpected) {
					trace.log(TraceLevel.ERROR, "unexpected", unexpected);
					host = null;
				}
			}
		}

		return host;
	}

	/**
	 * Returns the port of the J2EE start point, taken from the server port of
	 * the request.
	 * 
	 * @param request
	 *           A HttpServletRequest
	 * 
	 * @return the server port of the request.
	 */
	public static int getJ2EEStartPointPort(HttpServletRequest request) {
		// The port the request arrived on, which differs from the agent's port when a proxy sits
		// in front.
		return request.getServerPort();
	}

	/**
	 * Trims the specified string. Leading & trailing spaces are removed. If
	 * it's length is zero, then return <code>null</code> else return the
	 * trimmed string
	 * 
	 * @param string
	 *           to be normalized
	 * @return normalized string or null
	 */
	private static String trimAndNormalizeAsNULL(String string) {
		if (string == null)
			return (string);
		// Whitespace-only input is treated the same as null.
		string = string.trim();
		if (string.equals(""))
			string = null;
		return (string);
	}

	/**
	 * Returns the default path of the xml resource file.
	 * 
	 * @return the path of the xml resource files for this project.
	 */
	public static String getDefaultXmlPath() {
		// Computed lazily on first use, so setDefaultXmlPath with null or "" makes the next call
		// rebuild the default.
		if (defaultXmlPath == null || defaultXmlPath.length() == 0) {
			defaultXmlPath = (UIConsts.I3_WEB_APP_J2EE_INSTRUM_FILES_PATH
					+ File.separator + "xml");
		}
		return defaultXmlPath;
	}

	/**
	 * Sets the default path to the resource file
	 * 
	 * @param path
	 *           A absolute path to the resource file
	 */
	public static void setDefaultXmlPath(String path) {
		defaultXmlPath = path;
	}

	/**
	 * Check whether a database connection is available
	 * 
	 * @param poolName
	 *           the pool name
	 * @return true if success otherwise false
	 */
	public static boolean isDatabaseConnectionAvailable(String poolName) {
		Connection conn = null;
		try {
			conn = DatabaseManager.getConnection(poolName);
		} catch (Exception e) {
			// Any failure to obtain a connection is logged and reported as false instead of being
			// thrown.
			trace.log(TraceLevel.ERROR,
					"Failed to connect to database: " + e.getMessage());
			return false;
		}
		// The connection is opened only to prove one is available and is closed straight away.
		DatabaseManager.close(conn);
		return true;
	}

	/*
	 * Trace instance for this class.
	 */
	private final static Trace trace = Trace.getInstance(UITools.class);

}
