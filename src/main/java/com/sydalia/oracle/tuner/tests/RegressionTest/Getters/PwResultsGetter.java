/*
 * Reads stored results for one statement through named pw prepared statements, turns each row into
 * a ComparedItem and puts it into a caller-supplied Hashtable under its string key, and also
 * clears a statement's stored plan data. Each method fetches its prepared statement from the
 * connection manager by name, binds the statement id, wraps any ExplainException or SQLException
 * in a new ExplainException, and calls closeStatement in a finally block. Table and column reads
 * run a plain query and then an expanded one, choosing a different key class for each.
 * cleanPlanData runs four update steps in a fixed order and commits only if all of them succeed.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Getters;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedItem;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKey;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyColumn;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyExpandedColumn;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyExpandedTable;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public final class PwResultsGetter
{

    /**
     * Names under which getPwPreparedStatement looks up the SQL; the statement text itself is not
     * held in this class.
     */
    private static final String CLEAN_PLAN_OBJECTS_STATEMENT = "clean-plan-objects";
    private static final String CLEAN_PLAN_STEPS_STATEMENT = "clean-plan-steps";
    private static final String CLEAN_PLAN_TABLE_STATEMENT = "clean-plan-table";
    private static final String UPDATE_STATEMENT_INFO_STATEMENT = "update-statement-info";
    private static final String GET_COLUMN_DATA = "get-column-data";
    private static final String GET_TABLE_DATA = "get-table-data";
    private static final String GET_EXPANDED_COLUMN_DATA = "get-expanded-column-data";
    private static final String GET_EXPANDED_TABLE_DATA = "get-expanded-table-data";
    /**
     * Supplies every prepared statement, the closeStatement cleanup and the commit used by
     * cleanPlanData.
     */
    private final ExplainConnectionManager m_connectionMnager;

    public PwResultsGetter(final ExplainConnectionManager connectionMnager)
    {
        m_connectionMnager = connectionMnager;
    }

    /**
     * Binds both parameters of the table query, as getTablesData does. The items are
     * keyed like those in getTablesData.
     */
    public void getAllData(final long statementId, final Hashtable oldParserItems, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("get tables data...");
        }

        final String resourceName = "getAllData";
        try
        {
            // Only the plain table query runs here, unlike getTablesData; each row gets a
            // ComparedKeyTable key from column 1 with columns 2 to 4 as values, the same item
            // createTableComparedItem builds when isExpand is false.
            final PreparedStatement getterInfo = m_connectionMnager.getPwPreparedStatement(GET_TABLE_DATA);
            getterInfo.setLong(1, statementId);
            getterInfo.setLong(2, statementId);

            final ResultSet tablesData = getterInfo.executeQuery();

            while (tablesData.next())
            {
                final ComparedItem item = new ComparedItem();
                final ComparedKey key1 = new ComparedKeyTable();
                key1.setKey(tablesData.getInt(1));
                item.setKey(key1);
                item.addValue(tablesData.getString(2));
                item.addValue(tablesData.getString(3));
                item.addValue(tablesData.getString(4));
                // Hashtable.put replaces an earlier item with an equal string key, so the later
                // row wins.
                oldParserItems.put(item.getSKey(), item);
            }
        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to get table information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to get table information!!!", sqle);
        }
        finally
        {
            // Runs on success and failure alike, after any wrapped exception has been created.
            m_connectionMnager.closeStatement(resourceName);
        }

    }


    /**
     * Fills origParserItems from the plain table query first and the expanded table query second;
     * a put with a string key that is already present replaces the earlier item, so an expanded
     * row overwrites a plain row with the same key.
     */
    public void getTablesData(final long statementId, final Hashtable origParserItems, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("get tables data...");
        }

        final String resourceName = "getTablesData";
        try
        {
            PreparedStatement getterInfo = m_connectionMnager.getPwPreparedStatement(GET_TABLE_DATA);
            getterInfo.setLong(1, statementId);
            getterInfo.setLong(2, statementId);

            ResultSet tablesData = getterInfo.executeQuery();

            while (tablesData.next())
            {
                final ComparedItem item = createTableComparedItem(tablesData, false);
                origParserItems.put(item.getSKey(), item);
            }

            // Reuses the same locals for the second query; both prepared statements are fetched
            // inside this one try, and the single closeStatement in finally is the only cleanup
            // call.
            getterInfo = m_connectionMnager.getPwPreparedStatement(GET_EXPANDED_TABLE_DATA);
            getterInfo.setLong(1, statementId);
            getterInfo.setLong(2, statementId);

            tablesData = getterInfo.executeQuery();

            while (tablesData.next())
            {
                final ComparedItem item = createTableComparedItem(tablesData, true);
                origParserItems.put(item.getSKey(), item);
            }
        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to get table information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to get table information!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }

    }


    /**
     * Column 1, read as an int, becomes the key, and columns 2, 3 and 4 become the values in that
     * order; isExpand only selects ComparedKeyExpandedTable instead of ComparedKeyTable.
     */
    private static ComparedItem createTableComparedItem(final ResultSet tablesData, final boolean isExpand) throws SQLException
    {
        final ComparedItem item = new ComparedItem();
        final ComparedKey key1;
        if (!isExpand)
        {
            key1 = new ComparedKeyTable();
        }
        else
        {
            key1 = new ComparedKeyExpandedTable();
        }
        key1.setKey(tablesData.getInt(1));
        item.setKey(key1);
        item.addValue(tablesData.getString(2));
        item.addValue(tablesData.getString(3));
        item.addValue(tablesData.getString(4));
        return item;
    }


    /**
     * Same two-pass pattern as getTablesData, but each query binds only one parameter and rows go
     * through createColumnComparedItem.
     */
    public void getColumnsData(final long statementId, final Hashtable origParserItems, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("get columns data...");
        }

        final String resourceName = "getColumnData";
        try
        {
            PreparedStatement getterInfo = m_connectionMnager.getPwPreparedStatement(GET_COLUMN_DATA);
            getterInfo.setLong(1, statementId);

            ResultSet columnsData = getterInfo.executeQuery();

            while (columnsData.next())
            {
                final ComparedItem item = createColumnComparedItem(columnsData, false);
                origParserItems.put(item.getSKey(), item);
            }


            getterInfo = m_connectionMnager.getPwPreparedStatement(GET_EXPANDED_COLUMN_DATA);
            getterInfo.setLong(1, statementId);

            columnsData = getterInfo.executeQuery();

            while (columnsData.next())
            {
                final ComparedItem item = createColumnComparedItem(columnsData, true);
                origParserItems.put(item.getSKey(), item);
            }
        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to get column information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to get column information!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }

    }


    /**
     * Maps one column row to an item keyed by column 3; the thirteen values are added in a fixed
     * sequence that does not follow column order, so changing either the query's column positions
     * or this sequence changes what each value position holds.
     */
    private static ComparedItem createColumnComparedItem(final ResultSet columnsData, final boolean isExpand) throws SQLException
    {
        final ComparedItem item = new ComparedItem();
        final ComparedKey key1;

        if (isExpand)
        {
            key1 = new ComparedKeyExpandedColumn();
        }
        else
        {
            key1 = new ComparedKeyColumn();
        }

        key1.setKey(columnsData.getInt(3));
        item.setKey(key1);
        item.addValue(columnsData.getString(2));
        item.addValue(columnsData.getString(13));

        // compareTo returning 0 means an exact, case-sensitive match, so only "Y" stores column 7;
        // any other text, such as "y" or "N", stores the literal "false".
        if (columnsData.getString(15).compareTo("Y") == 0)
        {
            item.addValue(columnsData.getString(7));
        }
        else
        {
            item.addValue("false");
        }

        item.addValue(columnsData.getString(4));
        // A constant 0 fills the fifth value position; another fills the eleventh, and neither is
        // read from the row.
        item.addValue(0);
        item.addValue(columnsData.getString(10));
        item.addValue(columnsData.getString(11));
        item.addValue(columnsData.getString(12));
        item.addValue(columnsData.getString(16));
        item.addValue(columnsData.getString(14));
        item.addValue(0);
        item.addValue(columnsData.getString(8));
        // getInt returns 0 for an SQL NULL, so the last value is 0 both for a stored zero and for
        // a missing one.
        item.addValue(columnsData.getInt(9));

        return item;
    }


    /**
     * executeUpdate returns a row count of zero or more for an update, so the negative-count check
     * below throws only if the driver reports a negative count.
     */
    private void cleanPlanObjects(final long statementId, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("cleaning plan objects...");
        }

        final String resourceName = "cleanPlanObjects";
        try
        {
            final PreparedStatement cleanPlanInfo = m_connectionMnager.getPwPreparedStatement(CLEAN_PLAN_OBJECTS_STATEMENT);

            cleanPlanInfo.setLong(1, statementId);
            final int result = cleanPlanInfo.executeUpdate();

            if (result < 0)
            {
                // This throw is caught by the ExplainException handler just below and rewrapped
                // with the same message.
                throw new ExplainException("unable to clean plan object information!!!");
            }

        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to clean plan object information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to clean plan object information!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }

    }


    /**
     * Same steps as cleanPlanObjects, using the clean-plan-steps statement.
     */
    private void cleanPlanSteps(final long statementId, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("cleaning plan steps...");
        }

        final String resourceName = "cleanPlanSteps";
        try
        {
            final PreparedStatement cleanPlanInfo = m_connectionMnager.getPwPreparedStatement(CLEAN_PLAN_STEPS_STATEMENT);

            cleanPlanInfo.setLong(1, statementId);
            final int result = cleanPlanInfo.executeUpdate();

            if (result < 0)
            {
                throw new ExplainException("unable to clean plan steps information!!!");
            }

        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to clean plan steps information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to clean plan steps information!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }
    }


    /**
     * Same steps as cleanPlanObjects, using the clean-plan-table statement.
     */
    private void cleanPlanTable(final long statementId, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("cleaning plan table...");
        }

        final String resourceName = "cleanPlanTable";
        try
        {
            final PreparedStatement cleanPlanInfo = m_connectionMnager.getPwPreparedStatement(CLEAN_PLAN_TABLE_STATEMENT);

            cleanPlanInfo.setLong(1, statementId);
            final int result = cleanPlanInfo.executeUpdate();

            if (result < 0)
            {
                throw new ExplainException("unable to clean plan table information!!!");
            }

        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to clean plan table information!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to clean plan table information!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }
    }


    /**
     * Same steps as cleanPlanObjects, using the update-statement-info statement.
     */
    private void updateStatementInfo(final long statementId, final boolean printRegressionTest) throws ExplainException
    {
        if(printRegressionTest){
            System.out.println("cleaning statement info plan information...");
        }

        final String resourceName = "updateStatementInfo";
        try
        {
            final PreparedStatement cleanPlanInfo = m_connectionMnager.getPwPreparedStatement(UPDATE_STATEMENT_INFO_STATEMENT);

            cleanPlanInfo.setLong(1, statementId);
            final int result = cleanPlanInfo.executeUpdate();

            if (result < 0)
            {
                throw new ExplainException("unable to clean plan information from statement info!!!");
            }

        }
        catch (ExplainException e)
        {
            throw new ExplainException("unable to clean plan information from statement info!!!", e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to clean plan information from statement info!!!", sqle);
        }
        finally
        {
            m_connectionMnager.closeStatement(resourceName);
        }
    }


    /**
     * Runs objects, steps, table and statement info in that order; the first step that throws
     * skips the remaining steps and the commit, and the exception is swallowed, so the caller gets
     * no signal of the failure.
     */
    public void cleanPlanData(final long statementId, final boolean printRegressionTest)
    {
        try
        {

            cleanPlanObjects(statementId, printRegressionTest);
            cleanPlanSteps(statementId, printRegressionTest);
            cleanPlanTable(statementId, printRegressionTest);
            updateStatementInfo(statementId, printRegressionTest);

            // Reached only when all four steps returned without an exception, so a partial clean
            // is never committed here.
            m_connectionMnager.commitPw();

            if(printRegressionTest){
                // Printed only after the commit has returned.
                System.out.println("finished cleaning plan information for statement=" + statementId);
            }
        }
        catch (ExplainException e)
        {
            // do nothing!!!
        }

    }
}
