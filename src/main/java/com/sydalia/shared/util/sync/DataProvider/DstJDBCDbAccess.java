/*
 * Applies synced rows to a destination table over a JDBC connection borrowed from the destination
 * node's pool. openTransaction must come first: it keeps the connection in dst, records its
 * auto-commit setting and turns auto-commit off, so later writes share one transaction.
 * commitTransaction or cancelTransaction commits or rolls back and then calls cleanup, which
 * restores auto-commit, frees the connection and clears dst so another transaction can open. Each
 * write builds SQL with placeholders from the table config, binds values in placeholder order and
 * returns the affected row count.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.infra.db.manage.StatementWrapper;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;

public class DstJDBCDbAccess extends JDBCDbAccess 
	implements DstDbAccessInterface{

    private static Logger logger = LogService.loadLogger("com.sydalia.shared.sync",null,"IN","INBA", null, null, false, "infra.sync");

	protected Connection dst;
	protected boolean dstReadOnly = false;
	protected boolean dstAutoCommit = true; // if we did not open connection, we don't change it when we close

	public DstJDBCDbAccess(TableConfig _tc) throws PssInternalException {
		super(_tc);
	}

	/**
	 * Does nothing when no connection is held or cm is null. It puts back the auto-commit value
	 * captured in openTransaction before freeing the connection, and nulls dst so the next
	 * openTransaction passes its check.
	 */
	public void cleanup() throws PssInternalException {		
		try {
			if (this.cm != null && dst != null) {
				dst.setAutoCommit(dstAutoCommit);
				cm.freeConnection(getConnectionPoolName(),dst);
				dst = null;
			}
		} catch (SQLException e) {
			throw new InfraException(e,"sync error");
		}
	}

	public void openTransaction() throws PssInternalException {
		if (dst != null)
			throw new InfraException(null,"Can't open transaction (Opened transaction already exists)");

		try {
			dst = cm.getConnection(getConnectionPoolName());
			dstReadOnly = dst.isReadOnly();
			dstAutoCommit = dst.getAutoCommit();
			dst.setAutoCommit(false);
		} catch (Exception e) {
			// If setAutoCommit fails here, dst is already set, so only cancelTransaction can
			// release it.
			throw new InfraException(e,"sync error"); 					
		}
	}

	public void commitTransaction()throws PssInternalException{		
		if (dst == null)
			throw new InfraException(null,"Can't commit transaction (There is no opened transaction)");

		try {
			// If commit throws, cleanup is skipped and dst stays set, so openTransaction keeps
			// refusing until cancelTransaction rolls back and frees the connection.
			dst.commit();
			cleanup();
		} catch (SQLException e) {
			throw new InfraException(e,"sync error");
		}
	}

	public void cancelTransaction() throws PssInternalException {		
		// Unlike commitTransaction, cancelling with no open transaction is a silent no-op.
		if (dst != null) {
			try {
				dst.rollback();
				cleanup();
			} catch (SQLException e) {
				throw new InfraException(e,"sync error");
			}
		}
	}

	/**
	 * An empty table, or an update-time column that is all null, yields a null max. That null is
	 * replaced by new Timestamp(0), so this method never returns null.
	 */
	public Timestamp getDstMaxUpdateTime() throws PssInternalException{		
		Timestamp ret = null;
		StringBuilder sql = new StringBuilder();

		sql.append("select max(");
		sql.append(tc.getDstNode().getUpdateTimeField());
		sql.append(")  as maxTime from ");
		sql.append(tc.getDstNode().getTableName());

		StatementWrapper statement = new StatementWrapper(cm, dst, getConnectionPoolName(), sql.toString());
		ResultSet rs = null;

		try{
			rs = statement.query();
			if (rs.next())
				ret = rs.getTimestamp(1);
			
			if (ret == null)
				ret = new Timestamp(0);
		} catch (SQLException e) {
			throw new InfraException(e,"sync error");
		} finally { 

			closeRs(rs);			
			statement.close();
		}

		return ret;
	}

	/**
	 * Left empty because the JDBC destination reads its max time from the table itself.
	 */
	public void setDstMaxUpdateTime(Timestamp ts) {
	}

	public int insert(DataInterface data) throws PssInternalException{		
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(tc.getDstNode().getTableName());
		sql.append("(");
		sql.append(printList(tc.getColumnsNode().getDstIter()));
		sql.append(") ");

		// The selected values come from placeholders. The FROM is an aggregate over an empty
		// filter (0=1), which always yields exactly one row. NOT EXISTS on the primary key then
		// drops that row when the key is present, so a duplicate inserts nothing and affected is
		// 0.
		sql.append("select ");
		sql.append(printQuestionsList(data.getFieldsValues(tc.getColumnsNode().getSourceIter()).iterator()));
		sql.append(" from (select max(1) as c1 from ");
		sql.append(tc.getDstNode().getTableName());
		sql.append(" where 0=1) ");
		sql.append(tc.getDstNode().getTableName());

		sql.append(" where not exists (select 1 from ");
		sql.append(tc.getDstNode().getTableName());
		sql.append(" where ");
		sql.append(printWhereListAndQuestion(tc.getPKNode().getDstIter(),
				data.getFieldsValues(tc.getPKNode().getSourceIter()).iterator()));
		sql.append(")");
		
		logger.fine("performing insert: "+sql.toString());

		StatementWrapper statement = new StatementWrapper(cm, dst, getConnectionPoolName(), sql.toString());
		try {
			// Bind order must match the SQL: column values for the select list first, then key
			// values for the NOT EXISTS condition.
			LinkedList<Object> bind = new LinkedList<Object>();
			bind.addAll(data.getFieldsValues(tc.getColumnsNode().getSourceIter()));
			bind.addAll(data.getFieldsValues(tc.getPKNode().getSourceIter()));
			int affected = statement.update(bind);
			// A count other than 1 is only logged; for example, an existing key gives 0, which is
			// logged and returned without an exception.
			checkAffected(affected, sql.toString(), data.getFieldsValues(tc.getColumnsNode().getSourceIter()).iterator(), 
					data.getFieldsValues(tc.getPKNode().getSourceIter()).iterator());
			return affected;
		} catch (Exception ex) {
			throw new InfraException(ex,"sync error");			
		} finally {			
			statement.close();
		}

	}

    /**
     * Binds column values then key values, matching the SQL. A missing key (0 rows) or several
     * matching rows is logged by checkAffected but still returned.
     */
    public int update(DataInterface data) throws PssInternalException{
        StringBuilder sql = new StringBuilder();
        sql.append("update ");
        sql.append(tc.getDstNode().getTableName());
        sql.append(" set ");
        sql.append(printListAndQuestion(tc.getColumnsNode().getDstIter(),data.getFieldsValues(tc.getColumnsNode().getSourceIter()).iterator()));

        sql.append(" where ");
        sql.append(printWhereListAndQuestion(tc.getPKNode().getDstIter(), data.getFieldsValues(tc.getPKNode().getSourceIter()).iterator()));

        StatementWrapper statement = new StatementWrapper(cm, dst, getConnectionPoolName(), sql.toString());
        try {
            LinkedList<Object> bind = new LinkedList<Object>();
            bind.addAll(data.getFieldsValues(tc.getColumnsNode().getSourceIter()));
            bind.addAll(data.getFieldsValues(tc.getPKNode().getSourceIter()));
            int affected = statement.update(bind);
            checkAffected(affected, sql.toString(), data.getFieldsValues(tc.getColumnsNode().getSourceIter()).iterator(), data.getFieldsValues(tc.getPKNode().getSourceIter()).iterator());
            return affected;
        } catch (Exception ex) {
            throw new InfraException(ex,"sync error");
        } finally {
            statement.close();
        }

    }

    /**
     * Binds only the key values, and unlike insert and update the affected count is not checked.
     */
    public int delete(DataInterface data) throws PssInternalException{
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(tc.getDstNode().getTableName());

        sql.append(" where ");
        sql.append(printWhereListAndQuestion(tc.getPKNode().getDstIter(), data.getFieldsValues(tc.getPKNode().getSourceIter()).iterator()));

        StatementWrapper statement = new StatementWrapper(cm, dst, getConnectionPoolName(), sql.toString());
        try {
            return statement.update(data.getFieldsValues(tc.getPKNode().getSourceIter()));
        } catch (Exception ex) {
            throw new InfraException(ex,"sync error");
        } finally {					
            statement.close();
        }

    }

    public int deleteAll() throws PssInternalException{
        String sql = "delete from " + tc.getDstNode().getTableName();
        StatementWrapper statement = new StatementWrapper(cm, dst, getConnectionPoolName(), sql);
        try {
            return statement.update();
        } catch (Exception ex) {
            throw new InfraException(ex,"sync error");
        } finally {
            statement.close();
        }

    }


    /**
     * When a write did not touch exactly one row, this logs at config level with code 1001100 and
     * never throws. The parameters give the source and destination handler, table and pool, the
     * alias ("none" when null) and the message holding the SQL and values.
     */
    public void checkAffected(int affected,String sql,Iterator<?> fields1,Iterator<?> fields2)
    {
    	if (affected != 1)
    	{
    		String msg= "expected affected rows was one, but affected is ("+affected+
    		")"+" sql to run was:~"+sql+"~"+
    		"fields: "+showFields(fields1)+showFields(fields2);

    		String alias = tc.getDstNode().getAlias();
    		if (alias==null)
    			alias="none";

    		Object[] parms = new Object[8];
    		parms[0]=tc.getSrcNode().getHandlerName();
    		parms[1]=tc.getSrcNode().getTableName();
    		parms[2]=tc.getSrcNode().getConnectionPool();
    		parms[3]=tc.getDstNode().getHandlerName();
    		parms[4]=tc.getDstNode().getTableName();
    		parms[5]=getConnectionPoolName();
    		parms[6]=alias;
    		parms[7]=msg;
    		logger.config("1001100",msg,parms);
    	}
    }

        /**
         * A null iterator gives an empty string. Otherwise each value is followed by a comma and
         * null entries print as null; for example, 5 and null give "5,null,".
         */
        public String showFields(Iterator<?> fields)
    {
    	if (fields==null)
    		return "";

    	StringBuilder out = new StringBuilder();
    	while(fields.hasNext())
    	{
    		Object field = fields.next();
    		if (field != null && field.toString() != null)
    			out.append(field.toString());
    		else
    			out.append("null");

    		out.append(",");
    	}
    	return out.toString();
    }

    /**
     * When includeDeleted is false, only rows whose deleted column equals 'F' are counted.
     * count(*) always returns one row, so a single next() reaches the result.
     */
    public Integer countAll(boolean includeDeleted) throws PssInternalException
    {

        StringBuilder sql = new StringBuilder();

        sql.append("select count(*) from ");
        sql.append(tc.getDstNode().getTableName());
        if (! includeDeleted)
            sql.append(" where ");

        if (! includeDeleted)
        {
            sql.append(tc.getDstNode().getDeletedField());
            sql.append("='F'");
        }

        StatementWrapper statement = new StatementWrapper(cm, dst, getConnectionPoolName(), sql.toString());

        int amount;

        try {
            ResultSet rs = statement.query();
            rs.next();
            amount = rs.getInt(1);
            return new Integer(amount);
        } catch (SQLException ex) {
            throw new InfraException(ex,"sync error");
        } finally {
            statement.close();
        }
    }

	protected String getConnectionPoolName(){
		return(tc.getDstNode().getConnectionPool());
	}
}
