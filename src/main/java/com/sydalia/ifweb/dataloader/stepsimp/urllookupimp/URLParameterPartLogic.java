/*
 * Applies the keyword rules to the parameter part of a URL and tags its rule queries with part
 * handle 2.
 */
package com.sydalia.ifweb.dataloader.stepsimp.urllookupimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;

public class URLParameterPartLogic extends URLPartLogic
{
	final static int PARAMETER_PART = 2;
	
	 public URLParameterPartLogic()
	 {
		 super();
	 }
	 
	 public URLParameterPartLogic(long delimiterID, long partRuleType, String partSeparator, String partAssignment)
	 {
		 super();
		 this.pathPart = PARAMETER_PART;
		 this.delimiterID = delimiterID;
		 this.partRuleType = partRuleType;
		 this.partSeparator = partSeparator;
		 this.partAssignment = partAssignment;		 		 
	 }
	 
	public void manage(long delimiterID, long partRuleType, String partSeparator, String partAssignment)
	{
		// The base manage leaves pathPart unchanged, so it is set here for the rule queries.
		this.pathPart = PARAMETER_PART;
		
		super.manage(delimiterID, partRuleType, partSeparator, partAssignment);
	}

	public String analyzePart(String part) throws DataRepositoryException
	{
		// Rule type 1 with delimiter 0 yields an empty result without reading the repository.
		if ( (this.partRuleType == 1L) && (this.delimiterID == 0) )
			return "";
		
		RuleCounts ruleCounts = this.getRuleCounts();
		
		// When no rule exists for this delimiter and part, rule type 1 drops the whole part and
		// rule type 3 keeps it unchanged. Every other case goes through pair-by-pair filtering.
		if ( (this.partRuleType == 1L) &&
				(ruleCounts.getRuleTypeCount() == 0) && ((ruleCounts.getRuleType2Count() == 0) || (ruleCounts.getRuleType3Count() == 0)) )
			return "";
		
		if ( (this.partRuleType == 3L) &&
				(ruleCounts.getRuleTypeCount() == 0) && ((ruleCounts.getRuleType1Count() == 0) || (ruleCounts.getRuleType2Count() == 0)) )
			return part;
		
		return super.analyzePart(part);
	}
}
