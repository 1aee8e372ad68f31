/*
 * Normalization step keyed by host name. doStep extracts the lowercased host from the configured
 * URL field into the normalized field, then runs the basic normalization on that value. The host
 * is the text after "//" up to the first '/' or '?'. A "user@" prefix and a ":port" suffix are
 * removed.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Collection;

public class DomainStep extends BasicNormalizationStep {

	public String fieldURL; 
	

	public StepStatus doStep(Record inputRecord, Collection<Record> recordList)
			throws StepException {

		// The host must be in the normalized field before super.doStep, because fillRecord copies
		// that field into the lookup.
		inputRecord.setStringValue(fieldNormalized, getDomainName(inputRecord));

		// The status from the normalization is discarded, and OK is returned.
		super.doStep(inputRecord, recordList);

		return StepStatus.OK;
	}

	protected String getDomainName(Record inputRecord) throws StepException {


		int iDomainStartPos;
		int iDomainNameEndPos1;
		int iDomainNameEndPos2;
		String strDomainName = "";
		
		String strURL = inputRecord.getStringValue(fieldURL);

		iDomainStartPos = strURL.indexOf("//");

		// With no "//" the name stays "", so the result is the empty string.
		if (iDomainStartPos != -1) {
			iDomainNameEndPos1 = strURL.indexOf("/", iDomainStartPos + 2);
			iDomainNameEndPos2 = strURL.indexOf("?", iDomainStartPos + 2);
			if (iDomainNameEndPos2 == -1 && iDomainNameEndPos1 == -1) {
				strDomainName = strURL.substring(iDomainStartPos + 2);
			} else {
				// the host ends at whichever of '/' or '?' comes first
				if (iDomainNameEndPos2 > -1
						&& (iDomainNameEndPos1 == -1 || iDomainNameEndPos1 > iDomainNameEndPos2)) {
					iDomainNameEndPos1 = iDomainNameEndPos2;
				}
				strDomainName = strURL.substring(iDomainStartPos + 2,
						iDomainNameEndPos1);
			}
		}
		if ((iDomainStartPos = strDomainName.indexOf("@")) != -1) {
			if ((iDomainNameEndPos1 = strDomainName.indexOf(":", iDomainStartPos + 1)) != -1) {					
				strDomainName = strDomainName.substring(iDomainStartPos + 1, iDomainNameEndPos1);
			} 
			else {
				strDomainName = strDomainName.substring(iDomainStartPos + 1);
			}
		}	
		else {
			if ((iDomainNameEndPos1 = strDomainName.indexOf(":")) != -1) {					
				// On this branch the "@" search returned -1, so iDomainStartPos + 1 is 0 and the
				// substring starts at the beginning.
				strDomainName = strDomainName.substring(iDomainStartPos + 1, iDomainNameEndPos1);
			} 
			else {
				strDomainName = strDomainName.substring(iDomainStartPos + 1);
			}
		} 
		return EnhancedString.lower(strDomainName);
	}
	
	protected String getDomainNameWithPort(Record inputRecord) throws StepException {


		int iDomainStartPos;
		int iDomainNameEndPos1;
		int iDomainNameEndPos2;
		String strDomainName = "";
		
		String strURL = inputRecord.getStringValue(fieldURL);
		iDomainStartPos = strURL.indexOf("//");	

		if (iDomainStartPos != -1) {
			iDomainNameEndPos1 = strURL.indexOf("/", iDomainStartPos + 2);
			iDomainNameEndPos2 = strURL.indexOf("?", iDomainStartPos + 2);
			if (iDomainNameEndPos2 == -1 && iDomainNameEndPos1 == -1) {
				strDomainName = strURL.substring(iDomainStartPos + 2);
			} else {
				if (iDomainNameEndPos2 > -1
						&& (iDomainNameEndPos1 == -1 || iDomainNameEndPos1 > iDomainNameEndPos2)) {
					iDomainNameEndPos1 = iDomainNameEndPos2;
				}
				strDomainName = strURL.substring(iDomainStartPos + 2,iDomainNameEndPos1);
			}
		}
		if ((iDomainStartPos = strDomainName.indexOf("@")) != -1) {				
			strDomainName = strDomainName.substring(iDomainStartPos + 1);
		}
		return EnhancedString.lower(strDomainName);
	}
}
