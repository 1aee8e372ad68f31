/*
 * Abstract ValueGenerator for increasing long keys. A subclass stores the current value, supplies
 * its initial value, and names the query and column that hold existing ids. On first use the value
 * is seeded from the largest existing id, then each call increments and returns it.
 */
package com.sydalia.portal.upgrade.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

public abstract class PrimaryKeyGenerator implements ValueGenerator{

	
	/**
	 * Resets to the initial value, raises it to the largest id the query returns, and falls back
	 * to the initial value on a database or naming failure.
	 */
	protected void init(){
		initPKValue();
		LiferayDBUtil dbUtil=null;
		try {
		dbUtil=new LiferayDBUtil();
			ResultSet rs = dbUtil.executeQuery(getSqlQuery());
			while (rs.next()) {
				long id = rs.getLong(getColumnName());
				if (id > getPKValue()) {
					setPKValue(id);
				}
			}
		} catch (SQLException e) {
			// fall back to the initial value
			initPKValue();
			return ;
		} catch (NamingException e) {
			initPKValue();
			return ;
		}finally {
			if(dbUtil!=null)
				dbUtil.closeConnection();
		}
	}
	
	protected abstract void setPKValue(long pkValue);
	protected abstract void initPKValue();
	protected abstract String getColumnName();
	protected abstract String getSqlQuery();
	
	
	public Object generate() {
		return generatePK();
	}
	
	/**
	 * Synchronized so concurrent callers get distinct keys; for example, an existing maximum of 41
	 * makes the first call return 42.
	 */
	protected  synchronized Long generatePK(){
		//not initialized yet
		if(getPKValue()==null){
			init();
		}
		incrementPKValue();
		return getPKValue();
	}

	protected abstract void incrementPKValue();
	protected abstract Long getPKValue();

}
