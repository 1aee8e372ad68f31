package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.UnmappedValueException;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * 
 * This class fetches codeIds from the ResourceCode table. 
 *
 */
public class CodeIdMapper extends MemoryValueMapper
{
	private static final Logger m_logger = Logger.getLogger(CodeIdMapper.class.getName()) ;

	/**
	 * 
	 * SQL query to fetch the codeId, companyId, name and scope of every resource code.
	 * 
	 */
	private static final String SQL_STATEMENT = "SELECT codeId , companyId , name , scope FROM resourcecode";

	/*
	 * The codeIds loaded from the resourcecode table during initialization.
	 */
	private HashSet<Long> m_defaultV9CodeIds = new HashSet<Long>() ;

	
	/**
	 * 
	 * Default mapper constructor.
	 * 
	 */
	public CodeIdMapper()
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
	public CodeIdMapper(Set<Object> exceptions)
	{
		super(exceptions);
		init();
	}
	
	/**
	 * 
	 * Method to initialize the memory based mappings.
	 * 
	 */
	private void init()
	{
		LiferayDBUtil dbUtil = null ;
		try
		{
			//executes sql query
			dbUtil = new LiferayDBUtil();
			ResultSet rs = dbUtil.executeQuery( getSqlQuery() );
			
			//inserts data to HashMap
			while ( rs.next() )
			{
				Long codeId = rs.getLong("codeId") ;
				Long companyId = rs.getLong("companyId") ;
				String name = rs.getString("name") ;
				Integer scope = rs.getInt("scope");
				
				// The key is built as text, so callers must build the same format and spacing or
				// the lookup misses.
				String key = "{companyId=" + companyId + ", name=" + name + ", scope="  + scope + "}" ;
				
				_map.put( key , codeId ) ;
				
				// This records which codeIds came from the table, as opposed to ones generated
				// later by getNewValue.
				m_defaultV9CodeIds.add(codeId);
			}
		}
		catch ( SQLException e )
		{
			m_logger.error( "Error initialize CodeIdMapper" , e ) ;
		}
		catch ( NamingException e )
		{
			m_logger.error( "Error initialize CodeIdMapper" , e ) ;
		}
		finally
		{
			if ( dbUtil != null )
			{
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
	 * @param oldValue - the resource code key ({companyId=..., name=..., scope=...}).
	 * @return corresponding liferay codeId.
	 * @throws UnmappedValueException if the key is not mapped.
	 */
	@Override
	public Object getNewValue(Object oldValue) throws Exception
	{
		Object value   = _map.get(oldValue);
		if (value == null )
		{
			// A miss always throws here; only the generator overload adds new codeIds.
			throw new UnmappedValueException("[" + oldValue + "]" + " is not mapped to a classNameId") ;
		}
		
		return value ;
	}
	
	/**
	 * 
	 * @param oldValue - the resource code key ({companyId=..., name=..., scope=...}).
	 * @param valueGenerator - a generator to create new codeIds.
	 * @return corresponding liferay codeId.
	 * In case a corresponding liferay codeId does not exists, a new codeId will be
	 *          generated and mapped.
	 */
	@Override
	public Object getNewValue(Object oldValue, ValueGenerator valueGenerator)
			throws Exception {
		Object codeId = _map.get(oldValue);
		if (codeId == null) {
			// The generated id is stored, so a repeated key returns the same codeId from then on.
			Object newValue = valueGenerator.generate();
			mapValue(oldValue, newValue);
			codeId = newValue;
		}
		return codeId;
	}

	/**
	 * 
	 * @param codeId - the liferay codeId.
	 * @return true if the codeId was not loaded from the resourcecode table during initialization.
	 */
	public boolean isNewCodeId(Long codeId)
	{
		// Ids generated and mapped later are not added to this set, so they count as new.
		return !m_defaultV9CodeIds.contains(codeId) ;
	}
}
