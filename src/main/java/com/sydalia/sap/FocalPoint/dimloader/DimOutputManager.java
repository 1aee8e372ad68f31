/*
 * Writes dimension records to a database table through batched JDBC inserts on a pooled pw
 * connection. DimFileInputManager drives a load in a fixed order. preLoad takes the connection,
 * resolves the instance id for the SID and prepares the insert. manage adds each record to the
 * batch and reports when commitAmount is reached, and commit flushes the batch. postLoad flushes
 * the rest, frees the connection and asks a remote service to compute table statistics.
 * handleError releases the shared connection when a load fails part way.
 */
package com.sydalia.sap.focalpoint.dimloader;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;

import org.jdom.Document;
import org.jdom.Element;

/**
 * DimOutputManager which write the file to the Database
 * 
 */
public class DimOutputManager implements Configurable
{
    // configuration values
    private String instanceIdStatement = null;
    private String insertStatement = null;
    private String deleteStatement = null;
    private String tableName = null;
    /**
     * Record fields whose values are bound, in this order, to the insert statement's parameters.
     */
    private String[] outputFields = null;
    private String[] pkFields = null;
    private String dimKey = null;
    protected long commitAmount = DimConfConstants.COMMIT_DEFAULT_AMOUNT;

    // internal values
    private PreparedStatement statement = null;
    protected ConnectionManager connectionManager = null;
    protected Connection connection = null;
	protected String poolType = null;
	protected String poolVer = null;
	protected SyntaxParser sp = null;
    protected long instanceId = 0;
	private long recordCounter = 0;
    /**
     * Primary-key strings already inserted during the current load; preLoad starts it empty.
     */
    private HashSet keys = null;

    public void init( Conf configuration ) throws Exception
    {
        try
        {
            dimKey = configuration.getString( DimConfConstants.DIM_KEY_CONF );
            tableName = configuration.getString( DimConfConstants.TABLE_NAME_CONF );
            commitAmount = configuration.getLong( DimConfConstants.COMMIT_AMOUNT_CONF,
                    DimConfConstants.COMMIT_DEFAULT_AMOUNT );

            outputFields = configuration
                    .getStringArray( DimConfConstants.OUTPUT_FIELDS_CONF, DimConfConstants.NAME_CONF );
            pkFields = configuration.getStringArray( DimConfConstants.PK_FIELDS_CONF, DimConfConstants.NAME_CONF );

            insertStatement = configuration.getString( DimConfConstants.INSERT_STMT_CONF );
            deleteStatement = configuration.getString( DimConfConstants.DELETE_STMT_CONF );
            instanceIdStatement = configuration.getString( DimConfConstants.INSTANCE_ID_STMT_CONF );

            connectionManager = ConnectionManager.getInstance();
            poolType = connectionManager.getPoolType("pw");
            poolVer = connectionManager.getPoolVersion("pw");
            sp = new SyntaxParser();
            // SyntaxParser rewrites the insert and delete statements for the pw pool's type and
            // version.
            insertStatement = sp.substitutePresCommands(insertStatement,poolType, poolVer);
			deleteStatement = sp.substitutePresCommands( deleteStatement, poolType, poolVer );
        }
        catch (Exception e)
        {
            // Any failure here surfaces as a ConfigurationException that wraps the cause.
            throw new ConfigurationException(e);
        }
    }

	public boolean manage( Record record ) throws Exception
	{
		String key = "";
		for( int i = 0; i < pkFields.length; i++ )
		{
            // With pk values 100 and A the key is 100_A_, and a null value adds null_.
            key += record.getFieldValue( pkFields[i] ) + "_";
        }
		// only the first record of each primary key is inserted
		if( keys.add( key ) )
		{
        for( int i = 0; i < outputFields.length; i++ )
        {
            statement.setObject( i + 1, record.getFieldValue( outputFields[i] ) );
        }
            statement.addBatch();
        }
        
          ++recordCounter;
		  // Duplicate records are counted too. With commitAmount 1000 and a fresh load, commits
		  // are requested after records 1000, 2000 and so on, while a load resuming from 2500 asks
		  // for its first commit after 500 more records.
		  return ( recordCounter % commitAmount == 0 );
    }

