package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.stepsimp.AbstractHashcodeStep;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.stepsimp.urllookupimp.URLParameterPartLogic;
import com.sydalia.ifweb.dataloader.stepsimp.urllookupimp.URLPathPartLogic;

import java.util.Collection;

/**
 * The URLLookupStep is a Step that looks up the URL data associated with each
 * incoming row and fills the URL record (protocol, path part, parameter part,
 * file extension, title and SMT hash) that is stored for it.
 * Rows with an empty path part are passed on unchanged.
 *
 */
public class URLLookupStep extends AbstractHashcodeStep
{
	protected boolean isEmptyProtocolAllowed;
	protected boolean useCaseSensitiveForParameterPart;

	/**
	 * Holds Maximum title length.
	 */
	protected long maxTitleLength;

	/**
	 * Contains suffix used for cut titles.
	 */
	protected String reapedTitleSuffix;

	protected Record urlRecord = null;

	protected URLPathPartLogic pathLogic = null;
	protected URLParameterPartLogic parameterLogic = null;

	public String fieldURL; //Input Fields
	protected String fieldStepName;
	
	protected long maxPathPartLength;

	public String fieldURLID; //Input Fields
	public String fieldDomainID;
	public String fieldDomainName;
	public String fieldProtocol;
	public String fieldPathPart;
	public String fieldSplitter;
	public String fieldParmPart;
	public String fieldUnanalyzedParmPart;
	public String fieldTitle;
	public String fieldAdditional;
	public String fieldURLFileExt;
	public String FieldParmSeparator;
	
	// New Field Names.
	public String dbFieldURLID	= "WWUL_URL_ID";
	public String dbFieldURLHash = "WWUL_URL_HASH";
	public String dbFieldDomainID = "WWUL_WWDO_ID";
	public String dbFieldProtocol = "WWUL_PROTOCOL";
	public String dbFieldPathPart = "WWUL_PATH_PART";
	public String dbFieldSplitter = "WWUL_SPLITTER";
	public String dbFieldParmPart = "WWUL_PARM_PART";
	public String dbFieldURLFileExt = "WWUL_URL_FILE_EXT";
	public String dbFieldAdditional = "WWUL_ADDITIONAL";
	public String dbFieldTitle = "WWUL_TITLE";
	public String dbFieldSMTHash = "WWUL_SMT_HASH";

	/**
	 * Initialize Step.
	 *
	 * @param conf Conf
	 */
	@Override
	public void init(final Conf conf)
	{
		super.init(conf);

		//
		// Set Maximum title length.
		//

		maxTitleLength = conf.getLong("max-title-length",256);
		reapedTitleSuffix = conf.getString("suffix-for-cut-titles","...");
	}


	@Override
	public StepStatus doStep(Record record, Collection <Record> recordList) throws StepException {
		// A path part of length 0 skips the whole lookup. The record is passed on with no URL ID
		// set.
		if (record.getStringValue(fieldPathPart).length() == 0)
		{
			recordList.add(record);
			Logger.trace(LoggerContextInterface.DATALOADER_CONTEXT,Logger.FINEST,
					"Skipping normalization step since path part is empty.\nRecord: " + record);

			return StepStatus.OK;
		}
		//
		// Build up the additional record as a function of the input record.
		//
		Record additionalRecord = buildAddional(record);

		//
		// Set the additional field value of the normalized record graph.
		//
		setAdditionalFieldValue(record,additionalRecord);

		// The additional record is stored only after the base lookup has run, and only if that
		// step threw no exception.
		StepStatus res = super.doStep(record, recordList);
		storeAdditional(record, additionalRecord);
		return res;
	}

	protected void updateNormalRecord(ReadOnlyRecord record) {
		if (record == null)
		{
			return;
		}

		// Only normalization records whose SMT hash is still 0 get updated. A record with any
		// other hash is left alone.
		long smtHash = record.getLongValue(dbFieldSMTHash);

		if (smtHash != 0L) return;
		try
		{
			normalRecord.setLongValue(dbFieldURLID, record.getLongValue(dbFieldURLID));
			normalRepository.update(normalRecord);
		}
		catch (DataRepositoryException e)
		{
			// A failed update is only logged, and the step goes on.
			Logger.trace(LoggerContextInterface.DATALOADER_CONTEXT,Logger.WARNING,e,"cannot update SMT_HASH field in normalization record " + record);
			e.printStackTrace();
		}
	}

