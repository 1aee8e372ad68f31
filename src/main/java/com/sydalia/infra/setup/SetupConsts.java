/*
 * Holds the in_setup.xml file name constant for setup code.
 */
package com.sydalia.infra.setup;

public class SetupConsts {

	public static final String QUERIES_FILE = "in_setup.xml";

}
