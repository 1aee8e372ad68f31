/*
 * Looks up the predefined simple filter for a technology and turns it into a predicate that
 * compares the FILTER column with the stored value, chained with AND.
 */
package com.sydalia.pw.common;

import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SimpleFilterHolder
{
    private static final String PRED_FILTER = "FILTER";

    /*
     * The SQL statement used to get the predefined simple DB filter
     */
    private static final String SQL_STATEMENT = "SELECT PWSF_OPERATOR,\tPWSF_VALUE FROM PS_PWSF_SIMPLE_FILTER WHERE PWSF_TECHNOLOGY = ?";

    public static Predicate getFilterPredicate(String technology, Connection conn)
        throws SQLException, PssInternalException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            pstmt = conn.prepareStatement(SQL_STATEMENT);
            pstmt.setString(1, technology);
            rs = pstmt.executeQuery();

            // Only the first matching row is used; with no row the method returns null.
            if(rs.next())
            {
                String operatorF = rs.getString(1);
                String value = rs.getString(2);

                // A row missing either the operator or the value yields null rather than a partial
                // predicate.
                if(null != operatorF && null != value)
                {
                    //prepare first argument
                    FirstArgument fArg = new FirstArgument();
                    fArg.setColumn(PRED_FILTER);

                    //prepare second argument
                    SecondArgument sArg = new SecondArgument();
                    sArg.setValue(value);

                    pstmt.close();
                    rs.close();
                    // The operator read from the table is checked by the Predicate constructor,
                    // which throws PssInternalException if it is unknown.
                    return new Predicate(fArg, operatorF,sArg, "AND");
                }
                else
                {
                    pstmt.close();
                    rs.close();
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Runs on every exit path, including exceptions from the query or from the Predicate
            // constructor.
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }
}
