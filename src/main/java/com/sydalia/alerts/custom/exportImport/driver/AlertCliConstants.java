/*
 * Holds the option names that the alert clear, export and import drivers register as valid and
 * then read back from their command-line arguments.
 */
package com.sydalia.alerts.custom.exportImport.driver;

public class AlertCliConstants {

    public static final String ARGUMENT_INCLUDE_INSTANCE_DATA = "include-instance-data";
    public static final String ARGUMENT_CLEAR = "clear";
    public static final String ARGUMENT_OUTPUT_FILE = "output-file";
    public static final String ARGUMENT_INPUT_FILE = "input-file";
    public static final String ARGUMENT_INSTANCE_CHECK = "instance-id-check";
    public static final String ARGUMENT_CLEAN_INSTANCE_DATA= "clear-only-instance-data";
    public static final String ARGUMENT_MAPPING_FILE = "id-mapping-file";
}
