package com.sydalia.shared.pres;

import com.sydalia.shared.pw.DBType;

/**
 * Builds the SQL text that left pads a value with zeros; both value and length are spliced in
 * verbatim.
 */
public class ZeroLpadCommand {

    private String value;
    private String length;

    public ZeroLpadCommand(String inputFirstExp, String inputSecondExp) {
        this.value = inputFirstExp;
        this.length = inputSecondExp;
    }

    /**
     * Returns the dbms specific expression that left pads the value with zeros
     * up to the given length.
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
        if (dbms.equalsIgnoreCase(DBType.ORACLE) || dbms.equalsIgnoreCase(DBType.UDB)) {
            return "LPAD(TO_CHAR(" + value + "), " + length + ", '0')";
        } else if (dbms.equalsIgnoreCase(DBType.MSSQL) 
        		|| dbms.equalsIgnoreCase(DBType.ASA)
        		|| dbms.equalsIgnoreCase(DBType.HSQL)) {
        	//adding 10^12 yields leading zeros, then the rightmost digits are taken
            return "RIGHT(CONVERT(VARCHAR,(" + value + "+1000000000000)), " + length + ")";
        } else {
            // Unknown dbms names fail here rather than returning generic SQL.
            throw new PresException(Configuration.logger.getMSGTranslation(
                    "2050142", null, new Object[] { dbms }));
        }
    }
}
