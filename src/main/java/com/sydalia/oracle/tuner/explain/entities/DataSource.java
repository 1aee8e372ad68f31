/*
 * Holds a statement's dictionary, its previous-plan information and its current plan so they can
 * be serialized to a file under logs/oracle/<server>/<instance>/ and later read back. A new object
 * starts in work mode, where buildPrePlanInfo rebuilds the previous-plan data. An object loaded
 * through dataSourceFactory is switched to debug mode, so it keeps the data it was saved with.
 */
package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataSource implements Serializable {

	private static final long serialVersionUID = 17896386485L;
	private PreParseInformation m_dictionary;
	private PreviousPlanInformation m_previousPlanInfo;
	private PlanInformation m_planInformation;

	private boolean m_debugMode = false;
	private static final String pathSep = System.getProperty("file.separator");
	/**
	 * Relative prefix used by both writing and reading, so files resolve against the process
	 * working directory.
	 */
	private static final String DATA_FILE_HEADER_NAME = "logs" + pathSep + "oracle" + pathSep;

	public PreParseInformation getDictionary() {
		return m_dictionary;
	}

	public void setDictionary(PreParseInformation p_dictionary) {
		this.m_dictionary = p_dictionary;
	}

	public PreviousPlanInformation getPreviousPlanInfo() {
		return m_previousPlanInfo;
	}

	public void setPreviousPlanInfo(PreviousPlanInformation p_previousPlanInfo) {
		m_previousPlanInfo = p_previousPlanInfo;
	}

	/**
	 * Description: force build of previous plan info when in work mode
	 * @throws ExplainException 
	 *
	 */
	public void buildPrePlanInfo() throws ExplainException  {
		// In work mode the previous-plan information must already be set, because it is
		// dereferenced here.
		if (isWorkMode()) {
			m_previousPlanInfo.buildPrePlanInfo();
		}
	}

	public boolean isWorkMode() {
		return !m_debugMode;
	}

	public boolean isDebugMode() {
		return m_debugMode;
	}

	public void setDebugMode(boolean p_source) {
		this.m_debugMode = p_source;
	}

	public void writeDataSource(String p_serverName, String p_instanceName) {
		try {
			// Example: server "srv", instance "inst", statement 5 and plan instance 2 give
			// logs/oracle/srv/inst/5_2_<millis>_data_source.ds. The directories must already
			// exist, or the open fails with an IOException that is handled below.
			FileOutputStream l_file = new FileOutputStream(DATA_FILE_HEADER_NAME + p_serverName + pathSep + p_instanceName + pathSep + getPreviousPlanInfo().m_statementId + '_'
					+ getPreviousPlanInfo().getPlanInstanceId() + '_' + System.currentTimeMillis() + "_data_source.ds");
			try {
				ObjectOutputStream l_stream = new ObjectOutputStream(l_file);
				l_stream.writeObject(this);
				// The stream is flushed, then the underlying file is closed.
				l_stream.flush();
			} finally {
				l_file.close();
			}
		} catch (IOException error) {
			// A failed write is only logged as a warning, so callers get no signal that no file
			// was produced.
			TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_WARNING, "can not create support data for statement: " + getPreviousPlanInfo().getStatementId() + " istance: " + getPreviousPlanInfo().getPlanInstanceId(),
					error);
		}
	}

	/**
	 * The name is relative to logs/oracle/, so it must include the server and instance
	 * subdirectories. Debug mode is forced on, whatever value was serialized.
	 */
	public static DataSource dataSourceFactory(String p_fileName) throws IOException, ClassNotFoundException {
		FileInputStream l_file = new FileInputStream(DATA_FILE_HEADER_NAME + p_fileName);
		ObjectInputStream l_stream = new ObjectInputStream(l_file);
		DataSource ds = (DataSource) l_stream.readObject();
		ds.setDebugMode(true);
		return ds;
	}


	public PlanInformation getPlanInformation() {
		return m_planInformation;
	}

	public void setPlanInformation(PlanInformation p_planInformation) {
		m_planInformation = p_planInformation;
	}
}
