package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.shared.util.collection.Like;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.stepsimp.urllookupimp.URLParameterPartLogic;
import com.sydalia.ifweb.dataloader.stepsimp.urllookupimp.URLPathPartLogic;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implements steps that extracts and assign URL parts from the record.<br>
 * This steps extracts the different URL parts, such as: path part, parameter
 * part, file extension and adds them as fields in a single record. This step is
 * expecting to get a single record as an input, and will produce a single
 * record as an output.<br>
 * The step takes the URL and delimiters based on DomainName, according to the
 * repository containng a domain name patterns with different delimiters.
 * The step simply takes the domain name field
 * of the input, and tries to find a record for this domain. If found, assigns
 * it. Otherwise, uses a default delimiter.<br>
 * <pre>
 * <b>Configuration attributes:</b>
 *		<table border=1 width="100%">
 *      <tr><th width="30%">Name</th>
 *      	<th width="10%">Qty</th>
 *         	<th width="60%">Description</th></tr>
 *      <tr><td valign="top">url-delimiter-repository</td>
 *      	<td valign="top">M</td>
 *         	<td valign="top">The repository that contains the different url
 *							delimiters.
 *				<br>format: first level is 'url-delimiter-repository'.
 *              <br>&nbsp;&nbsp;attributes of the repository:
 *              		...Please refer to a specific repository for details of
 *                      each implementation
 * 	    		</td></tr>
 *	  <tr><td valign="top">url-path-logic</td>
 *      	<td valign="top">M</td>
 *         	<td valign="top">Class that will analyze the URL path part.
 *				<br>format: first level is 'url-path-logic'.
 *   			<br>&nbsp;&nbsp;className: Class implementing
 *              		com.sydalia.ifweb.dataloader.stepsimp.urllookupimp.URLPathPartLogic
 * 	    		</td></tr>
 *	  <tr><td valign="top">url-parmeter-logic</td>
 *      	<td valign="top">M</td>
 *         	<td valign="top">Class that will analyze the URL parameter part.
 *				<br>format: first level is 'url-parmeter-logic'.
 *   			<br>&nbsp;&nbsp;className: Class implementing
 *              		com.sydalia.ifweb.dataloader.stepsimp.urllookupimp.URLParameterPartLogic
 * 	    		</td></tr>
 *	  <tr><td valign="top">empty-protocol</td>
 *      	<td valign="top">O</td>
 *         	<td valign="top">True - will have a default value of no protocol <br>
 *			else will assume URL has a protocol. [default=false]</td></tr>
 *	  <tr><td valign="top">use-case-sensitive-for-url-parameter-part</td>
 *      	<td valign="top">O</td>
 *    		<td valign="top">True - will treat URL parameter part as case sensitive <br>
 *			else will treat URL parameter part as case insensitive. [default=false]</td></tr>
 *	  <tr><td valign="top">max-title-length</td>
 *      	<td valign="top">O</td>
 *         	<td valign="top">Default value is 256, but can be set by validation parameters.
 *			Sets the maximal length for a title. Used for cutting long titles.
 *			[default=256]</td></tr>
 *	  <tr><td valign="top">suffix-for-cut-titles</td>
 *      	<td valign="top">O</td>
 *         	<td valign="top">Default value is "..." but can be set by validation parameters.
 *			Sets the suffix to be attached when titles are cut. [default="..."]</td></tr>
 *	  <tr><td valign="top">max-path-part-length</td>
 *      	<td valign="top">O</td>
 *         	<td valign="top">Default value is 1024, but can be set by validation parameters.
 *			Determines maximal length of URL path part in the record. [default=1024]</td></tr>
 *		</table>
 * </pre>
 * <pre>
 * <b>Expected Input Fields:</b>
 *		<table border=1 width="100%">
 *	    <tr><th width="30%">Name</th> <th width="20%">Type</th> <th width="50%">Description</th></tr>
 *		<tr><td valign="top"> INPUT_FIELD_URL </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The input field containing the URL. </td></tr>
 *		<tr><td valign="top">INPUT_FIELD_DOMAIN_NAME </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The input field containing the domain name extracted
 *							 from the URL. </td></tr>
 *		<tr><td valign="top">INPUT_FIELD_PROTOCOL</td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> Protocol. </td></tr>
 *		</table>
 * </pre>
 * <pre>
 * <b>Output Fields:</b>
 *		<table border=1 width="100%">
 *	    <tr><th width="20%">Name</th> <th width="20%">Type</th> <th width="50%">Description</th></tr>
 *		<tr><td valign="top"> PATH_PART </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The URL path part. (after removing protocol, domain name,
 *					and parameters). </td></tr>
 *		<tr><td valign="top"> SPLITTER </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> Delimiter - splitter. (between path part and parameter part) </td></tr>
 *		<tr><td valign="top"> PARM_PART </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The analyzed parameter part. </td></tr>
 *		<tr><td valign="top"> UNANALYZED_PARM_PART </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The raw parameter part. For example, if URL path is<br>
 *				<code>http://www.site.example/first.html?a;b=B;c?</code><br>
 *				the parameter part is 'a;b=B;c?' </td></tr>
 *		<tr><td valign="top"> URL_FILE_EXT </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The file extension of the path part. </td></tr>
 *		<tr><td valign="top"> PARM_SEPARATOR </td>
 *			<td valign="top"> String </td>
 *			<td valign="top"> The parameter separator. (Extracted from delimiter
 *			record as filled in the reference to the repository) </td></tr>
 *		</table>
 * </pre>
 *
 * @see DataRepository
 */
