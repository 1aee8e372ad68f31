/*
 * Maps operator tokens to SQL operator text, and binds values given as strings onto JDBC prepared
 * statements according to a type name. addVarToStatement chooses the JDBC setter from the type
 * name, and the sentinel strings NULL and EMPTY in the value ask for an SQL NULL or an empty
 * string instead of the literal text. getPwDbmsType reads the "type" attribute of the "pw" pool
 * from ConnectionManager once and caches it. The two timestamp helpers use that cached type to
 * bind either an Oracle DATE or a standard Timestamp.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.DATE;

/**
 * This class contains helper functions for DBMS actions.
 */
public class DBUtilities {

    /**
     * Sentinel value: when varValue equals this text, addVarToStatement binds SQL NULL instead of
     * the string itself.
     */
    public static final String   NULL = "NULL_VALUE";

    public static final String   LONG = "LONG";

    public static final String   XML = "XML";

    public static final String   BIGDECIMAL = "BIGDECIMAL";

    public static final String   DOUBLE = "DOUBLE";

    public static final String   STRING = "STRING";

    /**
     * Cached pool type, null until the first successful lookup. A failed lookup leaves it null, so
     * the next call tries again.
     */
    private static String        m_PwType = null;

    /**
     * Sentinel value: CLOB, VARCHAR/STRING/CHAR and NVARCHAR bind it as an empty string, while
     * numeric types pass it to their parser, which throws.
     */
    public static final String   EMPTY = "***EMPTY";

    
    /**
     * Returns the cached type or performs the lookup; every caller after the first gets the stored
     * value without touching ConnectionManager.
     */
    public static String getPwDbmsType(){
        if(m_PwType == null){
            try {
                ConnectionManager cm = ConnectionManager.getInstance();
                m_PwType = cm.getPoolAttribute("pw","type");
            } catch (Exception e) {
                // Any failure becomes an unchecked exception carrying only the original message;
                // the original exception is not attached as the cause.
                throw new RuntimeException("Failed to get PW DBMS type due to: "+e.getMessage());
            } 
        }
        
        return m_PwType;
    }
    
    /**
     * This method transform the Pssql string to proper SQL string
     * @param operator Pssql string
     * @return SQL string
     */
    public static String transformOperator(String operator) {

        String oper = EnhancedString.upper(operator);

        // A null result from upper-casing ends the mapping early with null.
        if (null == oper)
        {
            return null;
        }
        // Interning makes the == comparisons below match the interned literals; for example "gt"
        // becomes "GT" and maps to ">".
        oper = oper.intern();
        if (oper == "EQ")
        {
            return  "=";
        }
        else if (oper == "IN")
        {
            return  "IN";
        }
        else if (oper == "LIKE" || oper == "LK")
        {
            return  "LIKE";
        }
        else if (oper == "GT")
        {
            return  ">";
        }
        else if (oper == "GE")
        {
            return  ">=";
        }
        else if (oper == "LT")
        {
            return  "<";
        }
        else if (oper == "LE")
        {
            return  "<=";
        }
        else if (oper == "NE" || oper == "NEQ")
        {
            return  "<>";
        }
        else if (oper == "IS")
        {
            return  "IS";
        }
        else if (oper == "NOTLIKE" || oper == "NLK")
        {
            return  "NOT LIKE";
        }
        else if (oper == "BETWEEN")
        {
            return "BETWEEN";
        }
        else if (oper == "IS NOT")
        {
            return "IS NOT";
        }
        else if (oper == "NIN")
        {
            return  "NOT IN";
        }

        // Unrecognised tokens, for example "XX", return null, so callers must handle a missing
        // operator.
        return null;
    }


