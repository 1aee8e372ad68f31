/*
 * Hands out primary keys from a counter held in static fields, so every instance in the JVM draws
 * from one sequence. The first generate call seeds the counter from the highest value the query
 * returns and writes a reserve of 100 above that back to the counter table. After that, keys are
 * counted in memory, and a further 100 is reserved each time the key ends in 99. Example: a stored
 * currentId of 500 becomes 600 in the table, keys 501, 502 and so on follow, and at key 599 the
 * stored value becomes 700.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

public class CounterKeyGenerator implements ValueGenerator {
    /**
     * Null means not yet seeded, or cleared after a database error; the next generatePrimaryKey
     * call then runs init.
     */
    private static Long _counter = null;
    /**
     * Last value written to the counter table; each reservation writes this value plus 100.
     */
    private static Long _prevCounterValue = null;
	
    /**
     * The column, query, getter and setter used here are protected, so a subclass can override
     * them to seed from another table while keeping the reservation steps below.
     */
    protected void init() {
        _counter = new Long(0);
        _prevCounterValue = new Long(0);
		
        LiferayDBUtil dbUtil = null;
        try {
            dbUtil = new LiferayDBUtil();
            ResultSet rs = dbUtil.executeQuery(getSqlQuery());
            while (rs.next()) {
                long id = rs.getLong(getColumnName());
                // Keeps the largest value over all returned rows; with no rows the counter stays
                // at 0.
                if (id > getPKValue()) 
                    setPKValue(id);
            }
            // Reservations start from the seed just read, not from any earlier in-memory value.
            _prevCounterValue = _counter;
        } catch (SQLException e) {
            _counter = null;
            throw new IllegalStateException(e);
        } catch (NamingException e)  {
            _counter = new Long(0);
            _prevCounterValue = new Long(0);
        } finally {
            if (dbUtil != null) {
                dbUtil.closeConnection();
            }
        }
        // Runs after a read, or with no database (naming error), reserving 0 + 100.
        incrementDbCounter();
    }
	
    protected String getColumnName() {
        return "currentId";
    }
	
    protected Long getPKValue() {
        return _counter;
    }
	
    private static final String SQL_STATEMENT = "SELECT currentId FROM counter WHERE name = 'com.liferay.counter.model.Counter'";
	
    protected String getSqlQuery() {
        return SQL_STATEMENT;
    }
	
    protected void setPKValue(long pkValue) {
        _counter = new Long(pkValue);
    }

    public CounterKeyGenerator() {

    }
	
    public Object generate() {
        return generatePrimaryKey();
    }

	
    /**
     * The counter is raised before it is returned, so the first key after seeding is seed + 1, and
     * each call returns a new Long.
     */
    protected synchronized Long generatePrimaryKey() {
        if (_counter == null) {
            init();
        }
		
        _counter = new Long(_counter.longValue() + 1);
		
        // reserve the next block of 100 ids in the database counter
        if (_counter.longValue() % 100 == 99) {
            incrementDbCounter();
        }
		
        return _counter;
    }
	
    private void incrementDbCounter() {
        LiferayDBUtil dbUtil = null;
        try {
            // Built from the last written value rather than the current key, so the stored counter
            // moves in steps of exactly 100.
            Long newCounterValue = new Long(_prevCounterValue.longValue() + 100);
        	
            dbUtil = new LiferayDBUtil();
            Connection con = dbUtil.getConnection();
            PreparedStatement ps = con.prepareStatement(getSqlUpdate());
            ps.setLong(1, newCounterValue.longValue());
            ps.execute();
            // Advanced only after execute returns, so a failed update leaves the next reservation
            // aiming at the same target.
            _prevCounterValue = newCounterValue; 
        } catch (SQLException e) {
            // On a failed update the counter is reloaded from the database on the next call; with
            // no database (naming error) it restarts at 0.
            _counter = null;
            throw new IllegalStateException(e);
        } catch (NamingException e)  {
            _counter = new Long(0);
        } finally {
            if (dbUtil != null) {
                dbUtil.closeConnection();
            }
        }
    }
	
    private static final String SQL_UPDATE = "UPDATE counter SET currentId = ? WHERE name = 'com.liferay.counter.model.Counter'";

    private String getSqlUpdate() {
        return SQL_UPDATE;
    }

}
