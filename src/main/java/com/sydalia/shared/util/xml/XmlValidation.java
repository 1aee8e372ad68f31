package com.sydalia.shared.util.xml;

public class XmlValidation {

	/**
	 * A valid name starts with a letter or '_' and continues with letters,
	 * digits, '_' or '-'.
	 *
	 * @param in
	 * @return
	 */
	public static boolean isTagNameValid(final String in) {
		// Null and "" are both rejected.
		if (in == null || in.length() == 0) {
			return false;
		}
		// check first character
		char char1 = in.charAt(0);
		// Only ASCII letters are allowed. Colons, so names with a namespace prefix, and non-ASCII
		// letters are rejected.
		if (!(char1 <= 'z' && char1 >= 'a' || char1 <= 'Z' && char1 >= 'A' || char1 == '_')) {
			return false;
		}

		for (int i = 1; i < in.length(); i++) {
			char1 = in.charAt(i);
			if (!(char1 <= 'z' && char1 >= 'a' || char1 <= 'Z' && char1 >= 'A'
					|| char1 == '_' || char1 == '-' || char1 <= '9'
					&& char1 >= '0')) {

				return false;
			} // end if
		} // end for

		return true;
	}// end isTagNameValid

	public static boolean isAttributeNameValid(final String in) {
		// do the 'official' check in case something is different for
		// attributes and tags

		return isTagNameValid(in);
	} // end isAttributeNameValid

}
