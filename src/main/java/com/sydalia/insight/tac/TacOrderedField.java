package com.sydalia.insight.tac;

/**
 * This class holds the alias of the field and 
 * its position 
 * 
 *
 */

public class TacOrderedField 
{
	public String alias;
	/**
	 * The 0-based position of the field in its tech's ordered field array.
	 */
	public int order;
	
	public TacOrderedField(String alias, int order)
	{
		this.alias = alias;
		this.order = order;
	}
	
}