public class ExtractURLPartsStep extends AbstractStep {
	/** If True - Accepts URLs without protocol */
	protected boolean isEmptyProtocolAllowed;
	/** If true, parameter URL will be treated as case sensitive */
	protected boolean useCaseSensitiveForParameterPart;
	/** Used to put maximal length on titles */
	protected long maxTitleLength;
	/** Used when title is cut needed to append suffix */
	protected String reapedTitleSuffix;

	protected Record    				urlRecord     				= null;

	/** The current delimiters */
	protected ReadOnlyRecord			delimiterRecord				= null;
	/** Default delimiter */
	protected ReadOnlyRecord			defaultDelimiterRecord		= null;
	/** the identified rule. mainly for use by inheriting classes.
	 * For example at first can hold general (file, dir), and
	 * than refined according to file extension and dir specific naming conventions */
	protected ReadOnlyRecord			ruleRecord					= null;
	/** Analyzes the URL path part */
	protected URLPathPartLogic			pathLogic					= null;
	/** Analyzes the URL parameter part */
	protected URLParameterPartLogic		parameterLogic				= null;

	protected DataRepository			urlDelimiterRepository		= null;

	protected String	fieldStepName;

	protected long maxPathPartLength;

	/** Record field name for URL. */
	public String fieldURL;
	/** Record field name for domain ID. */
	public String fieldDomainID;
	/** Record field name for domain name. */
	public String fieldDomainName;
	/** URL Protocol */
	public String fieldProtocol;
	/** Record field name for URL path part */
	public String fieldPathPart;
	/** Record field name for URL splitter. */
	public String fieldSplitter;
	/** Record field name for URL parameter part */
	public String fieldParmPart;
	/** Record field name for the raw URL parameter part */
	public String fieldUnanalyzedParmPart;
	/** Record field name for title */
	public String fieldTitle;
	/** Record field name for additional data: can be set by inheriting classes
	 * and then used through the flow (but you need to add this step first in your flow)
	 */
	public String fieldAdditional;
	/** Record field name for URL file extension */
	public String FieldURLFileExt;
	/** Parameter separator */
	public String FieldParmSeparator;

