package com.sydalia.pw.summary;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one StsSummaryStatement object per Summary Table name and hands it
 * out by table name.
 **/
public class StsSummaryStatementsManager {
	/**
	 * Key (String) is the Summary Table name. Value (StsSummaryStatement) is the
	 * object.
	 **/
	private static HashMap<String, StsSummaryStatement> m_statementsMap = null;

	/**
	 * This method will provide the requesting method with the
	 * StsSummaryStatement object for the corresponding Summary Table name,
	 * building it on first request.
	 * 
	 * @param tableName
	 *            - Summary Table name
	 * @return
	 * @throws PssInternalException
	 **/
	public static synchronized StsSummaryStatement getSummaryStatement(
			final String tableName) throws PssInternalException {
		// The first request loads the ddml and snapshot map before any statement is built.
		if (m_statementsMap == null) {
			StsSummaryStatement.init();
			m_statementsMap = new HashMap<>(50);
		}
		StsSummaryStatement statement = m_statementsMap.get(tableName);
		if (statement == null) {
			try {
				statement = new StsSummaryStatement(tableName);
			} catch (Exception e) {
				StsSummaryStatement.init(); // rebuild ddml and all snapshots
				statement = new StsSummaryStatement(tableName);
			}
			m_statementsMap.put(tableName, statement);
		}
		return statement;
	}
	
	/**
	 * This method will rebuild every cached statement that includes Top N
	 * logic, so that the current Top N value is used.
	 * 
	 * @throws PssInternalException
	 **/
	public static synchronized void rebuildTopN() throws PssInternalException {
		if (m_statementsMap == null) {
			return;
		}
		// build the summary statement 
		for(Map.Entry<String, StsSummaryStatement> mapEntry: m_statementsMap.entrySet()) {
			// Only statements built with a Top N are rebuilt; the entry's value is replaced in
			// place, which does not change the map's structure during iteration.
			if (mapEntry.getValue().getTopN() > -1 ) {
				// this table requires rebuilding in order to reset Top N
				mapEntry.setValue(new StsSummaryStatement(mapEntry.getKey()));
			}
		}
	}


	/** Test case **/
	public static void main(String[] args) throws Exception {
		Summary.setTopnMap();
		System.out.println(StsSummaryStatementsManager
				.getSummaryStatement(args[0]));
	}
}
