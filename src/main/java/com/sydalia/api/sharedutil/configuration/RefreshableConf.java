/*
 * Tracks one configuration source and hands out a rebuilt Conf only when the rebuilt values differ
 * from the last ones seen. The constructor records the base conf's hash and element;
 * getChangedConf adds a time gate before getForcedChangedConf does the comparison, while
 * forceGetConf always rebuilds and resets the stored hash. Without an element nothing is
 * refreshable, and every method returns null.
 */
package com.sydalia.api.sharedutil.configuration;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.XMLUtil;

import org.jdom.Element;

/**
 * This class manages a refreshable conf. A new conf is returned only if its
 * underlying values have changed since the last refresh.
 */


public class RefreshableConf
{

	/**
	 * Default time to live for a conf is 10 minutes. Beyond that, try to refresh it
	 */
	 private static final long KEY_REFRESH_PERIOD = 10 * 60 * 1000;
	 protected int valueSignature;
	 protected Element confSignature;
	 protected long lastRefreshed;
	 protected long refreshPeriod;
	 protected boolean isRefreshable;

	 public RefreshableConf( Conf base)
	 {
	 		this.valueSignature = base.hashCode();
		  this.confSignature = base.confSignature;
		 	// Period in milliseconds from "refresh-period", 600000 when the key is absent.
		 	this.refreshPeriod = base.getLong( "refresh-period", KEY_REFRESH_PERIOD );
			this.lastRefreshed = System.currentTimeMillis();
		 	setIsRefreshable();
	 }

	 public Conf getChangedConf()
	 {
			Conf newConf = null;
		  // With lastRefreshed at 1000 and a period of 600000, any call before 601000 returns null
		  // without rebuilding anything.
		  if( System.currentTimeMillis() >= ( lastRefreshed + refreshPeriod ) )
			{		
				newConf = getForcedChangedConf();
			}
			return newConf;
	 }

	 public Conf getForcedChangedConf()
	 {
		 Conf newConf = null;
		 if( isRefreshable )
		 {
			 	newConf = new Conf( confSignature, valueSignature );
				if(newConf.isChanged())
				{
			 	valueSignature = newConf.hashCode();
				if (Logger.isLoggerLevelEnabled(Logger.FINE))
				{
					Logger.trace( Logger.FINE, 
						"get changed conf performed." + XMLUtil.XMLStructureToString( newConf.m_elem ) );
				}
			}
			else
			{
				newConf = null;
			}
			// Updated even when nothing changed, so the next check waits a full period again.
			lastRefreshed = System.currentTimeMillis();
		 }
		 return newConf;
	 }

	 public  Conf forceGetConf()
	 {
		 Conf newConf = null;
		 if( isRefreshable )
		 {
			 newConf = new Conf( confSignature );
			 lastRefreshed = System.currentTimeMillis();
			 valueSignature =newConf.hashCode();
		 }
		 return newConf;
	 }


	 protected void setIsRefreshable()
	 {
		if( confSignature == null )
			isRefreshable = false;
		else
			isRefreshable = true;
	 }
}
