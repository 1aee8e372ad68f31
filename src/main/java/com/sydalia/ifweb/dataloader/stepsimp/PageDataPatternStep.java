package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.patterns.DefaultPatternsHandler;
import com.sydalia.ifweb.dataloader.patterns.PatternsHandlerInterface;

import java.util.Collection;

/**
 * Wildcards module implementation step.
 * 
 * Applies the configured patterns handlers to the page, title, domain and
 * user defined fields of every record.
 */
public class PageDataPatternStep extends AbstractDataPatternStep 
{
	/**
	 * Names of the per-field sub-confs under patterns-conf.
	 */
	protected static final String PAGES_TAG 		 	= "pages";
	protected static final String TITLES_TAG 		 	= "titles";
	protected static final String DOMAINS_TAG 		 	= "domains";
	protected static final String USER_DEFINED_1_TAG 	= "user-defined-1";
	protected static final String USER_DEFINED_2_TAG 	= "user-defined-2";
	
	protected static final String PATTERNS_CONF_TAG 	= "patterns-conf";
	protected static final String EXECUTE_TAG 		 	= "execute";
	protected static final String METHODS_TAG 		 	= "methods";

	
	public String fieldPathPart = null;
	public String fieldTitle = null;
	public String fieldDomainName = null;
	public String fieldUserDefined1Name = null;
	public String fieldUserDefined2Name = null;


	protected PatternsHandlerInterface pagesHandler = null;
	protected PatternsHandlerInterface titlesHandler = null;
	protected PatternsHandlerInterface domainsHandler = null;
	protected PatternsHandlerInterface userDefined1Handler = null;
	protected PatternsHandlerInterface userDefined2Handler = null;


	/**
	 * init()
	 * For every field whose conf allows execution, a DefaultPatternsHandler is created.
	 * 
	 */
	@Override
	public void init(Conf conf) 
	{
		super.init(conf);

		// All five sub-confs are fetched outside the try, so their lookup is not covered by the
		// error handling below.
		Conf patternsConf = conf.getConf(PATTERNS_CONF_TAG); // get the internal fields conf
		Conf pagesConf = patternsConf.getConf(PAGES_TAG);
		Conf titlesConf = patternsConf.getConf(TITLES_TAG);
		Conf domainsConf = patternsConf.getConf(DOMAINS_TAG);
		Conf userDefined1Conf = patternsConf.getConf(USER_DEFINED_1_TAG);
		Conf userDefined2Conf = patternsConf.getConf(USER_DEFINED_2_TAG);
		// A single try covers all handlers. An exception stops creation of the remaining ones, is
		// only logged, and leaves them null.
		try
		{
			// If user allowed to execute specific patterns fo this field - create a patterns handler for it
			// In this way it's easy to hold different patterns-fields at our disposal
			if( pagesConf.getString(EXECUTE_TAG).equals("true") )
				pagesHandler = new DefaultPatternsHandler(pagesConf); // Build the pages' patterns
				
			// Create users' patterns for all other fields (if they exist)
			if( titlesConf.getString(EXECUTE_TAG).equals("true") )
				titlesHandler = new DefaultPatternsHandler(titlesConf);
	
			if( domainsConf.getString(EXECUTE_TAG).equals("true") )
				domainsHandler = new DefaultPatternsHandler(domainsConf);
	
			if( userDefined1Conf.getString(EXECUTE_TAG).equals("true") )
				userDefined1Handler = new DefaultPatternsHandler(userDefined1Conf);
	
			if( userDefined2Conf.getString(EXECUTE_TAG).equals("true") )
				userDefined2Handler = new DefaultPatternsHandler(userDefined2Conf);
		}
		catch( Exception ex )
		{
			Logger.trace( Logger.SEVERE, ex, "Error initializing patterns handler");
		}
	}

	
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep( Record record, Collection<Record> recordList ) throws StepException 
	{

		// Apply the patterns handler of every field to the record
		applyMethods( pagesHandler, record, fieldPathPart );
		applyMethods( titlesHandler, record, fieldTitle );
		applyMethods( domainsHandler, record, fieldDomainName );
		applyMethods( userDefined1Handler, record, fieldUserDefined1Name );
		applyMethods( userDefined2Handler, record, fieldUserDefined2Name );
	
		recordList.add(record);
		return StepStatus.OK;
	}
}
