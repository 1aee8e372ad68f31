package com.sydalia.db.collector.shared.util;

/**
 * Constants shared by the database collectors.
 */
public class Constants {

	/**
	 * Codes of the products whose collectors use the shared collector code. The code is also the
	 * product code of the collector's loggers.
	 */
	public enum ProductCode {
		/**
		 * Sole constant; renaming it changes name() and what valueOf() accepts.
		 */
		OR
	}
}
