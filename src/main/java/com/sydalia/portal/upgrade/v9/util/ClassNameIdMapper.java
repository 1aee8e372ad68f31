package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.UnmappedValueException;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * 
 * This class fetches <classNameId, value> from the classname_ table. 
 *
 */
public class ClassNameIdMapper extends MemoryValueMapper
{
	private static final Logger m_logger = Logger.getLogger(ClassNameIdMapper.class.getName()) ;

	/**
	 * 
	 * SQL query to fetch classNameId and values.
	 * 
	 */
	private static final String SQL_STATEMENT = "SELECT classNameId , value FROM classname_" ;

	/**
	 * 
	 * Default mapper constructor.
	 * 
	 */
	public ClassNameIdMapper()
	{
		super();
		init();
	}

	/**
	 * 
	 * An additional constructor.
	 * 
	 * @param exceptions - exceptions passed to the MemoryValueMapper.
	 */
	public ClassNameIdMapper(Set<Object> exceptions)
	{
		super(exceptions);
		init();
	}

	/**
	 * 
	 * Method to initialize the memory based mappings.
	 * 
	 */
	private void init() {
		LiferayDBUtil dbUtil = null ;
		ResultSet rs = null;
		try
		{
			//executes sql query
			dbUtil = new LiferayDBUtil();
			rs = dbUtil.executeQuery( getSqlQuery() );

			//inserts data to HashMap
			while ( rs.next() ) {
				// The table's value column is the key and classNameId the value, so lookups go
				// from class name to id; if a name repeats, the last row read wins.
				_map.put(rs.getString("value"), new Long(rs.getLong("classNameId")));
			}

			//map com.liferay.portal.model.Location to the classNameId of com.liferay.portal.model.Organization
			Long organizationClassNameId = (Long) _map.get("com.liferay.portal.model.Organization");
			// If Organization is missing, Location stays unmapped and later lookups for it throw
			// UnmappedValueException.
			if(organizationClassNameId != null) {
				_map.put("com.liferay.portal.model.Location", organizationClassNameId);
			}

		}
		catch ( SQLException e )
		{
			// A failed load is only logged, so the mapper stays usable but empty and every lookup
			// throws.
			m_logger.error( "Error initialize ClassNameIdMapper" , e ) ;
		}
		catch ( NamingException e )
		{
			m_logger.error( "Error initialize ClassNameIdMapper" , e ) ;
		}
		finally
		{
			if ( dbUtil != null )
			{
				// The connection is closed on every path, including after a failed query.
				dbUtil.closeConnection();
			}
		}

	}

	/**
	 * 
	 * @return sql query.
	 */
	private String getSqlQuery() {
		return SQL_STATEMENT;
	}

	/**
	 * 
	 * @param oldValue - classname.
	 * @return liferay classNameId for the given oldValue.
	 * @throws UnmappedValueException if a classNameId cannot be found for a classname.
	 */
	@Override
	public Object getNewValue(Object oldValue) throws Exception
	{
		Object value   = _map.get(oldValue);
		if (value == null )
		{
			// A lookup that misses always throws; this mapper never adds ids.
			throw new UnmappedValueException("[" + oldValue + "]" + " is not mapped to a classNameId") ;
		}
		
		return value ;
	}
	
	/**
	 * 
	 * @param oldValue - classname.
	 * @param valueGenerator - ignored; no new classNameIds are generated.
	 * @return liferay classNameId for the given oldValue.
	 */
	@Override
	public Object getNewValue(Object oldValue, ValueGenerator valueGenerator) throws Exception
	{
		// The generator is ignored so that class names absent from classname_ still fail rather
		// than get invented ids.
		return getNewValue(oldValue) ;
	}
}
