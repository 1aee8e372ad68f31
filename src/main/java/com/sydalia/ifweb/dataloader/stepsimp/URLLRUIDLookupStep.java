package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * The URLLUID Step, gets URL data, and inserts the data to the DB,
 * Or updates the existing DB state according to the comparison with the incoming URL data. Throughout
 * the process, the class manages an internal URL cache, which takes
 * advantage of commonly used URLs to lookup all the required data and
 * in the Normalization record creation process. Using LookUp on a DB as
 * well as the cache allows one to get the best out of the two. In order to
 * ber considered a match, the incoming URL record must match the found 
 * record, excluding its DB SMT Hash. 	
 *
 */
public class URLLRUIDLookupStep extends AbstractLRUIDLookupStep
{

	/**
	 * Initialize Step.
	 *
	 * @param conf Conf
	 */
	@Override
	public void init(final Conf conf)
	{
		super.init(conf);

	}

	/**
	 * Calculate SMT Hash value for given record.
	 * @param record Incoming record
	 * 
	 * @return long The SMT Hash value for the given record
	 */
	@Override
	protected  long calculateHash(final Record record)
	{
		// The hash covers the path part plus, when present, the splitter and the parameter part,
		// lowercased. So "A/b" and "a/B" get the same key.
		String SMTStr = record.getStringValue(fieldPathPart);
		// If there are parameters
		String parmPart = record.getStringValue(fieldParmPart);
		if (parmPart!=null && !parmPart.equals(""))
		{
			SMTStr+=splitter + record.getStringValue(fieldParmPart);
		}
		return SMTStr.toLowerCase().hashCode();
	}
	
	/**
	 * Builds the query String (SQL) as a function of the specific implemented 
	 * LRU object. This is done based on the given Key and inserted record.
	 * @param SMTHash The Key we'd like to query for 
	 * @param record Incoming record
	 * @return String the query String
	 */
	@Override
	protected String buildTypeSpecificQuery(final Long SMTHash, final Record record) {
		// The query is queryBeginning with the hash appended as a number, so queryBeginning must
		// end where that value belongs.
		StringBuilder tmpQuery = new StringBuilder(queryBeginning);
		return tmpQuery.append(SMTHash).toString();
	}
	
}
