/*
 * Checked exception an analyzer throws when analysis fails; it adds no fields.
 */
package com.sydalia.oracle.tuner.recommend;

public class StatementAnalyzeException extends Exception {

	private static final long serialVersionUID = 3124745169647252704L;
}
