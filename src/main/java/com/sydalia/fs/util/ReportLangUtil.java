/*
 * Keeps the report language in a registry element and checks it against a set of supported
 * language codes. A static block fills that set from a comma-separated registry value, falling
 * back to "en,ja". It then takes a default from the JVM locale, using "en" when that locale is not
 * supported. getReportLanguage returns the stored value or that default, and setReportLanguage
 * stores only codes found in the set.
 */
package com.sydalia.fs.util;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public class ReportLangUtil {
	
	private static final RegistryElement reportLanguageElement = new RegistryElement("/registry/products/foresight/focalpoint/language");
	private static final RegistryElement supportedLanguagesElement = new RegistryElement("/registry/products/foresight/focalpoint/supported_languages");
	
	private static String defaultSupportedLanguages = "en,ja";
    private static HashSet<String> supportedLanguages = new HashSet<String>();
	private static String defaultLanguage = null;
	
	static  {
		String supported = supportedLanguagesElement.getString(defaultSupportedLanguages);
		StringTokenizer tokens = new StringTokenizer(supported,",");
		while (tokens.hasMoreTokens()) {
			String lang = tokens.nextToken();
			supportedLanguages.add(lang);
		}
		defaultLanguage = Locale.getDefault().getLanguage();
		// For example, a JVM locale of fr_FR gives "fr", which is not in the default set, so the
		// default becomes "en".
		if ( !(supportedLanguages.contains(defaultLanguage) ) ) {
			defaultLanguage = "en";
		}
	}
	
	
	
	
	public static String getReportLanguage() {
		return reportLanguageElement.getString(defaultLanguage);
	}
	
	public static Set<String> getSupportedLanguages() {
		// Returns the live static set, so any change a caller makes also changes what
		// setReportLanguage accepts.
		return supportedLanguages;
	}
	
	public static void setReportLanguage(String language) throws PssInternalException {
		if ( supportedLanguages.contains(language) ) {
			reportLanguageElement.setString(language);
			return;
		}
		throw new IllegalArgumentException("Unsupported language");
	}
	
	public static Locale getLocale(String language) {
		// Every code except "ja" maps to Locale.US only when the JVM default is exactly en_US,
		// otherwise to plain English.
		if (language.equals("ja") ) {
			return Locale.JAPAN;
		}
		else if ( Locale.getDefault().equals(Locale.US) ) {
			return Locale.US;
		}
		return Locale.ENGLISH;
	}
  


}
