/*
 * Orders correlation handlers by last-used time, oldest first, and breaks ties by comparing their
 * UUID strings, so handlers with equal times still get a definite order.
 */
package com.sydalia.ifweb.dataloader.stepsimp.wcwsimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.io.Serializable;
import java.util.Comparator;

public class LastUsedHandlerComparator implements Comparator, Configurable, Serializable
{
	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf conf)
	{

	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2)
	{
		// Both arguments must be UUIDCorrelationHandler instances, or these casts throw
		// ClassCastException.
		UUIDCorrelationHandler urlHandler1 = (UUIDCorrelationHandler) o1;
		UUIDCorrelationHandler urlHandler2 = (UUIDCorrelationHandler) o2;

		long lu1 = urlHandler1.getLastUsed();
		long lu2 = urlHandler2.getLastUsed();
		
		if (lu1 > lu2)
		{
			return 1;
		}

		if (lu1 < lu2)
		{
			return -1;
		}

		// Example: two handlers both last used at 500 are ordered by UUID, so "a1" sorts before
		// "b2".
		return urlHandler1.getUUID().compareTo(urlHandler2.getUUID());
	}
}
