package com.sydalia.oracle.tuner.parser;

/**
 * This Class contain all the important flags which controlls and affect the application.
 * Use this class to check different phases and stages in the code and make sure all works
 * well and show only the information you need.
 */
public class Debug {
    // General Flags & Variables
    /**
     * if set to true will print the parsed original text.
     */
    public static final boolean PRINT_ORIGINAL_TEXT = false;
    /**
     * if set to true will print the changed original text with hints (test Phase).
     */
    public static final boolean PRINT_HINT_TEXT = false;
    /**
     * if set to true will print the tokens while running the known parsing phase.
     */
    public static final boolean PRINT_TOKENS = false;
    /**
     * if set to true will print the hint parsing information & exceptions
     */
    public static final boolean PRINT_HINTS_ERRORS = false;
    /**
     * if set to true will print the parsees result of the statement in
     * Parser Manager (use to see if the statement was parsed now anywhere)
     */
    public static final boolean PRINTPARSER_MANAGER_RESULT = false;
    /**
     * if set to true will print the parser tree parsing result of the statement
     * in Parser Manager (parser possible errors)
     */
    public static final boolean PRINT_PARSER_PARSED_RESULT = false;
    /**
     * if set to true will print expand process result.
     */
    public static final boolean PRINT_EXPAND = false;
    /**
     * if set to true will print the format parser parsing result at all useful phases.
     */
    public static final boolean PRINT_FORMAT_LIST = false;
    /** if set to true will print the logic result at the end of the logic Phase */
    public static boolean printLogicResult = false;
    /**
     * if set to true will print application parse Results
     */
    public static final boolean PRINT_APPLICATION_PHASE = false;
    /**
     * if set to true will print the data that needed to be inserted to Hint Tab
     */
    public static final boolean PRINT_HINT_TAB = false;
    /**
     * if set to true will print the data that needed to be inserted to Insert Tab
     */
    public static final boolean PRINT_INSERT_TAB = false;
    /**
     * if set to true will print the data that needed to be inserted to Predicate Tab
     */
    public static final boolean PRINT_PRED_TAB = false;
    /**
     * if set to true will print the data that needed to be inserted to Refer Tab
     */
    public static final boolean PRINT_REF_TAB = false;
    /**
     * if set to true will print the data that needed to be inserted to Synonym Tab
     */
    public static final boolean PRINT_SYNONYM_TAB = false;
    /**
     * if set to true will print a mapping between view and his nested views to insert data to view limits
     */
    public static final boolean PRINT_VIEW_LIMITS = false;
    /**
     * if set to true will print bind variables map information
     */
    public static final boolean PRINT_BIND_VARIABLESS = false;
    
    // Test related
    public static final boolean USE_TEST_BATCH_COLLECT_STATEMENTS = false;
    
    /**
     * Flag configuration section
     */
    public static final boolean USE_NEW_PARSER_TABLES = false;
    /**
     * Compile-time constants, so code guarded by them is left out of the build while they are
     * false.
     */
    public static final boolean PRINT_EXPLAIN_CLEAN_INFO = false;
    public static final boolean PRINT_EXPLAIN_INFO = false;

    /**
     * 	Flag to control write to the log creation scripts.
     */
    public static final boolean WRITE_CREATE_SCRIPT_TO_LOG = false;
	
    /** if set to true will print formating errors when formating an object */
	public static final boolean PRINT_FORMATING_ERRORS = false;
	/** if set to true will print errors while tracing information from PW */
	public static final boolean PRINT_TRACE_ERRORS = false;
	/** the file from which the parser statements will be taken from */
	public static final String SOURCE_FILE_NAME = "C:\\A_Parser\\tools\\Examples\\parser_statements6.txt";
	/** the parser configuration file */
	public static final String CONFIG_FILE_NAME = "products\\oracle\\bin\\test_configuration.xml";
}
