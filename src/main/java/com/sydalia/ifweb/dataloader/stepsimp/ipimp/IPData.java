/*
 * One IP lookup result, readable as a long, a string or a description line.
 */
package com.sydalia.ifweb.dataloader.stepsimp.ipimp;

public interface IPData
{
	public long getLongIP();
	public String getStringIP();
	
	public String parse();
}
