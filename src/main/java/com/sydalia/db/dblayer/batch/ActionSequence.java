package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Definition of a sequence of SQL batches, executed one after another on the same connection
 * and in the same transaction. Each child element of the definition is a batch definition
 * (statement, nested-query, sequence or ref). The result of the last batch is the result of the
 * sequence.
 */
public class ActionSequence extends SQLBatch {
	private SQLBatch[] actions = null;

	/**
	 * Constructor.
	 * @param name name of the sequence batch.
	 * @param fileName name of the file which is used to load instance definition.
	 * @param definition XML element which contains the sequence definition.
	 * @exception BatchLoadException
	 */
	ActionSequence(String name, String fileName, Element definition) throws DBLayerException {
		super(name, fileName, definition);

		List actionsDef = definition.getChildren();
		if(actionsDef.isEmpty())
			throw new BatchLoadException(fullName, "At least one batch defintion is expected in the sequence.");

		actions = new SQLBatch[actionsDef.size()];
		for(int i = 0; i < actions.length; i++)
			actions[i] = SQLBatchFactory.getInstance().createBatch(fileName, (Element)actionsDef.get(i));
	}

	@Override
	public RowSet execute(DBConnection conn, Properties batchProperties, Object[] bindVars, boolean commit) throws DBLayerException {
		RowSet res = null;
		for(int i = 0; i < actions.length; i++) {
			// Only the last result is returned, so the result of the previous batch is closed
			// before the next one runs.
			if(res != null)
				res.close();
			// The batches run in one transaction, which is committed only after the last one.
			res = actions[i].execute(conn, batchProperties, bindVars, false);
		}

		if(commit)
			conn.commit();

		return res;
	}
}