    /**
     * This method sets a variable to the prepared statement.
     * Since Oracle has in some types a problem, this method solve it.
     * @param pstmt the SQL prepared statement
     * @param varID the variable index
     * @param varValue the value to replace the variable
     * @param varType the JDBC Type
     * @throws SQLException
     */
    public static void addVarToStatement(PreparedStatement pstmt, int varID, String varValue,String varType)
   throws SQLException
    {
        // Passes a null dbType, so TIMESTAMP values are always bound through setTimestamp and
        // never as an Oracle DATE.
        addVarToStatement(null, pstmt, varID, varValue, varType);
    }

    
    /**
     * This method sets a variable to the prepared statement.
     * Since Oracle has in some types a problem, this method solve it.
     * @param dbType can be oracle, or null
     * @param pstmt the SQL prepared statement
     * @param varID the variable index
     * @param varValue the value to replace the variable
     * @param varType the JDBC Type
     * @throws SQLException
     */
    public static void addVarToStatement(String dbType, PreparedStatement pstmt, int varID, String varValue,
            String varType) throws SQLException {
        // With no type name, an empty string is bound and the value is ignored.
        if (null == varType)
        {
            pstmt.setString(varID,"");
            return;
        }
        // Type names are matched exactly and case-sensitively; for example "varchar" reaches the
        // unknown-type SQLException at the end.
        String varT = varType.intern();
        if (varT.equals("CLOB")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.VARCHAR);
            }
            else if (varValue.equals(EMPTY)){
                pstmt.setString(varID, "");
            }
            else{

                // The CLOB is created on the statement's own connection and written from position
                // 1; the writer is closed before binding so the content is complete.
                Clob myClob = pstmt.getConnection().createClob();
                Writer clobWriter = myClob.setCharacterStream(1L);

                try {
                    clobWriter.write(varValue);
                    clobWriter.close();
                    pstmt.setClob(varID, myClob);
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IOException while creating a clob: " + e);
                    // On a write failure the CLOB is not bound and the error reaches the caller.
                    throw new SQLException("IOException while creating a clob: " + e, e);
                }
            }
        } else if (varT.equals("VARCHAR") || (varT.equals(STRING)) || (varT.equals("CHAR"))) {
            // VARCHAR, the STRING constant and CHAR all share this binding.
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.VARCHAR);
            }
            else if (varValue.equals(EMPTY)){
                pstmt.setString(varID, "");
            }
            else{
                pstmt.setString(varID, varValue);
            }
        } else if (varT.equals("NVARCHAR")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.NVARCHAR);
            }
            else if (varValue.equals(EMPTY)) {
                pstmt.setString(varID, "");
            } else {
                pstmt.setString(varID, varValue);
            }
        } else if (varT.equals("INTEGER")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.INTEGER);
            }
            else{
                // Text that is not an integer throws an unchecked NumberFormatException, not an
                // SQLException.
                pstmt.setInt(varID, Integer.parseInt(varValue));
            }
        } else if (varT.equals("TIMESTAMP")) {
            if ((varValue == null) || (varValue.equals(NULL))) {
                // For Oracle, a NULL timestamp is typed DATE to match the DATE binding used for
                // values that are present.
                if (dbType != null && dbType.equals("oracle")) {
                    pstmt.setNull(varID, Types.DATE);
                } else {
                	pstmt.setNull(varID, Types.TIMESTAMP);
                }
            } else {
                // Timestamp.valueOf accepts only the JDBC escape format; any other text throws
                // IllegalArgumentException.
                if (dbType != null && dbType.equals("oracle")) {
                    ((OraclePreparedStatement) pstmt).setDATE(varID, new DATE(Timestamp.valueOf(varValue)));
                } else {
                    pstmt.setTimestamp(varID, Timestamp.valueOf(varValue));
                }
            }
        } else if (varT.equals(LONG)) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.BIGINT);
            }
            else{
                pstmt.setLong(varID, Long.parseLong(varValue));
            }
        } else if (varT.equals(XML)) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.SQLXML);
            }
            else{
                // XML values are bound as SQLXML created on the statement's connection.
                SQLXML xmlValue = pstmt.getConnection().createSQLXML();
                xmlValue.setString(varValue);
                pstmt.setSQLXML(varID, xmlValue);
            }
        } 
        else if (varT.equals("FLOAT") || (varT.equals(DOUBLE)) || varT.equals("DECIMAL")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.DOUBLE);
            }
            else{			
                // FLOAT, DOUBLE and DECIMAL are all bound as double, so "0.1" is sent as the
                // nearest binary double rather than an exact decimal.
                pstmt.setDouble(varID, Double.parseDouble(varValue));
            }
        } else if ((varT.equals(BIGDECIMAL)) || (varT.equals("NUMBER"))) {
            if ((varValue == null) || (varValue.equals(NULL))){
                // A NULL BIGDECIMAL or NUMBER is typed BIGINT, while a value that is present is
                // bound as a BigDecimal.
                pstmt.setNull(varID, Types.BIGINT);
            }
            else{
                pstmt.setBigDecimal(varID, new BigDecimal(varValue));
            }
        } else if (varT.equals("BOOLEAN")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.VARCHAR);
            }
            else{
                // BOOLEAN values are bound as the given text with no conversion.
                pstmt.setString(varID, varValue);
            }
        }
        else if (varT.equals("VARBINARY")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.VARBINARY);
            }
            else{
                // The hex text becomes raw bytes, and the stream length passed is the byte count.
                byte[] bytes = VarbinaryUtil.convertHexStringToByteArray(varValue);
                pstmt.setBinaryStream(varID, new ByteArrayInputStream(bytes), bytes.length);
            }
        }
        else if (varT.equals("LONG VARCHAR")) {
        	
            if ((varValue == null) || (varValue.equals(NULL))){
                pstmt.setNull(varID, Types.LONGVARCHAR);
            }
            else{
                // The length passed is the string's character count.
                pstmt.setCharacterStream(varID, new StringReader(varValue), varValue.length());
            }
        }
        else if (varT.equals("NULL")) {
            // The type name "NULL" binds an empty string whatever the value is; it differs from
            // the NULL sentinel value "NULL_VALUE".
            pstmt.setString(varID,"");
        }
        else if (varT.equals("UNIQUE INTEGER")) {
            if ((varValue == null) || (varValue.equals(NULL))){
                // Type names that match no branch above reach the SQLException below, whose
                // message includes the type, index and value.
                pstmt.setNull(varID, Types.VARCHAR); // a NULL unique integer is bound as VARCHAR NULL
            }
            else{
                // A unique integer that is present is bound as a long, so values beyond int range
                // are accepted.
                pstmt.setLong(varID, Long.parseLong(varValue));
            }
        }
        else { throw new SQLException("ERROR type " + varType + " for varId " + varID + " and varValue " + varValue + " is unknown"); }
    }
    
    /**
     * A null value is always bound as a TIMESTAMP-typed NULL, whatever the DBMS; other values
     * follow the pool type from getPwDbmsType.
     */
    public static void setPwNullableTimestamp(PreparedStatement pStmt,int pos,java.sql.Timestamp val) throws SQLException{
        if(val == null){        	
        	pStmt.setNull(pos, Types.TIMESTAMP);
        	return;
        } else {
            if(getPwDbmsType().equals("oracle")){
                ((OraclePreparedStatement) pStmt).setDATE(pos, new DATE(val));
            } else {
                pStmt.setTimestamp(pos, val);
            }
        }
    }
    /**
     * Unlike the nullable variant there is no null branch, so the caller must supply a value; the
     * binding again depends on the cached pool type.
     */
    public static void setPwNotNullableTimestamp(PreparedStatement pStmt,int pos,java.sql.Timestamp val) throws SQLException{
        if(getPwDbmsType().equals("oracle")){
            ((OraclePreparedStatement) pStmt).setDATE(pos, new DATE(val));
        } else {
            pStmt.setTimestamp(pos, val);
        }
        
    }

}
