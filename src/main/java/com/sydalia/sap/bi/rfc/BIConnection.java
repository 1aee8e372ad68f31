package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton class which get SAP JCO connections.
 */
public class BIConnection {
	/**
	 * Created lazily by getInstance and shared by all callers; one object holds the pools of every
	 * SAP system seen so far.
	 */
	private static BIConnection instance = null;

	/**
	 * Maps a SID to the metadata repository created with its client pool, so getRepository returns
	 * null for a SID with no pool yet.
	 */
	private HashMap<String, IRepository> mRepository = null;

	/**
	 * SIDs whose client pools were added here; getInstance checks it to add each pool only once,
	 * and cleanUp removes exactly these pools.
	 */
	private ArrayList<String> mSidList = null;

	/**
	 * JCO exceptions and Errors are logged, not thrown, so the instance is still created; its SID
	 * may already be in mSidList with no pool behind it.
	 */
	private BIConnection(ConnectionParameters params) {
		try {
			mSidList = new ArrayList<String>();
			mRepository = new HashMap<String, IRepository>();
			createPool(params);
		} catch (JCO.Exception ex) {
			SapBiUtil.logger.severe("2330001", null, new Object[] { ex.getMessage() }, ex);
		} catch (Error err) {
			SapBiUtil.logger.severe("2330001", null, new Object[] { err.getMessage() }, err);
		}
	}

	/**
	 * Gets the object of single element of this class
	 * @param params The connection parameters
	 * @return this class instance.
	 */
	static public synchronized BIConnection getInstance(ConnectionParameters params) {
		// Synchronized, so two callers cannot both create the instance or add the same SID's pool
		// twice.
		if (instance == null) {
			// Singleton class is loaded for the first time.
			instance = new BIConnection(params);
		} else if (!instance.mSidList.contains(params.getSID())) {
			// Pool for the specific system is only created when needed.
			instance.createPool(params);
		}
		return instance;
	}

	/**
	 * Removes the client pools of all known systems.
	 */
	public void cleanUp() {
		// Not synchronized, so a cleanUp running alongside getInstance may modify the list while
		// it is being iterated.
		Iterator<String> it = mSidList.iterator();

		while (it.hasNext()) {
			JCO.removeClientPool(it.next());
		}

		// After clearing, a later getInstance for a known SID adds its pool again; the entries in
		// mRepository stay.
		mSidList.clear();
	}

	/**
	 * Get SAP connection.
	 * @param params SAP connection parameters
	 * @return SAP connection
	 * @throws SapBiException If a SAP related error occurs.
	 */
	synchronized public JCO.Client getClient(ConnectionParameters params) throws SapBiException {
		// Takes a connection from the pool named by the SID, so the pool for that SID must already
		// exist.
		try {
			return JCO.getClient(params.getSID());
		} catch (JCO.Exception e) {
			// Communication error means the BI system is down.

			if (e.getKey().equals("RFC_ERROR_COMMUNICATION")) {
				// Communication and logon failures are both reported as the system being down; any
				// other JCO key is rethrown unchanged.
				throw new SapBiIsDownException("BI system is down.", e);
			} else if (e.getKey().equals("RFC_ERROR_LOGON_FAILURE")) {
				throw new SapBiIsDownException("Falied to connect. BI system is probably down.", e);
			} else {
				// Other error keys
				throw e;
			}
		} catch (java.lang.Error err) {
			// General initialization errors, such as missing SAP JCO DLL
			throw new SapBiException("JCO initialization error. SAP JCO files may be missing", err);
		}
	}

	/**
	 * Release/close a SAP connection
	 * @param client The SAP connection to release
	 * @throws JCO.Exception If an SAP related I/O error occurs.
	 */
	public void releaseClient(JCO.Client client) throws JCO.Exception {
		// Each client taken with getClient must be returned here, or the pool of 10 connections
		// runs out.
		JCO.releaseClient(client);
	}

	/**
	 * Gets the repository object for the specific system
	 * @param params SAP connection parameters
	 * @return The repository or null if it hasn't been created yet.
	 */
	synchronized public IRepository getRepository(ConnectionParameters params) {
		// Read under the same lock as getClient so it sees the repositories added by createPool.
		return mRepository.get(params.getSID());
	}

	/**
	 * Called by the garbage collector on an object when not used any more. If the object is garbage collected (no longer reachable) this method may be called at any point in time. Forms the Destructor for this class. Cleans up the pool for this
	 * class.
	 * @exception Throwable
	 *                in case of any error.
	 * @see Object#finalize()
	 * @see #cleanUp()
	 */
	@Override
	protected void finalize() throws Throwable {

		// make sure the pool will be cleaned up !
		cleanUp();
		// Kept after cleanUp, so the pools are removed before the superclass finalizer runs.
		super.finalize();
	}

	/**
	 * Creates the pool of SAP connections, create the metadata repository
	 * @param params SAP connection parameters
	 */
	private void createPool(ConnectionParameters params) {
		// The SID names the client pool, the repository map key and the repository name, for
		// example "BW1" and "BW1_Repository".
		String sapSID = params.getSID();

		// The SID is added before the pool, so if addClientPool throws, the SID stays listed and a
		// retry for the same SID never builds the pool.
		mSidList.add(sapSID);

		// 10 is the maximum number of pooled connections for this SID.
		JCO.addClientPool(sapSID, 10, params.getClient(), params.getUser(), params.getPassword(), params.getLanguage(), params.getServer(), params.getSystemNumber());

		mRepository.put(sapSID, JCO.createRepository(sapSID + "_Repository", sapSID));
	}
}
