/*
 * Looks up a numeric ID for a record by building a SELECT query from its string fields, running it
 * through QueriesBuilder and reading the first returned row. init reads the table name from
 * configuration, and doStep uses createSelectQuery, which relies on getRecordFieldValue and
 * escapeLiteral to form the literal values. A record with an empty lookup value passes through
 * untouched. A query that returns no result or no row fails the record with a StepStatus message
 * instead of throwing.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;

public class IDLookupStep extends AbstractStep {

	public String fieldStringValue;
	public String fieldAdditionalStringValue=null;
	public String fieldAdditionalStringValuePage=null;
	public String fieldID;

	public String dbColumnStringValue;
	public String dbColumnAdditionalStringValue=null;
	public String dbColumnAdditionalStringValue2=null;
	public String dbColumnID;
	public String lookupTableName;

	public void init(Conf conf){
		super.init(conf);
		// The table name comes from the "lookup-table-name" child and is put into the from clause
		// as is, without escaping.
		lookupTableName = conf.getConf("lookup-table-name").getValue();

	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record tacRecord, Collection<Record> outputRecords) {

		// An empty lookup value skips the query and passes the record on with OK status, so
		// fieldID is left unset.
		if(tacRecord.getStringValue(fieldStringValue).equals("")){
			// todo:set unknown

			outputRecords.add(tacRecord);
			return StepStatus.OK;
		}

		QueriesBuilder qb = new QueriesBuilder("pw", true);
		String lookupQuery = createSelectQuery(tacRecord);
		qb.addFreeQuery("", lookupQuery , null);
		Document result = null;
		try {
			// A RetrieverException is only printed, and the null result is then turned into a
			// failing status by the check below.
			result = qb.runRequestInFocal();
		} catch (RetrieverException e) {
			e.printStackTrace();
		}

		if(result  == null)
			return new StepStatus("cannot run query in focal");

		// Only the first row element under rowset is read, so any further matching rows are
		// ignored.
		Element firstResult = result.getRootElement().getChild("rowset").getChild("row");
		if(firstResult == null)
			return new StepStatus("cannot find id for " + fieldStringValue+ "\r\n" + "Query: " + lookupQuery);
		// The ID column's text must parse as a long. For example, "42" is stored as 42 in fieldID.
		long id = Long.parseLong(firstResult.getChild(dbColumnID).getValue());
		tacRecord.setLongValue(fieldID,id);
		outputRecords.add(tacRecord);
		return StepStatus.OK;
	}

	/**
	 * For example, a lookup value "O'Brien.com" becomes SELECT <id> from <table> where <col>=
	 * 'o''brien.com', with one "and" clause added for each optional value that is present.
	 */
	private String createSelectQuery(Record tacRecord) {
		StringBuilder selectQuery = new StringBuilder("SELECT ");
		selectQuery.append(dbColumnID); // tac id
		selectQuery.append(" from ");
		selectQuery.append(lookupTableName);
		selectQuery.append(" where ");
		selectQuery.append(dbColumnStringValue);
		selectQuery.append("=");
		selectQuery.append(" '");
		selectQuery.append(escapeLiteral(getRecordFieldValue(tacRecord,fieldStringValue))); // tac Domain
		selectQuery.append("'");
		if((fieldAdditionalStringValue != null) && (tacRecord.getStringValue(fieldAdditionalStringValue) != null) && (!tacRecord.getStringValue(fieldAdditionalStringValue).equals(""))){
			selectQuery.append(" and ");
			selectQuery.append(dbColumnAdditionalStringValue);
			selectQuery.append("=");
			selectQuery.append(" '");
			selectQuery.append(escapeLiteral(getRecordFieldValue(tacRecord,fieldAdditionalStringValue))); // tsrDomain
			selectQuery.append("'");
		}

		// Unlike the main and first additional values, the page value is escaped but not
		// lowercased.
		if(fieldAdditionalStringValuePage != null){
			String additional = tacRecord.getStringValue(fieldAdditionalStringValuePage);
			if (additional != null && additional.length() != 0) {
				selectQuery.append(" and ");
				selectQuery.append(dbColumnAdditionalStringValue2);
				selectQuery.append("=");
				selectQuery.append(" '");
				selectQuery.append(escapeLiteral(additional));
				selectQuery.append("'");
			}
		}
		return selectQuery.toString();
	}

	/** Doubles single quotes so the value stays inside its SQL string literal. */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Helper methods for doStep
	 */

	protected String getRecordFieldValue(Record inputRecord, String field) {
		// Lowercases the value so the query compares lowercase text, whatever case the record
		// holds.
		return inputRecord.getStringValue(field).toLowerCase(); // case-insensitive domain name search
	}
}
