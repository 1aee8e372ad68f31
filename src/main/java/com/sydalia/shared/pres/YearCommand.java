package com.sydalia.shared.pres;

import com.sydalia.shared.pw.DBType;

/**
 * Builds the SQL text that extracts the year of an expression, one form per supported database;
 * the expression is spliced in verbatim.
 */
public class YearCommand {

    private String firstExp;

    public YearCommand(String inputFirstExp) {
        this.firstExp = inputFirstExp;
    }

    /**
     * Returns the dbms specific expression that extracts the year from the expression.
     * 
     * @param dbms
     *            type of database
     * @param version
     *            version of the database (may be null)
     * @return external function with variable inserted expressions.
     * @throws PresException
     *             dbms not supported
     */
    public String getDbmsSpecificFunction(String dbms, String version)
            throws PresException {
        // The dbms comparison ignores case, and version is never read, so every version of a
        // database gets the same text.
        if (dbms.equalsIgnoreCase(DBType.ORACLE) || dbms.equalsIgnoreCase(DBType.UDB)) {
            return "CAST(TO_CHAR (" + firstExp + ", 'YYYY') AS NUMBER(4))";
        } else if (dbms.equalsIgnoreCase(DBType.MSSQL)) {
            return "YEAR(" + firstExp + ")";
        } else if (dbms.equalsIgnoreCase(DBType.ASA) || dbms.equalsIgnoreCase(DBType.HSQL)) {
        	return "DATEPART(yy," + firstExp + ")";
        } else {
            // Unknown dbms names fail here rather than returning generic SQL.
            throw new PresException(Configuration.logger.getMSGTranslation(
                    "2050142", null, new Object[] { dbms }));
        }
    }
}