	// delimiter fields
	/** Record field name for domain ID in delimiter record. */
	public String dbFieldDelimiterID = "WWUD_ID";
	/** Record field name for domain name in delimiter record. */
	public String dbFieldDomainName = "WWUD_DOMAIN_NAME";
	/** Record field name for rule type in delimiter record for path analyze. */
	public String dbFieldPathRuleType = "WWUD_PATH_RULE_TYPE";
	/** Record field name for path separator in delimiter record. */
	public String dbFieldPathSeparator = "WWUD_PATH_SEPARATOR";
	/** Record field name for path part assignment in delimiter record. */
	public String dbFieldPathPartAssignment = "WWUD_PATH_ASSIGNMENT";
	/** Record field name for file extension splitter in delimiter record. */
	public String dbFieldFileExtensionSplitter = "WWUD_FILE_EXTENSION_SPLITTER";
	/** Record field name for parameter delimiter separator. */
	public String dbFieldDelimiterSplitter = "WWUD_SPLITTER";
	// parm fields
	/** Record field name for rule type in delimiter record for parameter analyze. */
	public String dbFieldParmRuleType = "WWUD_PARAMETER_RULE_TYPE";
	/** Record field name for URL path separator in delimiter record. */
	public String dbFieldParmSeparator = "WWUD_PARAMETER_SEPARATOR";
	/** Record field name for parameter assignment in delimiter record. */
	public String dbFieldParmPartAssignment = "WWUD_PARAMETER_ASSIGNMENT";


	/** Length of file extension */
    public static final int FILE_EXT_LENGTH = 5;

    /** Indicates if URL path of previous and current is same (then State record has filled previous) */
	public final static long IS_NOT_NEW_URL	= 0;
    /** Indicates if URL path of previous and current is different (then State record has filled previous) */
	public final static long IS_NEW_URL		= 1;
    /** Maximal url path length in state record */
	public final static long MAX_PATH_LENGTH= 1024;

	/**
	 * Inherited method.
	 * @see com.sydalia.api.dataloader.steps.Step#init(Conf)
	 */
	@Override
	public void init(Conf conf) {
		// Base setup runs first so the fields and settings it handles are in place before the
		// repositories and logic classes are built.
		super.init(conf);

    	// The delimiter repository is built before the default delimiter record, because
    	// createDefaultDelimiterRecord asks this repository for a new record.
    	urlDelimiterRepository = (DataRepository)InstanceFactory.newInstance(
				conf.getConf("url-delimiter-repository"));

		// A load failure here is rethrown as a runtime exception, so init stops and the step is
		// never left with an unloaded repository.
		try {
			urlDelimiterRepository.reload();
   		} catch (DataRepositoryException drex) {
   			throw new DataLoaderRTException(drex);
   		}

		pathLogic = (URLPathPartLogic)InstanceFactory.newInstance(
				conf.getConf("url-path-logic"));
		parameterLogic = (URLParameterPartLogic)InstanceFactory.newInstance(
				conf.getConf("url-parmeter-logic"));

		isEmptyProtocolAllowed = conf.getBoolean("empty-protocol", false);
		useCaseSensitiveForParameterPart = conf.getBoolean("use-case-sensitive-for-url-parameter-part", false);

		// Titles longer than this are cut and the suffix is appended. The default is 256
		// characters with "...".
		maxTitleLength      = conf.getLong("max-title-length", 256);
		reapedTitleSuffix   = conf.getString("suffix-for-cut-titles", "...");

		createDefaultDelimiterRecord(conf);

		// Path parts of this length or longer are cut in analyzeURLParts. The default is
		// MAX_PATH_LENGTH (1024).
		maxPathPartLength = conf.getLong("max-path-part-length", MAX_PATH_LENGTH);
	}

	/**
   	 * Inherited method.
   	 * @see com.sydalia.api.dataloader.steps.Step#doStep(Record, Collection< Record >)
   	 */
	@Override
	public StepStatus doStep(Record inputRecord,
			Collection<Record> outputRecords) throws StepException {

		// The record is changed in place and passed on as the single output, so this step always
		// emits exactly one record per input.
		analyzeURLParts(inputRecord);
		outputRecords.add(inputRecord);
		return StepStatus.OK;
	}