	protected Record fillRecord(Record urlRecord, Record record) throws StepException {
		long domainID = record.getLongValue(fieldDomainID);
		// The SMT string is built from the untruncated path and parameter parts. The hash can
		// therefore differ from the stored, truncated fields.
		String smtUrl = record.getStringValue(fieldPathPart).toLowerCase();

		// The following could cause a DB constraint violation
		String pathPart = record.getStringValue(fieldPathPart);
		String paramPart = record.getStringValue(fieldParmPart);

		// Parts over 1024 characters are cut to their first 1023 characters, so that the database
		// column limit is not hit.
		if (pathPart.length() > 1024)
		{
			pathPart = pathPart.substring(0,1023);
			Logger.trace(Logger.FINE,"URLLookupStep: Path part was truncated (exceeded maximum length 1024)" + 
					"Path part: " + record.getStringValue(fieldPathPart));
		}
		if (paramPart.length() > 1024)
		{
			paramPart = paramPart.substring(0,1023);
			Logger.trace(Logger.FINE,"URLLookupStep: Parameter part was truncated (exceeded maximum length 1024)" + 
					"Path part: " + record.getStringValue(fieldPathPart));
		}
		urlRecord.setLongValue(dbFieldDomainID, domainID);
		urlRecord.setStringValue(dbFieldProtocol, record.getStringValue(fieldProtocol).toLowerCase());
		urlRecord.setStringValue(dbFieldPathPart, pathPart.toLowerCase());
		urlRecord.setStringValue(dbFieldSplitter, record.getStringValue(fieldSplitter).toLowerCase());
		// The splitter goes into the hash string only when there is a parameter part, so a URL
		// with no parameters hashes the same with or without a splitter.
		if (!record.getStringValue(fieldParmPart).equals(""))
		{
			smtUrl += record.getStringValue(fieldSplitter).toLowerCase();
		}
		// Defaults to false, which lowercases the parameter part, unless a subclass or
		// configuration sets it.
		if (useCaseSensitiveForParameterPart == true)
		{
			urlRecord.setStringValue(dbFieldParmPart,paramPart);
			smtUrl += record.getStringValue(fieldParmPart);
		}
		else
		{
			urlRecord.setStringValue(dbFieldParmPart,paramPart.toLowerCase());
			smtUrl += record.getStringValue(fieldParmPart).toLowerCase();
		}
		urlRecord.setStringValue(dbFieldURLFileExt, record.getStringValue(fieldURLFileExt).toLowerCase());
		urlRecord.setStringValue(dbFieldAdditional, record.getStringValue(fieldAdditional));
		urlRecord.setLongValue(dbFieldSMTHash, (long)smtUrl.hashCode());

		handleTitle(record,urlRecord);
		return urlRecord;
	}

	/**
	 * Handle titles - cuts off titles that are too long and add special mark at the end of each title cut off.
	 * @param record: The record to be handled.
	 * @param urlRecord: The URL record associated with the record.
	 * @return void.
	 */
	protected void handleTitle(Record record, Record urlRecord)
	{
		String title = record.getStringValue(fieldTitle);

		// Long titles are cut so that text plus suffix is exactly maxTitleLength. For example,
		// with 256 and "..." a title keeps 253 characters plus "...". A suffix longer than the
		// maximum makes the end index negative, which throws.
		if (title.length() > maxTitleLength)
		{
			title = title.substring(0,(int)(maxTitleLength - reapedTitleSuffix.length())) + reapedTitleSuffix;
		}

		urlRecord.setStringValue(dbFieldTitle, title);
	}

	/**
	 * Sets the additional field of the record; empty by default.
	 * @param record: Record
	 * @param additionalRecord: Record
	 * @return void
	 */
	protected void setAdditionalFieldValue(Record record, Record additionalRecord)
	{
		// Clears the additional field. Subclasses override this to fill it from the additional
		// record.
		record.setStringValue(fieldAdditional,"");
	}
	/**
	 * Checks whether a normalization record is available.
	 * @param baseRecord: Record
	 * @return boolean
	 */

	protected boolean isOK(Record baseRecord)
	{
		if(getNormalRecord() == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Builds the additional record for the input record; none by default.
	 * @param inputRec: Record
	 * @return Record
	 */

	protected Record buildAddional(Record inputRec)
	{
		// The null return means the base class has no additional record. Subclasses that need one
		// override this together with storeAdditional.
		return null;
	}

	// Override this method in extending classes which use additional record. 
	protected void storeAdditional(Record record, Record additionalRecord) throws StepException
	{
	}	
}
