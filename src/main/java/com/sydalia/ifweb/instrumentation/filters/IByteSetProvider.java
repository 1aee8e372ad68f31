package com.sydalia.ifweb.instrumentation.filters;

/**
 * Provides byte set for each charset encoding requested.
 */
public interface IByteSetProvider {
	/**
	 * Groups of encoding names; each inner array lists names treated as one family.
	 */
	String[][] DEFAULT_ENCODING_INCLUDE = new String[][]{{"ISO-8859", "8859", "UTF-8", "US-ASCII"}, {"UTF-16LE"}, {"UTF-16BE"}, {"UTF-16"}};
	/**
	 * Maps an encoding prefix to the full charset name used for it.
	 */
	String[][] ENCODING_PREFIX_TRANSLATION = new String[][]{{"ISO-8859","ISO-8859-1"}};

	/**
	 * Get byte set instance for specified encoding.<BR>
	 * <b>NOTE:</b>In case of null or unknown encoding, an appropriate default byte set mustbe provided.
	 * @param encoding charset-encoding string.
	 * @param isJsInst is this a JS instrumentation action.
	 * @return CharEncByteSet byte set instance.
	 */
	CharEncByteSet getCharEncByteSet(String encoding, boolean isJsInst);

	/**
	 * Get byte set representing the blocks for writing a script and zipping it.<br>
	 * @param isJsInst
	 * @return instance of {@link CompBlockData}
	 */
	CompBlockData getScriptBlocksByteSet(boolean isJsInst);
}
