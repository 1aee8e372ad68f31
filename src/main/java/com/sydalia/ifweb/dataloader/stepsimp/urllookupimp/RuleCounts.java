/*
 * Rule tally for one delimiter and URL part: index 0 counts all matching rules, and indexes 1 to 3
 * count each rule type.
 */
package com.sydalia.ifweb.dataloader.stepsimp.urllookupimp;

class RuleCounts
{
	public int ruleType[] = {0,0,0,0};
	
	public int getRuleTypeCount()
	{
		return ruleType[0];
	}	
	
	public int getRuleType1Count()
	{
		return ruleType[1];
	}	
	
	public int getRuleType2Count()
	{
		return ruleType[2];
	}	
	
	public int getRuleType3Count()
	{
		return ruleType[3];
	}	
}