	public void commit() throws Exception
	{
        statement.executeBatch();
        // Batched rows become durable only here, because preLoad switched auto-commit off.
        connection.commit();
    }

	public void preLoad( int recordNumber, String sidName ) throws Exception
    {
        // get connection
        connection = connectionManager.getConnection("pw");
		connection.setAutoCommit( false );

		instanceId = getInstanceId(sidName);

		Logger.trace( Level.FINE, "DimLoader(" + dimKey + "): Pre load "
				+ instanceId );
		statement = connection.prepareStatement( insertStatement );

		// Counting resumes from the wrapper's record number, so commit points stay aligned with a
		// resumed file.
		recordCounter = recordNumber;

        keys = new HashSet();

		// A zero count means a fresh load, so the instance's existing rows are deleted and
		// committed first. A resumed load keeps the rows already committed.
		if( recordCounter == 0 )
		{
			PreparedStatement deleteStmt = connection.prepareStatement( deleteStatement );
			deleteStmt.setLong(1,instanceId);
			deleteStmt.execute();
            connection.commit();
            
            Logger.trace( Level.FINE, "DimLoader(" + dimKey
							  + "): delete all entities with instance id "
							  + instanceId );
				}
				else
				{
            Logger.trace( Level.INFO, "DimLoader(" + dimKey
							  + "): not deleting entities after loading "
							  + "recover" );
        }

    }

    private long getInstanceId(String sidName) throws Exception
    {

        PreparedStatement instanceStmt = connection.prepareStatement( instanceIdStatement );
        instanceStmt.setString(1,sidName);
        ResultSet instanceResult = instanceStmt.executeQuery();
        if (instanceResult.next())
        {
			// The first column of the first row is the instance id, and any later rows are
			// ignored.
			return instanceResult.getLong( 1 );
        }
        // No match aborts preLoad, and DimFileInputManager then treats the whole file as failed.
        throw new Exception("Failed to find instance Id for SID: " + sidName);
    }

    public void postLoad() throws Exception {
		try {
			statement.executeBatch();
			connection.commit();
			statement.close();
			// The connection is freed here, before the statistics request.
			connectionManager.freeConnection(connection);	
			connection = null;
			calculateDimStatistics();
				
			Logger.trace( Level.FINE, "DimLoader(" + dimKey + "): "
					+ recordCounter + " entities were loaded successfully for "
					+ "instance " + instanceId );
		} finally {
			// The connection is still held here only when a step before the free failed, so it is
			// returned to the pool exactly once.
			if (connection != null) {
				connectionManager.freeConnection(connection);
				connection = null;
			}
		}
    }

    private void calculateDimStatistics() throws Exception
    {
			Element requests = new Element("requests");
			Element request = new Element("request");
			request.setAttribute("type", "pw-compute-statistics-for-table");		
			requests.addContent(request);
				
			Element tableNameElm = new Element("table-name");
			tableNameElm.setText(tableName);
			
			request.addContent(tableNameElm);
			Document doc = new Document(requests);
			ClientData cd = new ClientData(doc);
			ClientRequestor cr = new ClientRequestor("pw-compute-statistics-for-table", "/product_n_code/PW/FP");
			// Waits up to ten minutes (10 × 60000 ms) for the statistics request.
			cr.setTimeout(10 * 60000);
			cd = cr.sendAndReceive(cd);			
		
    }

	public String getDimKey()
	{
		return dimKey;
	}

	public void handleError()
	{
		if (connection != null) {
			connectionManager.freeConnection(connection);
			// Clearing the field lets repeated calls and postLoad's finally skip the free.
			connection = null;
		}
	}
}
