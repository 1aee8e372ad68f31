/*
 * Loads the statements stored for the connection manager's current instance as StatementInfo
 * objects, reading at most four rows of the get-statement-id query in the order the result set
 * returns them.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Getters;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

public class PwStatementsGetter
{
    private static final String GET_STATEMENT_ID = "get-statement-id";
    private ExplainConnectionManager m_connectionMnager;

    public PwStatementsGetter(final ExplainConnectionManager connectionMnager)
    {
        m_connectionMnager = connectionMnager;
    }

    /**
     * Binds whatever instance id is set on the connection manager at call time, so a change to
     * that id by other code changes which statements come back; an empty list is returned when the
     * query yields no rows.
     */
    public LinkedList getStatementsIds(final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("get statements id ...");
        }

        final String resourceName = "getStatementsId";
        final LinkedList statementList = new LinkedList();
        try
        {
            final PreparedStatement getterInfo = m_connectionMnager.getPwPreparedStatement(GET_STATEMENT_ID);
            getterInfo.setLong(1, m_connectionMnager.getInstanceId());

            final ResultSet statementsData = getterInfo.executeQuery();

            int statementCount =  0;
            // next() is tested before the count, so after four items are stored the cursor still
            // advances once more before the loop stops; the list never holds more than four
            // entries.
            while (statementsData.next() && statementCount <4)
            {
                statementCount++;
                // Columns 1 to 4 map to instance id, statement id, user name and text, in the
                // constructor's parameter order.
                final StatementInfo item = new StatementInfo(statementsData.getInt(1), statementsData.getInt(2), statementsData.getString(3),
                    statementsData.getString(4));
                statementList.addLast(item);
            }
        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to get statement information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to get statement information!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }

        return statementList;

    }
}
