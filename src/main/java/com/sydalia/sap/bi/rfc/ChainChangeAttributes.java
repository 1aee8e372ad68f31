package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Process chain modification data
 */
public class ChainChangeAttributes extends FunctionModuleHandler {
	private RecordSet mSapRs;
	private SimpleDateFormat mDfm;

	/**
	 * Create a new object
	 * @param params The input parameters
	 * @throws SapBiException If a SAP related error occurs.
	 */
	public ChainChangeAttributes(Parameters params) throws SapBiException {
		super(params);

		ExecutionContext context = new ExecutionContext(params);

		// The function module is connected, then its parameters are set, then it is executed; the
		// result table can only be read after execute.
		connect(FunctionModuleConstants.BAPI_GET_CHAIN);
		send_parm(FunctionModuleConstants.FIELD_CHAIN, context.getProcessChainName());
		// Requests the "A" version of the chain's objects.
		send_parm(FunctionModuleConstants.FIELD_OBJECT_VERSION, "A");
		execute();

		// Get the result
		String[] fieldNameArr = new String[] {
			FunctionModuleConstants.FIELD_TIMESTAMP_NAME,
			FunctionModuleConstants.FIELD_TIMESTAMP,
			FunctionModuleConstants.FIELD_CREATED };
		// The field order fixes the column indexes used by the getters: 0 timestamp name, 1
		// timestamp, 2 created.
		mSapRs = table_to_record_set(FunctionModuleConstants.TABLE_CHAIN_ATTRIBUTES, fieldNameArr);

		// Parses 14-digit SAP timestamps, for example "20240102030405" is 2024-01-02 03:04:05 GMT.
		mDfm = new SimpleDateFormat("yyyyMMddHHmmss");
		// Parsing uses GMT, not the local zone.
		mDfm.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Get the user which modified the chain
	 * @return the user name
	 */
	public String getModifedBy() {
		// Reads only row 0; throws if the result table has no rows.
		return mSapRs.getObject(0, 0).toString();
	}

	/**
	 * Get the chain modification date
	 * @return The modification Date
	 */
	public Date getModified() {
		return sapTimeToDate(mSapRs.getObject(0, 1).toString());
	}

	/**
	 * Get the date the chain was created
	 * @return The date the chain was created
	 */
	public Date getCreated() {
		return sapTimeToDate(mSapRs.getObject(0, 2).toString());
	}

	/**
	 * Convert a SAP time stamp to Date
	 * @param s The time stamp
	 * @return A new date object
	 */
	private Date sapTimeToDate(String s) {
		// If the date is empty the first chatecter will be space. so just return null.
		if (s.charAt(0) == ' ') {
			// An empty timestamp begins with a space; it is returned as null, not parsed.
			return null;
		}
		try {
			return mDfm.parse(s);
		} catch (ParseException e) {
			// A timestamp that cannot be parsed also becomes null, so callers must handle null.
			return null;
		}
	}
}
