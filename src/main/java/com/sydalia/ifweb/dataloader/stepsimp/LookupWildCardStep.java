package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class implements wildcards for a user given URL pattern list.
 * The patterns are read from the conf; a URL that starts with one of the patterns
 * is replaced by that pattern followed by a wild char (%).
 */
public class LookupWildCardStep extends AbstractStep 
{
	public String fieldURL 		= null;
	private static final String EXECUTE = "execute";
	private static final String PATTERN = "pattern";
	private static final String PATTERNS = "patterns";
	private static final String URL_PATTERNS = "url-patterns";
	private static final String PAGE_INDICATOR = "URL";

	private String 			isExecute = "no"; // By default - do not execute
	private ArrayList 		patternsList = new ArrayList(); // holds all the patterns - from url-patterns (*.conf)

	private Iterator        wildCardsIter; // Will be used to iterate all the given wildcards (set by user in conf)

	
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.Step#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	@Override
	public void init(Conf conf) 
	{
		super.init(conf);

		// 1. Read the conf (given by user) which contains the wild cards (patterns)
		Conf urlConf = conf.getConf( URL_PATTERNS );
		// Only the exact value "yes" loads patterns. Otherwise the list stays empty and doStep
		// passes records through unchanged.
		isExecute = urlConf.getString(EXECUTE);
		
		// 2. In case we want to execute the WildCard machine, read all the patterns found in conf
		if( isExecute.equals("yes") )
		{
			Iterator patternsIter = Arrays.asList( urlConf.getStringArray(PATTERNS, PATTERN)).iterator();
			String pattern;
			while( patternsIter.hasNext() )
			{
				pattern = (String)patternsIter.next();
				// Ignore empty patterns, save the others and set them to lower case
				if( ! pattern.trim().equals("") )
					patternsList.add(pattern.toLowerCase());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException 
	{
		// The iterator restarts for every record. The first pattern in conf order that matches
		// wins.
		wildCardsIter = patternsList.iterator(); // Start from the beginning

		String currPattern = null; // Will hold URL or URL Pattern from each record
		String currUrl = record.getStringValue(fieldURL);
		// If the current URL is a complete one - check it and set only the data-page-part in it (not the domain part)
		String protocolAndDomain = "";
		// Only a field named exactly "URL" has its protocol and domain split off. The pattern is
		// then matched against the path alone and the domain is put back in front.
		if( fieldURL.equals(PAGE_INDICATOR) )
		{
			protocolAndDomain = extractParts( currUrl, "DOMAIN" );
			currUrl = extractParts( currUrl, "PATH_PART" ); // Set URL with new data (relative path-part and floating-part)
		}
		
		while( wildCardsIter.hasNext())
		{
			currPattern = (String)wildCardsIter.next();
			if( currUrl.toLowerCase().startsWith(currPattern) )
			{
				record.setStringValue(fieldURL, protocolAndDomain + currPattern + "%"); // Set new URL (with it's wildcard)
				Logger.trace(	"web.dataloader",
								Logger.FINEST,
								this.getClass().getName()
								+ "  Before pattern logic: " + protocolAndDomain + currUrl + ", "
								+ "After pattern logic: " + protocolAndDomain + currPattern + "%");
				break;
			}
		}
		
		recordList.add(record);
		return StepStatus.OK;
	}

	/**
	 * This method extracts the various URL parts and returns the requested one
	 * 
	 * @param url
	 * @param part
	 * @return
	 */
	private String extractParts( String url, String part )
	{
		// Without "//" the search for the domain end starts at index 1. When no slash follows the
		// domain, both parts return the whole URL.
		int domainStartPos = url.indexOf("//");
		int domainNameEndPos = url.indexOf("/", (domainStartPos + 2) );
		
		if( domainNameEndPos == -1 )
			return url;
		
		// Return the PATH (and floating) part
		if( part.equals("PATH_PART") )
			return url.substring(domainNameEndPos);
		
		// Return the DOMAIN part
		return url.substring(0, domainNameEndPos);
	}
}
