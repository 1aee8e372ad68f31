/*
 * Interprets an index recommendation held in inherited attribute strings: the first holds the
 * qualified index name, the third the table, the fourth keyword flags and the fifth the column
 * list. The getters split quoted "owner"."name" pairs and classify the index by searching the
 * flags for BITMAP, UNIQUE, FUNCTION-BASED, LOCAL and GLOBAL. They also clean up the column list,
 * and get_commandScript combines these results into a create index statement. Function-based
 * indexes report evaluation as disabled and get no built script.
 */
package com.sydalia.oracle.tuner.advisor;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

public class IndexAction extends AdvisorAction {

    /**
     * A function-based index always reports "false" here, whatever the stored evaluation flag
     * says.
     */
    public String get_evaluationEnabled() {
        if (isFunctionBasedIndex()){
            return "false";
        }
        return m_evaluationEnabled;
    }

    /**
     * Command ids other than create and drop fall back to the stored command text.
     */
    public String get_commandForDisplay() {
        if (m_commandId == AdvisorConstants.CREATE_INDEX_COMMAND_ID) {
            return "Index Creation";
        }
        else if (m_commandId == AdvisorConstants.DROP_INDEX_COMMAND_ID) {
            return "DELETE";
        }
        else {
            return m_command;
        }
    }

    /**
     * Unlike get_commandForDisplay, any other command id yields an empty string here.
     */
    public String get_simulateCommand() {
        if (m_commandId == AdvisorConstants.CREATE_INDEX_COMMAND_ID) {
            return "CREATE";
        }
        else if (m_commandId == AdvisorConstants.DROP_INDEX_COMMAND_ID) {
            return "Index Deletion";
        }
        else {
            return "";
        }
    }

    public String get_editIcon() {
        if (m_commandId == AdvisorConstants.CREATE_INDEX_COMMAND_ID) {
            return "216";
        }
        else if (m_commandId == AdvisorConstants.DROP_INDEX_COMMAND_ID) {
            return "216";
        }
        else {
            return "0";
        }
    }

    /**
     * Owner is the part of the first attribute before its first dot, so a value with no dot, or
     * one starting with a dot, gives an empty owner.
     */
    public String get_owner() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_owner()");
        String owner = "";

