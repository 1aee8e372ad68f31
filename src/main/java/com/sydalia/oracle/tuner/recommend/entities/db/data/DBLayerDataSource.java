/*
 * Base for data sources that fill entity maps from the database. It holds the connection manager
 * given at construction and creates the statement factory on first use, pointing it at the XML
 * statement file under the root directory. It also offers a quoting helper for building SQL
 * literal lists. Subclasses call getFactory for a statement and execute it with
 * getConnectionManager.
 */
package com.sydalia.oracle.tuner.recommend.entities.db.data;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.tuner.recommend.TunerStaticParams;
import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;
import com.sydalia.oracle.tuner.recommend.entities.BaseDataSourceIfc;

public abstract class DBLayerDataSource<T extends BaseDataEntityIfc> implements BaseDataSourceIfc<T>
{

	private DBConnectionManager m_connectionManager;
	private SQLBatchFactory m_factory;
	
	public DBLayerDataSource(DBConnectionManager cm)
	{
		m_connectionManager = cm;
	}
	
	protected DBConnectionManager getConnectionManager()
	{
		return m_connectionManager;
	}
	
	protected SQLBatchFactory getFactory()
	{
		// The factory is set up once per data source, and later calls reuse the same instance and
		// file location.
		if (m_factory==null)
		{
			m_factory = SQLBatchFactory.getInstance();
			m_factory.setFileLocation(FpMain.getI3RootDir() + TunerStaticParams.ORACLE_XML_FILE_LOCATION);
		}
		return m_factory;
	}
	
	//Doubles single quotes so the value can be placed inside an SQL string literal
	protected static String escapeLiteral(Object value)
	{
		// String.valueOf turns a null value into the text null before quoting, so a null owner or
		// name gives 'null' in the list.
		return String.valueOf(value).replace("'", "''");
	}
	
}
