/*
 * Source of IP range records that feeds each record into the given repository.
 */
package com.sydalia.ifweb.dataloader.stepsimp.ipimp;

public interface IPLoader
{
	public void getIPRanges(String filePath, IPRepository iprm);
	
	
}
