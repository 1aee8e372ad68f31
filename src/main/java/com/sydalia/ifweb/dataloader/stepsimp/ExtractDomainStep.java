package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

/**
 * This step extracts a domain from a given field in the record and put the
 * result in another field in the record
 */
public class ExtractDomainStep extends AbstractStep {

	// This fields must be set
	public String fieldURL;
	public String fieldDomainName;

	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
		record.setStringValue(fieldDomainName, getDomainName(record));
		
		recordList.add(record);

		return StepStatus.OK;
	}

	/**
	 * Given a record and the field holding the URL, this method extracts the
	 * domain (without user info and port) from the URL and returns it.
	 */
	protected String getDomainName(Record record) throws StepException {

		String domainName = "";
		
		String url = record.getStringValue(fieldURL);

		// Without "//" the domain stays empty and an empty string is returned; a null URL field
		// throws.
		int domainStartPos = url.indexOf("//");
		
		if (domainStartPos != -1) {
			int domainNameEndPos1 = url.indexOf("/", domainStartPos + 2);
			int domainNameEndPos2 = url.indexOf("?", domainStartPos + 2);
			
			if ((domainNameEndPos2 == -1) && (domainNameEndPos1 == -1)) {
				domainName = url.substring(domainStartPos + 2);
			} else {
				if ((domainNameEndPos1 == -1 || domainNameEndPos1 > domainNameEndPos2) && domainNameEndPos2 > -1) {
					// That is, ? is before first /
					domainNameEndPos1 = domainNameEndPos2; 
				}

				domainName = url.substring(domainStartPos + 2, domainNameEndPos1);
			}
		}
		
		// Removing user info if exists
		domainStartPos = domainName.indexOf("@");
		if (domainStartPos != -1) {
			int domainNameEndPos1;
			// The following is to remove port informtation
			if ((domainNameEndPos1 = domainName.indexOf(":", domainStartPos + 1)) != -1) {
				domainName = domainName.substring(domainStartPos + 1, domainNameEndPos1);
			} else {
				domainName = domainName.substring(domainStartPos + 1);
			}
			
		} else {
			int domainNameEndPos1;
			// The following is to remove port informtation
			if ((domainNameEndPos1 = domainName.indexOf(":")) != -1) {
				// domainStartPos is -1 here, so the substring starts at 0.
				domainName = domainName.substring(domainStartPos + 1, domainNameEndPos1);
			} else {
				domainName = domainName.substring(domainStartPos + 1);
			}
		}

		// Lower-cased so case variants of a domain give one value.
		return domainName.toLowerCase();
	}

	/**
	 * Given a record and the field holding the URL, this method extracts the
	 * domain (without user info, keeping the port) from the URL and returns it.
	 */
	protected String getDomainNameWithPort(Record record) throws StepException {

		String domainName = "";
		
		String url = record.getStringValue(fieldURL);

		int domainStartPos = url.indexOf("//");
		
		if (domainStartPos != -1) {
			int domainNameEndPos1 = url.indexOf("/", domainStartPos + 2);
			int domainNameEndPos2 = url.indexOf("?", domainStartPos + 2);
			
			// A URL with neither "/" nor "?" after the host runs to its end, below.
			if ((domainNameEndPos1 == -1 || domainNameEndPos1 > domainNameEndPos2) && (domainNameEndPos2 > -1)) {
				// That is, ? is before first /
				domainNameEndPos1 = domainNameEndPos2; 
			}
			
			if (domainNameEndPos1 == -1) {
				// No path or query after the domain
				domainNameEndPos1 = url.length();
			}
			
			domainName = url.substring(domainStartPos + 2, domainNameEndPos1);
		}
		
		// Removing user info if exists
		domainStartPos = domainName.indexOf("@");
		if (domainStartPos != -1) {
			// Only user info is cut; a port such as ":8080" is kept.
			domainName = domainName.substring(domainStartPos + 1);
		}
		

		return domainName.toLowerCase();
	}

}
