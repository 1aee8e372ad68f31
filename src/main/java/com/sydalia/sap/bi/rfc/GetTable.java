/*
 * Runs RFC_READ_TABLE in its constructor and then iterates the DATA rows, splitting each line on
 * ";" into one string per selected field. wherePredicates become OPTIONS text rows and selectList
 * becomes FIELDS rows.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sap.mw.jco.JCO;

import java.util.Iterator;

public class GetTable extends FunctionModuleHandler implements Iterable<String[]> {
	
	private JCO.Table m_table;
	/**
	 * Count of selected fields; used as the split limit.
	 */
	int m_fieldCount;
	private static final String DELIMITER = ";";
	
	public GetTable (ConnectionParameters params, String tableName, String[] selectList, String[] wherePredicates) throws SapBiException
	{
		super(params);
		connect("RFC_READ_TABLE");
		send_parm("QUERY_TABLE", tableName);
		send_parm("DELIMITER", DELIMITER);
		send_table("OPTIONS", "TEXT", wherePredicates);
		send_table("FIELDS", "FIELDNAME", selectList);
		execute();
		m_table = get_table("DATA");
		m_fieldCount = selectList.length;
	}

	@Override
	public Iterator<String[]> iterator() {
		return new Iterator<String[]>(){
			int pos = 0;

			@Override
			public boolean hasNext() {
				return pos < m_table.getNumRows();
			}

			@Override
			public String[] next() {
				m_table.setRow(pos++);
				String s = m_table.getString(0);
				// The limit keeps extra ";" in the last field: with 3 fields "A;B;C;D" gives
				// "A","B","C;D". A line with fewer delimiters gives a shorter array.
				return s.split(DELIMITER, m_fieldCount);
			}

			@Override
			public void remove() {
				throw new java.lang.UnsupportedOperationException();
			}
		};
	}

}
