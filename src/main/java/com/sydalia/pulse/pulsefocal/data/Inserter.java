package com.sydalia.pulse.pulsefocal.data;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class Inserter {
		
	// the number of statements in the sample/detail/event batches before they are executed
    protected int m_maxBatchSize;
    // Number of retries to insert the batches
    protected int m_numOfRetries;
    // batches objects
    protected Batch m_updBatch;
    protected Batch m_smpBatch;
    protected Batch m_dtlBatch;
    protected Batch m_evtBatch;

    protected int currentRetry=0;

    public static final int INSERTION_SUCCESS = 0;
    public static final int INSERTION_FAIL = 1;
    public static final int DB_DOWN = 2;
    public static final int INTERNAL_ERROR = 3;

	public static final int UPDATE_HEAT_DIAGRAM		= 22;
	public static final int INSERT_SAMPLES			= 23;
	public static final int INSERT_SAMPLES_DETAILS	= 24;
	public static final int INSERT_EVENTS			= 25;
    

    /**
     * The constructor
     * @param maxBatchSize
     * @param numOfRetries
     */
    public Inserter(int maxBatchSize ,int numOfRetries) {
        this.m_maxBatchSize = maxBatchSize;
        this.m_numOfRetries = numOfRetries;
    }
	
    
    /**
     * This method responsible for inserting the samples into the database
     * @param bulk
     * @return
     */
    public int handle(Bulk bulk) {

		int successIndicator = INTERNAL_ERROR;

		// Each retry runs the whole bulk again from the start on a fresh connection. If
		// m_numOfRetries is zero or less, no attempt is made and INTERNAL_ERROR is returned. The
		// logged try number starts at 0.
		for (int i=0; i<m_numOfRetries && successIndicator!=INSERTION_SUCCESS; i++) {
			successIndicator = insertSamples(bulk);
			if (successIndicator!=INSERTION_SUCCESS && FocalController.rLogger.finerActive())				FocalController.rLogger.finer("3560018: Error occurred while inserting samples into Alerts Database" + 
				"\nMake sure the Performance Warehouse Database is up" +
				"\nTry number-" + "(" + i + ")" + " from-" + "(" + m_numOfRetries + ")");
		}

		if (FocalController.rLogger.finerActive())			FocalController.rLogger.finer("3560019: Inserter.handle returns status " + this.getStatus(successIndicator));

		return successIndicator;
	}

    // inserts the samples into the database
    private int insertSamples(Bulk bulk) {
		
		List<?> queueElements = bulk;
		Elements report = null;
    	Connection con			= null;
		int successIndicator	= INSERTION_SUCCESS;

		try {
			con = DataController.getConnection();
			// Auto-commit is off so that every batch executed for this bulk, including
			// intermediate flushes, commits or rolls back as one unit in the finally block.
			con.setAutoCommit(false);
			// New batches are prepared on every attempt because each attempt uses its own
			// connection. The finally block closes their statements.
			prepareBatch(con);
			
			// for each report contained in the batch object
			Iterator<?> queueElementsIterator = queueElements.iterator(); 
			while (queueElementsIterator.hasNext()) {
				// get the next report
				report = (Elements)queueElementsIterator.next();
				// The sample id must be set before the batches read the element.
				DataController.setSampleID(report);

				//sets the event_id_change as Y or N, and if the status is ENTERED or PENDING,
				//checks if the interval since the last status update is bigger than the estimated process time
				//(if so, updates the status to MISSED and changes the event id)
				activateUserMechanism(report);

				// try to add the report to the update batch
				if (!addUpdateBatch(report)) {
					successIndicator = INTERNAL_ERROR;
					return successIndicator;
				}
				// try to add the report to the insert batch
				else if (!addInsertBatch(report)) {
					successIndicator = INTERNAL_ERROR;
					return successIndicator;
				}
				// execute the batch only if we have more than m_maxBatchSize statements in smpBatch+dtlBatch+evtBatch
				if (m_smpBatch.getSize() + m_dtlBatch.getSize() + m_evtBatch.getSize() > m_maxBatchSize) {
					if (FocalController.rLogger.finerActive())						FocalController.rLogger.finer("3560100: Inserter Batch is going to be executed without UPDBatch because counter > 1000 statements.");
					successIndicator = executeBatch(true, true, true, false);
					if (successIndicator!=INSERTION_SUCCESS) {
						return successIndicator;
					}
				}
			}

			//after we executed all the samples from the bulk, we should check if we have some more statements to run
		    if (m_smpBatch.getSize() + m_dtlBatch.getSize() + m_evtBatch.getSize() + m_updBatch.getSize() > 0) {
				if (FocalController.rLogger.finerActive())					FocalController.rLogger.finer("3560101: Inserter Batch is going to be executed completely with UPDBatch.");
				successIndicator = executeBatch(true, true, true, true);
			}

		} catch (Exception e) {
			FocalController.rLogger.log(LogServices.WARNING, "3560020", e);
			successIndicator = INTERNAL_ERROR;
		} finally {
			if (con==null) {
				// A null connection means getConnection failed, so this return overrides whatever
				// status was set in the try block. Nothing was prepared on the connection, so
				// there is nothing to commit, roll back or close.
				return DB_DOWN;
			}
			try {
				try {
					// Early returns from the loop with INTERNAL_ERROR still pass through here, so
					// anything already executed for this bulk is rolled back. Only a fully
					// successful bulk is committed, because auto-commit was turned off above.
					if (successIndicator == INSERTION_SUCCESS) {
						con.commit();
					} else {
						con.rollback();
					}
				} catch (SQLException se) {
					if (FocalController.rLogger.finestActive())					FocalController.rLogger.finest("3560021: Error while executing Commit/Rollback operation: " + se.getMessage(), se);
				}
				try {
					m_updBatch.closeStatement();
				} catch (SQLException se) {
					if (FocalController.rLogger.finestActive())					FocalController.rLogger.finest("3560022: Error while closing Update batch: " + se.getMessage(), se);
				}
				try {
					m_smpBatch.closeStatement();
				} catch (SQLException se) {
					if (FocalController.rLogger.finestActive())					FocalController.rLogger.finest("3560023: Error while closing Samples batch: " + se.getMessage(), se);
				}
				try {
					m_dtlBatch.closeStatement();
				} catch (SQLException se) {
					if (FocalController.rLogger.finestActive())					FocalController.rLogger.finest("3560024: Error while closing Samples Details batch: " + se.getMessage(), se);
				}
				try {
					m_evtBatch.closeStatement();
				} catch (SQLException se) {
					if (FocalController.rLogger.finestActive())					FocalController.rLogger.finest("3560025: Error while closing Events batch: " + se.getMessage(), se);
				}
				DataController.freeConnection(con);
			} catch (Exception se) {
				if (FocalController.rLogger.finestActive())				FocalController.rLogger.finest("3560026: Error during final operations in insertSamples() method: " + se.getMessage(), se);
			}
		}
		return successIndicator;
	}

	
	private void prepareBatch(Connection con) throws Exception {
		
		try {
			m_updBatch = new Batch(con, UPDATE_HEAT_DIAGRAM);
			m_smpBatch = new Batch(con, INSERT_SAMPLES);
			m_dtlBatch = new Batch(con, INSERT_SAMPLES_DETAILS);
			m_evtBatch = new Batch(con, INSERT_EVENTS);
		} catch (Exception be) {
			throw be;
		}
	}
    

    /* Executes all the batches (or just the smpBatch, dtlBatch and evtBatch, or just part of them),
     * clears them and catches DB exceptions in case of. */
    private int executeBatch(boolean runSmpBatch, boolean runDtlBatch, boolean runEvtBatch, boolean runUpdBatch) {
    	
    	boolean isHDLockedByMe = false;
    	int successIndicator = INSERTION_SUCCESS;
		try {
			// execute the batches...
			FocalController.rLogger.finest("3560027: Inserter.executeBatch is starting to execute the batches");
			if (runUpdBatch) {
				// take the heat diagram lock if the semaphore is enabled...
				if (FocalController.HDSemaphore.isEnabled()) {
					try {
                        FocalController.acquireHDLock("INSERTER");
						isHDLockedByMe = true;
					} catch (InterruptedException ie) {
						FocalController.rLogger.log(LogServices.WARNING, "3560070", ie);
						successIndicator = INTERNAL_ERROR;
						throw ie;
					}
				}
				// The update batch runs before the insert batches. The heat diagram lock is held
				// only around this execute, and only when the semaphore is enabled.
				m_updBatch.execute();
				// release the lock only if it was taken by us...
				if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
                    // The lock is released as soon as the update completes, so it is not held
                    // while the insert batches run. The flag is reset so the finally block does
                    // not release the lock a second time.
                    FocalController.releaseHDLock("INSERTER");
					isHDLockedByMe = false;
				}
			}
			if (runSmpBatch) {
				m_smpBatch.execute();
			}
			if (runDtlBatch) {
				m_dtlBatch.execute();
			}
			if (runEvtBatch) {
				m_evtBatch.execute();
			}
			FocalController.rLogger.finest("3560028: Inserter.executeBatch executed the batches successfully");
		} catch (SQLException se) {
			successIndicator = INSERTION_FAIL;
			FocalController.rLogger.log(LogServices.INFO, "3560029", se);
			// After an SQL failure, the database state decides the result. If the database is
			// reachable, the failure is reported as INTERNAL_ERROR; otherwise the status from
			// checkDB is kept.
			successIndicator = DataController.checkDB();
			// if the DB is up, the failure is internal; otherwise keep the DB status
			if (successIndicator == INSERTION_SUCCESS) {
				successIndicator = INTERNAL_ERROR;
			} 
		} catch (InterruptedException ie) {
		} finally {
			try {
				// release the lock only if it was taken by us...
				if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
                    // This covers an exception thrown between acquiring the lock and the normal
                    // release above.
                    FocalController.releaseHDLock("INSERTER");
				}
				// Only the batches that were asked to run are cleared, together with their
				// counters. The others keep their pending statements for a later call.
				if (runUpdBatch) {
					m_updBatch.clear();
				}
				if (runSmpBatch) {
					m_smpBatch.clear();
				}
				if (runDtlBatch) {
					m_dtlBatch.clear();
				}
				if (runEvtBatch) {
					m_evtBatch.clear();
				}
			} catch (SQLException se) {
				if (FocalController.rLogger.finestActive())					FocalController.rLogger.finest("3560030: Error while clearing the batch: " + se.getMessage(), se);
			}
		}
		return successIndicator;
    }
    

    /** This method adds the sample and its details to the insert batches.
     * @param element
     *  @return boolean, true if success.
     */
    private boolean addInsertBatch(Elements element) {

    	boolean successIndicator = true;

        try {
            // process the sample's sons
            if (element.is_parent.equalsIgnoreCase("Y")) {

                // adding the sample to the sample batch.
                if (addSample(element)) {

                    // adding all the details of its sons
                    Elements childElement = null;
                    Iterator<?> childIterator = element.metricSons.iterator();

                    // retieve the data from the is_list report
                    if (element.is_list.equalsIgnoreCase("Y")) {

                        // for each son adding it details to the batch

                        while(childIterator.hasNext()) {

                            childElement = (Elements)childIterator.next();
                            childElement.sample_id = element.sample_id;

                            successIndicator = addDetails(childElement) && successIndicator;
                        }
                    }
					// retrieve the data from son indicator report
					else {
						element.parentValue = element.value;
						while(childIterator.hasNext()) {

                            childElement = (Elements)childIterator.next();
                            childElement.sample_id = element.sample_id;

							successIndicator = addDetails(childElement) && successIndicator;

							// The child's value is stored in the parent under its indicator
							// offset. For example, parent indicator 100 and child indicator 105
							// set "value5". Both ids must be numeric, or parseInt throws
							// NumberFormatException, which is not caught here.
							int i = Integer.parseInt(childElement.indicator_id) - Integer.parseInt(element.indicator_id);

							// store the son's value in the parent under its indicator offset
							element.setElement(
								"value" + String.valueOf(i)
								, childElement.value);
						}

						// successIndicator will get the values of addDetails()
						successIndicator = addDetails(element) && successIndicator;
					}
				}
				else {
					successIndicator = false;
				}
			}
			// process the sample's details
			else if (addSample(element)) {
					successIndicator = addDetails(element);
            }
			else {
				successIndicator = false;
			}
		}
		catch (PssException pe) {
			successIndicator = false;
			if (FocalController.rLogger.finerActive())				FocalController.rLogger.finer("3560031: Inserter.addInsertBatch task is terminated due to error while adding samples to Samples/Details batch");
		}
		finally {
			if (FocalController.rLogger.finestActive())				FocalController.rLogger.finest("3560032: Inserter.addInsertBatch returns status " + successIndicator);
		}

		return successIndicator;
	}
    

    /*
	 * Fills in the parameters of the sample's insertion statement
	 * and adds the statement into the batch.
	 * @param element, report element to insert.
	 * @return boolean, true if success.
	 */
	private boolean addSample(Elements element) throws PssException {

		// adding the sample to event batch only if event_id changed
		if (element.event_id_change.equalsIgnoreCase("Y")) {
			// An event row is added only when event_id_change is "Y". The sample row is always
			// added, and its result alone is returned.
			m_evtBatch.addMetric(element);
		}

		return m_smpBatch.addMetric(element);
	}


    /*
	 * iterates over the total_items field, and for each item
	 * adds its details to the details batch.
	 * @param element, element with the items.
	 * @return boolean, true if success.
	 */
	private boolean addDetails(Elements element) throws PssException {

		// Metric is_list
		if (element.is_list.equalsIgnoreCase("Y")) {

			// The per-item loop overwrites value and alert, so the originals are saved here and
			// restored after the loop.
			String value_temp = element.value;
			String alert_temp = element.alert;

			// total_items is re-parsed on every iteration. A non-numeric value throws
			// NumberFormatException.
			for (int j=0;
				j<Integer.parseInt(element.total_items);
				j++) {
				if (!setItem(element, j)) return false;

				// add the MS into the batch
				else if (!m_dtlBatch.addMetric(element)) return false;
			}
			element.value = value_temp;
			element.alert = alert_temp;

			return true;
    }

		// Metric is single
    else return m_dtlBatch.addMetric(element);
	}


    /*
	 * Sets the given i'th item's name and value into the general
	 * parameters so it will be cheked as a general parameter.
	 * @param element, element with items.
	 *        i, the number of items to handle.
	 * @return boolean, true if success.
	 */
    private boolean setItem(Elements element, int i) {

    	boolean successIndicator = true;
		int j = 0;

		try {
			// Validating the number of item names of the metric report
			Integer.parseInt(element.num_of_item_names);

			// Setting the general parameters for the handling
			element.setElement("item_name",  element.items[i][j++]);
			// The bound 1+1+1+7 equals 10, so j runs from 1 to 9. For example, j=1 reads
			// items[i][3] into item_name2, and j=9 reads items[i][11] into item_name10.
			for (; j < 1+ 1+ 1 + 7; ++j) {
				element.setElement("item_name"+ (j+1), element.items[i][j+2]);
			}
			// The item's value and alert.
			element.setElement("value", element.items[i][1]);
			element.setElement("alert", element.items[i][2]);
			int breakdown = 0;
			try {
				// A missing or non-numeric number_breakdown_values means there are no breakdown
				// values.
				breakdown = Integer.parseInt(element.number_breakdown_values);
			} catch (Exception e) {}

			for (j = 0; j < breakdown; j++) {
				// Breakdown j goes into "value"+(2+j) from column 12+j. For example, with
				// breakdown 2, value2 comes from column 12 and value3 from column 13. A short row
				// throws, and the item is then reported as failed.
				element.setElement("value"+ (3-1+j), element.items[i][2+j+(1+ 1+ 1 + 7)]);
			}
		} catch (Exception ex) {
			successIndicator = false;
			if (FocalController.rLogger.finerActive())				FocalController.rLogger.finer("3560033: Inserter.setItem has thrown an exception");
		}
		finally {
			if (FocalController.rLogger.finestActive())				FocalController.rLogger.finest("3560034: Inserter.setItem returns status " + successIndicator);
		}

		return successIndicator;
	}


    /**
	 * Fills in the parameters of the sample's update statement
	 * and adds the statement into the batch.
	 * @param element, report element to update.
	 * @return boolean, true if success.
	 */
	private boolean addUpdateBatch(Elements element) throws PssException {

		boolean successIndicator = true;

		try {
			successIndicator = m_updBatch.addMetric(element);
		}
		catch(Exception ex) {
			// The exception is only logged. successIndicator keeps its initial true value in this
			// case.
			if (FocalController.rLogger.finerActive())				FocalController.rLogger.finer("3560035: Inserter.addUpdateBatch failed to add report to batch " + ex.getMessage(), ex);
		} finally {
			if (FocalController.rLogger.finestActive())				FocalController.rLogger.finest("3560036: Inserter.addUpdateBatch returns status " + successIndicator);
		}
		return successIndicator;
	}


	/**
	 * Maps a status code to its constant name for logging; any other value gives "Unknown".
	 */
	protected String getStatus(int _errorCode) {

		switch (_errorCode) {

			case INSERTION_SUCCESS:
				return "INSERTION_SUCCESS";

			case INSERTION_FAIL:
				return "INSERTION_FAIL";

			case DB_DOWN:
				return "DB_DOWN";

			case INTERNAL_ERROR:
				return "INTERNAL_ERROR";
			default:
				return "Unknown";
		}
	}


	//if the status of the indicator is not ENTERED (0) or PENDING (1), the event id is changed
	//otherwise, if the indicator has a status update time and an estimated process time,
	//and the interval between the actual_sample_time and the status_update_time is bigger than the estimated process time (in minutes),
	//then missed status (2) is set and the event id is changed
	//otherwise a new event id is set only if the indicator has none
	protected void activateUserMechanism(Elements element) {
		try {
			int status = Integer.valueOf(element.status).intValue();
			// Status 0 and 1 are the only statuses that keep the current event id. Any other
			// status always gets a new event id.
			if(status == 0 || status == 1) {
				if(element.status_update_time == null || element.estimated_process_time == null) {
					if(element.event_id == null) {
						DataController.setEventID(element);
						element.event_id_change = "Y";
					}
					else {
						element.event_id_change = "N";
					}
				}
				else {
					// The estimated process time is in minutes and the sample times are in
					// milliseconds. For example, 5 minutes gives 300000 ms. When the gap exceeds
					// that, the status becomes 2 and a new event id is set.
					if((Long.parseLong(element.actual_sample_time) - Long.parseLong(element.status_update_time)) > (Long.parseLong(element.estimated_process_time) * 60L * 1000L)) {
						element.status = String.valueOf(2);
						element.status_update_time = element.actual_sample_time;
						DataController.setEventID(element);
						element.event_id_change = "Y";
					}
					else {
						element.event_id_change = "N";
					}
				}
			}
			else {
				DataController.setEventID(element);
				element.event_id_change = "Y";
			}
		} catch(Exception ex) {
			if (FocalController.rLogger.finerActive())		FocalController.rLogger.finer("3560037: Inserter.activateUserMechanism failed", ex);
		}
	}

