package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.SafeClose;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is an extension to the TimedDbDataStore. Inserted records are
 * buffered in memory and written into the DB by the sync method.
 * 
 * This class takes part in a two phase commit: the prepare phase performs
 * the sync of the buffered records, rollback and commit do nothing.
 * 
 * It is possible to specify the property 'batch-size'. In this case the
 * sync commits the transaction after every 'batch-size' inserted rows,
 * and once more at the end.
 * For more information regarding the rollback and commit methods refer to
 * the TwoPhaseCommitTopicInterface interface.
 * 
 */

public class BatchDbDataStore
	extends TimedDbDataStore
	implements TwoPhaseCommitTopicInterface
{
  protected static final int OK_RETURN_STATUS = 1;

  //Buffering records for future storage
  protected List<Record> unstoredRecords = new LinkedList<Record>();

  //Number of rows written between commits during sync.
  //Setting to Long.MAX_VALUE commits only once at the
  //end of the sync.
  protected long batchSize;

  /**
   * Constructor for BatchDbDataStore
   */
  public BatchDbDataStore() throws DataRepositoryException
  {
		super();
  }

	/**
	 * Initialize the component
	 */
	public void init(Conf configuration)
		throws Exception
	{
		super.init(configuration);
		batchSize = configuration.getLong("batch-size", Long.MAX_VALUE);
	}

	/**
	 * prepare the data for storage - sync
	 */
	public void doPrepare()
		throws TopicException
	{
		try
		{
			sync();
		}
		catch( DataRepositoryException e)
		{
			throw new TopicException(e);
		}
	}
  
	/**
	 * Currently doing nothing
	 */
	public void doRollback()
		throws TopicException
	{
	}

	/**
	 * Currently doing nothing
	 */
	public void doCommit()
		throws TopicException
	{
	}

	public synchronized void sync() throws DataRepositoryException
	{
		// With nothing buffered, no connection is taken.
		if ( unstoredRecords.size()>0 )
		{
			PreparedStatement stmt = null;
			int pos;
			int index = 1;
			int committed = 0;
			boolean autoCommitOrigVal = true;
			try
			{
				initCon();
				// The original auto-commit mode is kept so the pooled connection can be set back
				// to it in finally.
				autoCommitOrigVal = m_con.getAutoCommit();
				m_con.setAutoCommit(false);
				stmt = m_con.prepareStatement(m_insertSQL);

				ReadOnlyRecord rec;
				Iterator iter = unstoredRecords.iterator();
				while (iter.hasNext())
				{
					rec = (ReadOnlyRecord)iter.next();
					pos = 1;

					//set the values according to the sql statement
					// and (data) flags
					pos = populateValues( m_insertSQL, stmt, pos, rec );

					//perform the insert
					stmt.executeUpdate();

					//If the index of the object is a multiple of the batch 
					//size then commit the data
					if (index%batchSize==0)
					{
						m_con.commit();
						committed = index;
					}

					index ++;
				}
				m_con.commit();
				// The buffer is cleared only after the last commit; on failure the records not yet
				// committed stay for the next sync.
				unstoredRecords.clear();
			}
			catch (ConnectionPoolException e)
			{
	  		Logger.severe( "9010006", m_insertSQL );
	      throw new DataRepositoryException(e);
			}
	    catch (java.sql.SQLException e)
		 	{
	  		Logger.severe( "9010006", m_insertSQL );
	      throw new DataRepositoryException( e );
			}
			catch( Exception e )
		 	{
	  		Logger.severe( "9010006", m_insertSQL );
	      throw new DataRepositoryException(e);
			}
			finally
			{
				unstoredRecords.subList(0, Math.min(committed, unstoredRecords.size())).clear();
				SafeClose.closeStatement( stmt );
				if (m_con != null)
				{
					try
					{
						m_con.rollback();
					}
					catch (SQLException sqle) {}
					try
					{
						// Errors here are ignored so they do not hide the first exception or keep
						// the connection from being freed.
						m_con.setAutoCommit(autoCommitOrigVal);
					}
					catch (SQLException sqle) {}
				}
				freeCon();
				stmt = null;
			}
		}
	}

  public synchronized int insert(Record rec) throws DataRepositoryException
  {
  	try
  	{
  		// A clone is stored so later changes by the caller to rec do not change the buffered row.
  		unstoredRecords.add( (Record)rec.clone() );
  		return OK_RETURN_STATUS;
  	}
  	catch (Throwable t)
  	{
  		// Rethrows without wrapping, so a failure in clone reaches the caller as the original
  		// throwable.
  		throw sneakyThrow(t);
  	}
	}

	public synchronized Record find( ReadOnlyRecord record, String[] byFields )
	throws DataRepositoryException
	{
		return super.find(record, byFields );
	}

  public int update(Record rec) throws DataRepositoryException
  {
    throw new DataRepositoryException("Unimplemented method.");
  }

  public int delete(Record rec) throws DataRepositoryException
  {
    throw new DataRepositoryException("Unimplemented method.");
  }

  // rethrows the given throwable unchanged, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Generic erasure turns this cast into a no-op, so checked exceptions pass through without a
    // throws clause.
    throw (T) thrown;
  }
}
