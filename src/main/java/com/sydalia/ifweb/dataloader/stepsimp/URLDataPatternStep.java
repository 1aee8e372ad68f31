/*
 * Edits and checks up to four fields of each record (path part, domain name and two user-defined
 * fields) through pattern handlers built from configuration. init reads one sub-configuration per
 * field under patterns-conf and builds a handler only when that sub-configuration's execute value
 * is exactly "true"; otherwise the handler stays null. doStep then passes each handler, null or
 * not, with its field name to the inherited applyMethods, and always forwards the record with
 * status OK.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.patterns.PatternsHandlerInterface;

import java.util.Collection;

/**
 * The URLDataPatternStep is the Step that edits and verifies the URL data of each
 * incoming row according to the definitions in its configuration file.
 *
 */
public class URLDataPatternStep extends AbstractDataPatternStep
{
// ------------------------- <Config Definitions> ----------------------------- //

   	protected static final String URLS_TAG 			    = "urls";
   	protected static final String DOMAINS_TAG 		    = "domains";
   	protected static final String USER_DEFINED_1_TAG    = "user-defined-1";
	protected static final String USER_DEFINED_2_TAG    = "user-defined-2";
   	/**
   	 * Parent configuration element holding the urls, domains, user-defined-1 and user-defined-2
   	 * sub-configurations.
   	 */
   	protected static final String PATTERNS_CONF_TAG    = "patterns-conf";
   	/**
   	 * Compared against the exact, case-sensitive string "true", so a value such as "TRUE" leaves
   	 * that handler disabled.
   	 */
   	protected static final String EXECUTE_TAG	   		= "execute";
	protected static final String METHODS_TAG   		= "methods";

// ------------------------- </Config Definitions> ----------------------------//

// ------------------------- <Input Configuration Fields> ---------------------//

	public String fieldPathPart;
	public String fieldDomainName;
	public String fieldUserDefined1Name;
	public String fieldUserDefined2Name;

// ------------------------- </Input Configuration Fields> --------------------//

// ------------------------- <Pattern Handlers> -------------------------------//

	protected PatternsHandlerInterface URLsHandler 		   = null;
	/**
	 * Each handler stays null unless its execute flag enabled it in init.
	 */
	protected PatternsHandlerInterface domainsHandler 	   = null;
	protected PatternsHandlerInterface userDefined1Handler = null;
	protected PatternsHandlerInterface userDefined2Handler = null;

// ------------------------- </Pattern Handlers> ------------------------------//

	/**
	 * Initialize Step.
	 *
	 * @param conf Conf
	 */
	@Override
	public void init(final Conf conf)
	{
		super.init(conf);
		// These lookups sit outside the try block, so anything they throw leaves init uncaught.
		Conf patternsConf   = conf.getConf(PATTERNS_CONF_TAG);
		Conf URLsConf 	    = patternsConf.getConf(URLS_TAG);
		Conf domainsConf    = patternsConf.getConf(DOMAINS_TAG);
		Conf userDefined1Conf = patternsConf.getConf(USER_DEFINED_1_TAG);
		Conf userDefined2Conf = patternsConf.getConf(USER_DEFINED_2_TAG);

		// Handlers are built in a fixed order, so an exception while building one skips every
		// handler after it, leaving those null as well.
		try
		{
			if(URLsConf.getString(EXECUTE_TAG).equals("true"))
				this.URLsHandler = new com.sydalia.ifweb.dataloader.patterns.DefaultPatternsHandler(URLsConf);

			if(domainsConf.getString(EXECUTE_TAG).equals("true"))
				this.domainsHandler = new com.sydalia.ifweb.dataloader.patterns.DefaultPatternsHandler(domainsConf);

			if(userDefined1Conf.getString(EXECUTE_TAG).equals("true"))
				this.userDefined1Handler = new com.sydalia.ifweb.dataloader.patterns.DefaultPatternsHandler(userDefined1Conf);

			if(userDefined2Conf.getString(EXECUTE_TAG).equals("true"))
				this.userDefined2Handler = new com.sydalia.ifweb.dataloader.patterns.DefaultPatternsHandler(userDefined2Conf);
		}
		catch (Exception ex)
		{
			// The exception is logged and not rethrown, so the step still starts and runs with
			// whichever handlers were built.
			Logger.trace(Logger.SEVERE,ex,"Error initializing patterns handler");
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record record, Collection <Record>  recordList) throws StepException
	{
		//
		// Apply patterns on the records and add record to the output list.
		//

		applyMethods(URLsHandler,record,fieldPathPart);
		// Handlers are applied in a fixed order to the same record: path part, domain, then the
		// two user-defined fields.
		applyMethods(domainsHandler,record,fieldDomainName);
		applyMethods(userDefined1Handler,record,fieldUserDefined1Name);
		applyMethods(userDefined2Handler,record,fieldUserDefined2Name);

		// The record is forwarded and OK returned whatever the handlers did, since no status is
		// taken from applyMethods.
		recordList.add(record);

		return StepStatus.OK;
	}
}