public class Batch {

	protected Query          query;
	protected PreparedStatement statement;
	private int statementsInBatchCounter;

		/**
	 * The constructor.
	 *
	 * @param _con the Connnection from which we create the
	 * PrepareStatement.
	 * @param queryID the ID of the query we want to prepare
	 *
	 * @throws PssException if the Quer, PrepareStatement, or the
	 * Parameters list couldn't been created.
	 */
	public Batch(Connection _con, int queryID) throws PssException {

		try {
			this.query = new Query(queryID);
			this.statement = this.query.prepareQuery(_con);
			statementsInBatchCounter = 0;
			//create the Parameters object.
			this.query.getParameters();
		} catch (PssException e) {
			throw e;
		}
	}

	/**
	 * This method executes the query.
	 *
	 * @throws SQLException if the execution of the query failed.
	 */
	protected void execute() throws SQLException {

		try {
			this.statement.executeBatch();
		} catch (SQLException se) {
			throw se;
		}
	}

		/**
	 * This clears the batch, meaning that the batch will be cleared,
	 * so that it could be reused.
	 *
	 * @throws SQLException
	 */
	protected void clear() throws SQLException {

		statementsInBatchCounter = 0;

		try {
			this.statement.clearBatch();
		} catch (SQLException se) {
			throw se;
		}
	}


