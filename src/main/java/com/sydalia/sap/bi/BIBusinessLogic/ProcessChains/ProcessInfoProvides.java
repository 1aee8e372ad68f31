/*
 * Collects the InfoProviders written by a LOADING or DTP_LOAD execution by running an OLAP data
 * set query for the execution's log id and keeping only the rows that refer to the step's variant.
 * Providers are stored in a map keyed by name, so a provider appearing on several rows is kept
 * once, holding the last row's value. Any other process type leaves the collection empty.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.BIBusinessLogic.InfoProviderType;
import com.sydalia.sap.bi.BIBusinessLogic.OLAPDataSet;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects the InfoProviders of a LOADING or DTP_LOAD process execution.
 *
 */
public class ProcessInfoProvides implements Iterable<InfoProvider>
{
	private Map<String,InfoProvider> m_providers = new HashMap<String,InfoProvider>();
	
	/**
	 * @param p - connection params
	 * @throws SapBiException
	 */
	public ProcessInfoProvides(Parameters p)  throws SapBiException{
		
		ExecutionContext context = new ExecutionContext(p);
		// Unlike ProcessDetails this match is case-sensitive, so "loading" yields no providers.
		if (context.getProcessType().equals("LOADING")){
			getInfoPackageProviders(p);
		}
		if (context.getProcessType().equals("DTP_LOAD")){
			getDTPProviders(p);
		}
		
	}
	
	/**
	 * Get info provides for chain element - info package
	 * 
	 * @param p - connection params
	 * @throws SapBiException
	 */
	private void getInfoPackageProviders(Parameters p) throws SapBiException{
		ExecutionContext context = new ExecutionContext(p);
		String logId = context.getLogID();
		String infoPackage = context.getVariant();
		
		// The log id is stored on the caller's Parameters object before the data set is built from
		// it, and that change stays on the object after the call.
		p.setMdxRows(logId);
		OLAPDataSet infoPackageDS = new OLAPDataSet("InfoPackageRecords.txt", p);
		infoPackageDS.execute();
		Iterator<String[]> iter = infoPackageDS.iterator();
		while (iter.hasNext()){
			String row[] = iter.next();
			
			// The variant only has to occur inside the column, not equal it.
			if(!row[2].contains(infoPackage))
				continue;
			String rawInfoProvider = row[3];
			// Keeps the text after the last '/', so "A/B/C" gives "C"; with no '/' lastIndexOf
			// returns -1 and the whole string is kept.
			String infoProvider = rawInfoProvider.substring(rawInfoProvider.lastIndexOf("/")+1, rawInfoProvider.length());
			// Empty names and the "#" placeholder are skipped.
			if ( (infoProvider.length() < 1) || (infoProvider.equals("#")))
				continue;

			InfoProviderType ipType = InfoProviderType.getInstance(rawInfoProvider);
			if (ipType == InfoProviderType.UNKNOWN){
				continue;
			} 
			m_providers.put(infoProvider, new InfoProvider(infoProvider, ipType.displayName(), row[4]));
		}
	}
	
	/**
	 * Get info provides for chain element - DTP
	 * 
	 * @param p - connection params
	 * @throws SapBiException
	 */
	private void getDTPProviders(Parameters p) throws SapBiException{
		ExecutionContext context = new ExecutionContext(p);
		String logId = context.getLogID();
		String dtp = context.getVariant();
		
		p.setMdxRows(logId);
		OLAPDataSet infoPackageDS = new OLAPDataSet("DTPRecords.txt", p);
		infoPackageDS.execute();
		Iterator<String[]> iter = infoPackageDS.iterator();
		while (iter.hasNext()){
			String row[] = iter.next();
			// The DTP data set uses a different column layout: the DTP is matched in column 0, the
			// provider is in column 2 and the stored value is in column 3.
			if(!row[0].contains(dtp))
				continue;
			String rawInfoProvider = row[2];
			String infoProvider = rawInfoProvider.substring(rawInfoProvider.lastIndexOf("/")+1, rawInfoProvider.length());
			if ( (infoProvider.length() < 1) || (infoProvider.equals("#")))
				continue;

			InfoProviderType ipType = InfoProviderType.getInstance(rawInfoProvider);
			if (ipType == InfoProviderType.UNKNOWN){
				continue;
			} 

			m_providers.put(infoProvider, new InfoProvider(infoProvider, ipType.displayName(), row[3]));
		}
	}

	@Override
	public Iterator<InfoProvider> iterator() {
		// Iteration follows HashMap order, which is not the row order of the query.
		return m_providers.values().iterator();
	}


}
