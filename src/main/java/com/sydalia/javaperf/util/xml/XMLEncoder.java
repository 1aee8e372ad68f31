package com.sydalia.javaperf.util.xml;

/**
 * Encodes text for use inside XML/HTML element content and quoted attribute
 * values, and turns such encoded text back into plain text.
 */
public class XMLEncoder {

	/**
	 * Replaces the characters that may not appear in XML text or in a quoted
	 * attribute value (&amp; &lt; &gt; &quot; &apos;) by their entity
	 * references. A null string is returned as null.
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses {@link #encode(String)}: replaces the entity references
	 * &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; by the characters they
	 * stand for. Any other '&amp;' is kept as it is. A null string is returned
	 * as null.
	 */
	public static String unencode(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			if (ch == '&') {
				String decoded = null;
				int length = 0;
				for (int e = 0; e < ENTITIES.length; e++) {
					if (text.startsWith(ENTITIES[e], i)) {
						decoded = CHARACTERS[e];
						length = ENTITIES[e].length();
						break;
					}
				}
				if (decoded != null) {
					sb.append(decoded);
					i += length;
					continue;
				}
			}
			sb.append(ch);
			i++;
		}
		return sb.toString();
	}

	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

	private static final String[] CHARACTERS = { "&", "<", ">", "\"", "'" };
}