	/**
	 * Analyzes and store URL parts in record: protocol, path, parameter and file extension.
	 * @param resultRecord Record for storing info about URL.
	 * */
	protected Record analyzeURLParts(Record resultRecord) throws StepException {

		String URL = resultRecord.getStringValue(fieldURL);
		String domainName = resultRecord.getStringValue(fieldDomainName);

		try {
			// These defaults are written when the URL has nothing after the domain: path "/" and
			// empty splitter, parameter and extension fields.
			String pathPart = "/";
			String unanalyzedParameterPart = "";
			String parameterPart = "";
			String splitter = "";
			String fileExt = "";
			int endPosition = -1;

			String protocol = resultRecord.getStringValue(fieldProtocol);
			// When there is no "//", this gives -1. That is below any length, so the whole URL is
			// then treated as the URI.
			endPosition = extractDomainEndPosition(URL);

			// find delimiters
			delimiterRecord = findDelimiterByDomainName(domainName);
			if(endPosition < URL.length()) {
				String uri = extractURI(URL, endPosition);

				// send rule to path logic
				pathLogic.manage(
						delimiterRecord.getLongValue(dbFieldDelimiterID),
						delimiterRecord.getLongValue(dbFieldPathRuleType),
						delimiterRecord.getStringValue(dbFieldPathSeparator),
						delimiterRecord.getStringValue(dbFieldPathPartAssignment),
						delimiterRecord.getStringValue(dbFieldFileExtensionSplitter));
				// The delimiter record must already be looked up at this point, because
				// getSplitterPosition reads the splitter from it.
				int splitterPosition = getSplitterPosition(resultRecord, uri);
				// With no splitter in the URI, the whole URI is the path and the parameter fields
				// stay empty.
				if ( splitterPosition == -1 ) {
					pathPart = pathLogic.analyzePart(uri);
				} else {
					// Only the text before the splitter goes to the path logic. For
					// "/a/b.html?x=1" with "?", that is "/a/b.html".
					pathPart = pathLogic.analyzePart(uri.substring(0, splitterPosition));
					// send rule to parm logic
					parameterLogic.manage(
							delimiterRecord.getLongValue(dbFieldDelimiterID),
							delimiterRecord.getLongValue(dbFieldParmRuleType),
							delimiterRecord.getStringValue(dbFieldParmSeparator),
							delimiterRecord.getStringValue(dbFieldParmPartAssignment));

					// This skips exactly one character at the splitter position, so "/a?x=1" gives
					// "x=1". The default splitter "?" is one character long.
					unanalyzedParameterPart = uri.substring(splitterPosition + 1);

					parameterPart = parameterLogic.analyzePart(unanalyzedParameterPart);
					splitter = delimiterRecord.getStringValue(dbFieldDelimiterSplitter);
				}
				// The extension is taken from the analyzed path, not the raw URI, and is limited
				// to FILE_EXT_LENGTH (5) characters.
				fileExt = pathLogic.extractFileExtension(pathPart, FILE_EXT_LENGTH);
			}

			// At exactly the limit, the length is logged and the substring leaves the text
			// unchanged. With a limit of 1024, a 1500-character path keeps its first 1024.
			if ( pathPart.length() >= maxPathPartLength ) {
				Logger.info("6510051", String.valueOf(maxPathPartLength));
				Logger.trace(Logger.FINE, "URL path part (before shorten) is:\r\n[" + pathPart + "]");
				// The cast to int is needed for substring. The limit is a long read from
				// configuration.
				pathPart = pathPart.substring(0, (int)(maxPathPartLength));
			}

			resultRecord.setStringValue(fieldProtocol, protocol);
			resultRecord.setStringValue(fieldPathPart, pathPart);
			resultRecord.setStringValue(fieldSplitter, splitter);
			resultRecord.setStringValue(fieldParmPart, parameterPart);
			resultRecord.setStringValue(fieldUnanalyzedParmPart, unanalyzedParameterPart);
			resultRecord.setStringValue(FieldURLFileExt, fileExt);
			resultRecord.setStringValue(FieldParmSeparator,
					delimiterRecord.getStringValue(dbFieldParmSeparator));

		} catch (DataRepositoryException dre) {
			throw new StepException(dre);
		}

		return urlRecord;
	}

	/**
	 * Extracts protocol from url.
	 * @param urlColumn string in a data base where url is stored.
	 * */
	protected String extractProtocol(Record record, String urlColumn) {
		int protEndPos = urlColumn.indexOf(":");
		if ( protEndPos > 0 ) {
			String protocol = urlColumn.substring(0, protEndPos).toLowerCase();
			if ( protocol.equals("http") || protocol.equals("https") || protocol.equals("ftp") ) {
				return protocol;
			}
		}
		return null;
	}