        if (m_attr1 != null) {
            int dotPos = m_attr1.indexOf('.');
            if (dotPos >= 0) {
                owner = m_attr1.substring(0, dotPos);
            }
            // Double quotes become spaces that are then trimmed, so "SCOTT"."EMP_IX" gives SCOTT.
            // A quote in the middle of a name would remain as an inner space.
            if (owner.length() > 0) {
                owner = owner.replace('\"', ' ');
                owner = owner.trim();
            }
        }
        return owner;
    }

    /**
     * The table comes from the third attribute, not the first. Text after the first dot is used,
     * or the whole value when there is no dot or the dot is at position 0; for example,
     * "SCOTT"."EMP" gives EMP.
     */
    public String get_table() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_table()");
        String table = "";

        if (m_attr3 != null) {
            int dotPos = m_attr3.indexOf('.');
            if (dotPos > 0) {
                table = m_attr3.substring(dotPos + 1, m_attr3.length());
            }
            else {
                table = m_attr3;
            }
            if (table.length() > 0) {
                table = table.replace('\"', ' ');
                table = table.trim();
            }
        }
        return table;
    }

    /**
     * Splits the first attribute the same way get_table splits the third, which yields the index
     * name: "SCOTT"."EMP_IX" gives EMP_IX, and a bare EMP_IX is kept whole.
     */
    public String get_object() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_object()");
        String objectName = "";

        if (m_attr1 != null) {
            int dotPos = m_attr1.indexOf('.');
            if (dotPos > 0) {
                objectName = m_attr1.substring(dotPos + 1, m_attr1.length());
            }
            else {
                objectName = m_attr1;
            }
            if (objectName.length() > 0) {
                objectName = objectName.replace('\"', ' ');
                objectName = objectName.trim();
            }
        }
        return objectName;
    }

    /**
     * BITMAP is tested before UNIQUE, so flags that contain both give "Bitmap". These are plain
     * substring tests, so any longer word containing a keyword also matches.
     */
    public String get_indexType() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_indexType()");
        String indexType = "";

        if (m_attr4.indexOf("BITMAP") >= 0) {
            indexType = "Bitmap";
        }
        else if (m_attr4.indexOf("UNIQUE") >= 0) {
            indexType = "Unique";
        }
        else {
            indexType = "Normal";
        }
        return indexType;
    }

    /**
     * Differs from get_indexType by testing FUNCTION-BASED instead of UNIQUE, so a unique index
     * shows as "Normal" here.
     */
    public String get_indexType4Display() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_indexType()");
        String indexType = "";

        if (m_attr4.indexOf("BITMAP") >= 0) {
            indexType = "Bitmap";
        }
        else if (m_attr4.indexOf("FUNCTION-BASED") >= 0) {
            indexType = "Function Based";
        }
        else {
            indexType = "Normal";
        }
        return indexType;
    }

    /**
     * LOCAL takes precedence over GLOBAL when both appear, and "NONE" is returned when neither
     * appears.
     */
    public String get_partitionType() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_partitionType()");
        String partitionType = "NONE";

        if (m_attr4.indexOf("LOCAL") >= 0) {
            partitionType = "Y";
        }
        else if (m_attr4.indexOf("GLOBAL") >= 0) {
            partitionType = "N";
        }
        return partitionType;
    }

    /**
     * Uses the same tests as get_partitionType, but returns "N/A" when neither keyword appears.
     */
    public String get_partitionTypeForDisplay() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_partitionTypeForDisplay()");
        String partitionType = "N/A";

        if (m_attr4.indexOf("LOCAL") >= 0) {
            partitionType = "Y";
        }
        else if (m_attr4.indexOf("GLOBAL") >= 0) {
            partitionType = "N";
        }
        return partitionType;
    }

    /**
     * A parenthesised list loses its parentheses, and each comma-separated entry is unquoted and
     * trimmed, so ("ENAME", "JOB") becomes ENAME,JOB.
     */
    public String get_indexColumnsForDisplay() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_indexColumnsForDisplay()");
        String columns = "";
        StringBuffer resColumns = new StringBuffer();
        if ((m_attr5.charAt(0) == '(') && (m_attr5.charAt(m_attr5.length() - 1) == ')')) {
            columns = m_attr5.substring(1, m_attr5.length() - 1);
        }
        else {
            resColumns.append(m_attr5);
        }
        // When the value had no enclosing parentheses, columns is still empty and splits into a
        // single empty entry. That entry adds nothing, so the value is returned exactly as it was
        // copied above.
        String [] columnsList = columns.split(",");

        if (columnsList.length > 0) {
            for (int i = 0; i < columnsList.length; i++) {
                columnsList[i] = columnsList[i].replace('\"', ' ');
                columnsList[i] = columnsList[i].trim();
                resColumns.append(columnsList[i]);
                if (i < columnsList.length - 1) {
                    resColumns.append(",");
                }
            }
        }
        return resColumns.toString();
    }

    public String get_indexColumns() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_indexColumns()");
        // Commas become spaces, so ENAME,JOB becomes ENAME JOB.
        return get_indexColumnsForDisplay().replace(',', ' ');
    }

    /**
     * A stored script takes precedence over everything, including the function-based check.
     * Otherwise, a bitmap index EMP_IX on SCOTT.EMP with columns ENAME,JOB gives create bitmap
     * index EMP_IX on SCOTT.EMP(ENAME,JOB). The owner part is taken from the index-name attribute,
     * not the table attribute.
     */
    public String get_commandScript() {
        if ((m_commandScript != null) && (m_commandScript.length() > 0)) {
            return m_commandScript;
        }
        if (isFunctionBasedIndex()){
            return "Not available";
        }
        //calculate command script.
        StringBuffer createIndexDDL = new StringBuffer();
        createIndexDDL.append("create ");
        // Only the bitmap kind adds a keyword; indexes classed as Unique or Normal both produce
        // plain create index.
        if (get_indexType().compareToIgnoreCase("Bitmap") == 0) {
            createIndexDDL.append("bitmap ");
        }
        createIndexDDL.append("index ");
        createIndexDDL.append(this.get_object());
        createIndexDDL.append(" on ");
        createIndexDDL.append(get_owner());
        createIndexDDL.append(".");
        createIndexDDL.append(get_table());
        createIndexDDL.append("(");
        createIndexDDL.append(get_indexColumnsForDisplay());
        createIndexDDL.append(")");
        return createIndexDDL.toString();
    }

    /**
     * Shared by get_evaluationEnabled and get_commandScript, and uses the same substring test on
     * the fourth attribute as get_indexType4Display.
     */
    private boolean isFunctionBasedIndex(){
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " isFunctionBasedIndex()");
        return m_attr4.indexOf("FUNCTION-BASED") >= 0;
    } 

    /**
     * Returns "Y" whenever UNIQUE appears anywhere in the flags, including alongside BITMAP, where
     * get_indexType reports "Bitmap" instead.
     */
    public String get_indexUnique() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_indexUnique()");
        if (m_attr4.indexOf("UNIQUE") >= 0) {
            return "Y";
        }
        else {
            return "N";
        }
    }

    public IndexAction() {
        super();
    }
}
