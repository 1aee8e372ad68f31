/*
 * Gathers shared string constants in one class. They include short hyphenated names such as
 * report-id and schedule-parameters, and directory paths relative to the working directory. A
 * further path lacks the leading dot, and the remaining members are a file name string and the
 * value ALL.
 */
package com.sydalia.fs.util.fsExportImport;

public class ExpImpTag {
    /**
     * These static final strings are compile-time constants inlined into the classes that use
     * them, so changing a value requires recompiling those classes too.
     */
    public static final String REPORT_HEADER = "report";
    public static final String REPORT_ID = "report-id";
    public static final String REPORT_NAME = "report-name";
    public static final String SHORT_NAME = "short-name";
    public static final String GENERATOR_NAME = "generator-name";
    public static final String REPEAT_TYPE = "repeat-type";
    public static final String ORIGINAL  = "original";
    public static final String ORIGINAL_ID  = "original-id";
    public static final String DEFAULT_TIME  = "default-time";
    public static final String TEMPLATE  = "template";
    public static final String APPTIER  = "apptier";
    public static final String TECHNOLOGY  = "technology";
    public static final String SCHEDULING = "scheduling";
    public static final String SCHEDULING_PARAMS = "schedule-parameters";
    public static final String SCHED_IS_EMPTY = "sched-is-empty";
    public static final String SCHED_RUNNING_STATE = "sched-running-state";
    public static final String SCHED_FILE_EXISTS = "sched-file-exists";
    public static final String SCHED_NEXT_EXEC_TIME = "sched-next-exec-time";
    public static final String SCHED_ALERT = "sched-alert";
    public static final String REPORT_PARAMETERS = "report-parameters";
    public static final String REPORT_PARAMETER = "report-parameter";
    public static final String FSPV_FSRA = "fspv-fsra";
    public static final String PARAMETER_GROUPID = "pramameter-groupId";
    public static final String VALUE = "value";
    public static final String PROMPT_TEXT = "prompt-text";
    public static final String CATEGORIES_DETAILS = "categories-details";
    public static final String CATEGORY_DETAIL = "category-details";
    public static final String FSCAID = "fscaId";
    public static final String PARAMETERS_GROUPS = "parameters-groups";
    public static final String PARAMETER_GROUP = "parameter-group";
    public static final String GROUP = "group";
    /**
     * Every directory constant ends with a slash, so a file name can be appended to it directly to
     * form a path.
     */
    public static final String REPORT_DEF_STORAGE = "./products/foresight/etc/reports/udr/storage/";
    public static final String REPORT_XLS_STORAGE = "./distribution/foresight/xls/";
    public static final String FS_ZIP_LOCATION = "./products/foresight/reports/";
    public static final String FS_DISTRIBUTION = "./distribution/";
    /**
     * Unlike the ./ paths above, this begins with a bare slash, so it is absolute unless a base
     * directory is put in front of it.
     */
    public static final String FS_ZIP_LOCATION_TO_FULL_PATH = "/products/foresight/reports/";
    /**
     * Has neither ./ nor a leading slash, so it resolves against whatever base it is joined to.
     */
    public static final String REPORT_REPORTS_STORAGE = "foresight/reports/";
    public static final String REPORT_FILE_NAME = "reportId";
    /**
     * A plain value rather than a name or path, compared or stored as the literal ALL.
     */
    public static final String CROSS_ENV_APPTIER = "ALL";
}