	/**
	 * This closes the statement that is been used by the batch
	 * and is to be done before closing the Batch.
	 * Closing the statement is to be done only if there is an
	 * intension to stop using this Batch.
	 *
	 * @throws SQLException
	 */
	protected void closeStatement() throws SQLException {

		try {
			this.statement.close();
		} catch (SQLException se) {
			throw se;
		}
	}

	/**
	 * Returns the number of queries currently contained in the Batch.
	 * Should be called before the Batch's execute() method. When the Batch's
	 * clear() method is called, this value (value that is returned by this method)
	 * is set to 0.
	 *
	 * @return int, the number of queries currently contained in the Batch.
	 */
	public int getSize() {

		return statementsInBatchCounter;
	}

    /**
	 * This method performs a <code>processBatch</code> which
	 * will fill in the data in the query to be executed
	 * later on the batch.
	 *
	 * @param _element the report element we want to add.
	 *
	 * @return boolean, true if success.
	 */
	protected boolean addMetric(Elements _element) throws PssException {
		boolean successIndicator = true;
		try {
			// The counter is incremented before processBatch, so a failed add still counts toward
			// getSize and toward the flush threshold.
			statementsInBatchCounter ++;
			successIndicator = this.query.processBatch(this.statement, _element);
		} catch (PssException pss) {
					successIndicator = false;
					if (FocalController.rLogger.finerActive())							FocalController.rLogger.finer("3560038:Inserter.addMetric failed",pss);
		} catch (Exception se) {
					successIndicator = false;
					if (FocalController.rLogger.finerActive())							FocalController.rLogger.finer("3560039: Inserter.addMetric failed",se);
		} finally {
			if (FocalController.rLogger.finestActive())				FocalController.rLogger.finest("3560040: Inserter.addMetric returns status " + successIndicator);
		}
		return successIndicator;
	}
	}
}
