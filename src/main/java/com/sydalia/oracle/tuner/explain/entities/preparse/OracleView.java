/*
 * Holds a view's metadata and defining text and turns them into a CREATE OR REPLACE VIEW script.
 * The constructor reads the view text from the current raw row before init, because init advances
 * the cursor to load the column rows. produceCreateStatement lists the loaded column names in
 * insertion order and appends the stored text as is.
 */
package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.SQLException;
import java.util.Iterator;

/** 
 * Oracle view metadata.
 */

public class OracleView extends OracleColumnableObject implements InterfaceCreateableDbObject {
	/*
	 * members
	 */
	private final String m_viewText;

	
	/**
	 * A unique identifier for Serialization.
	 */
	private static final long serialVersionUID = 76532539453968L;

	// **********************************************************************
	// * C'tor
	// **********************************************************************
	/**
	 * its mandatory to give a PreParseRawData record as the input to this Ctor.
	 */
	public OracleView(PreParseRawData preParseRawData) throws SQLException, ExplainException {
		// Must come before super.init: init calls next() on the raw data, after which column 11
		// belongs to a column row, not the view row.
		m_viewText = preParseRawData.getViewText();		
		super.init(preParseRawData);
	}
	
	//**********************************************************************************************
	// * Accessors
	//**********************************************************************************************
	 public String getViewText() { return m_viewText;} 
	 
	// **********************************************************************
	// * Public methods
	// **********************************************************************
	@Override
	public void print()
	{
		// Base fields are logged first, then the view text.
		super.print();
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "ViewText: " + m_viewText);
	}
	
	@Override
	public String produceCreateStatement() {
		StringBuffer result = new StringBuffer(200);
		boolean      isFirstColumn;

		// Create the view 
		result.append("-- Create view \nCREATE OR REPLACE VIEW \"").append(
				getObjectOwner()).append('\"').append(".\"").append(
				getObjectName()).append("\"\n(");

		// Tracks whether a comma is needed, so that commas go only between emitted names and not
		// before skipped entries such as the ROWID with position 0.
		isFirstColumn = true;
		for (Iterator iterator = getColumns().values().iterator(); iterator.hasNext();) {
			OracleColumn column = (OracleColumn) iterator.next();
			// Note that we don't want to output the rowid which is inserted in
			// each table.
			if (column.getPosition() > 0) {
				if (isFirstColumn) {
					isFirstColumn = false;
				} else {
					result.append(',');
				}

				// Only quoted names are written, with no types; e.g. columns A and B give
				// ("A","B").
				result.append('\"').append(column.getName()).append('\"');
			}
		}
		// The view text is appended unchanged, followed by a newline and a semicolon terminator.
		result.append(")\nAS\n").append(getViewText()).append("\n;\n");
		return result.toString();
	}

}
