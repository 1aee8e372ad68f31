/*
 * Names the predefined query file passed to license queries.
 */
package com.sydalia.infra.license.core;

public class LicensesConstants 
{
    // constants
    public static final String PREDEFINED_QUERIES_FILE             = "in_license.xml";
}