	/**
	 * Finds the position in url where the domain name ends.
	 * */
	protected int extractDomainEndPosition(String urlColumn) {
		// The domain starts after the first "//". A URL without it has no domain to skip.
		int domainStartPos = urlColumn.indexOf("//");
		if ( domainStartPos == -1 ) {
			return -1;
		}
		// The domain ends at whichever comes first, "/" or "?", searched after the "//".
		int domainNameEndPos1 = urlColumn.indexOf("/", domainStartPos + 2);
		int domainNameEndPos2 = urlColumn.indexOf("?", domainStartPos + 2);
		if ( domainNameEndPos1 == -1 || domainNameEndPos2 == -1 ) {
			if ( domainNameEndPos1 == domainNameEndPos2 ) {
				// both are -1, means end of string
				domainNameEndPos1 = urlColumn.length();
			} else if ( domainNameEndPos1 < domainNameEndPos2) {
				domainNameEndPos1 = domainNameEndPos2;
			}
		} else if ( domainNameEndPos1 > domainNameEndPos2 ) {
			domainNameEndPos1 = domainNameEndPos2;
		}
		return domainNameEndPos1;
	}

	/**
	 * Extracts the URI (the part after the domain name).
	 *
	 * @param urlColumn   the url column
	 * @param domainEndPos  the domain end pos
	 * */
	protected String extractURI(String urlColumn, int domainEndPos) {
		// extract URI (after domain name)
		if ( domainEndPos == -1 ) {
			// A -1 position means no domain was found, so the whole string is returned as the URI.
			return urlColumn;
		}
		return urlColumn.substring(domainEndPos);
	}

	/** Find the splitter position by rule or default value */
	protected int getSplitterPosition(Record inputRec, String uri) {
		// find splitter position
		return uri.indexOf(delimiterRecord.getStringValue(dbFieldDelimiterSplitter));
	}

	/** Find delimiter rule by domain name. If not found gets default record. */
	protected ReadOnlyRecord findDelimiterByDomainName(String domainName) throws StepException {
		try {
			// Repository records are tried in iteration order, and the first pattern that matches
			// the domain name is used.
			Iterator recordIter = urlDelimiterRepository.getAllDataRecords().iterator();
			ReadOnlyRecord recordRes = null;
			while ( recordIter.hasNext() ) {
				recordRes = (ReadOnlyRecord)recordIter.next();
				// Each repository domain value is used as a LIKE pattern against the record's
				// domain name.
				Like like = new Like(
						recordRes.getStringValue(dbFieldDomainName),
		                Like.DEFAULT_ESCAPE_CHAR, true);
				if ( like.compare(domainName) ) {
					break;
				}
				// The reset makes a loop that ends without a match leave null, which switches to
				// the default record below.
				recordRes = null;
			}
			if ( recordRes == null ) {
				recordRes = defaultDelimiterRecord;
			}
			return recordRes;
		} catch (DataRepositoryException dre) {
			throw new StepException(dre);
		}
	}

	/** Creates default delimiter record for use when delimiter rule not found in repository */
	protected void createDefaultDelimiterRecord(Conf conf) {
		// delimiter's
		Record defaultRecord = urlDelimiterRepository.newRecord();
		// The default uses domain pattern "%" with "/" path separators, "." before the extension,
		// "?" between path and parameters, and "&" between "=" pairs.
		defaultRecord.setLongValue(dbFieldDelimiterID, 0);
		defaultRecord.setStringValue(dbFieldDomainName, "%");
		defaultRecord.setLongValue(dbFieldPathRuleType, 3L);
		defaultRecord.setStringValue(dbFieldPathSeparator, "/");
		defaultRecord.setStringValue(dbFieldPathPartAssignment, "=");
		defaultRecord.setStringValue(dbFieldFileExtensionSplitter, ".");
		// for both
		defaultRecord.setStringValue(dbFieldDelimiterSplitter, "?");
		defaultRecord.setLongValue(dbFieldParmRuleType, 2L);
		defaultRecord.setStringValue(dbFieldParmSeparator, "&");
		defaultRecord.setStringValue(dbFieldParmPartAssignment, "=");

		defaultDelimiterRecord =  defaultRecord;
	}

	/** Override this method to enable fill inheritance class's additional fields */
	protected Record buildAddional(Record inputRec) {
		return null;
	}

}
