/*
 * Groups rows for one table into units keyed by table, entity, time slice, entry type and
 * smart-link file name. Each unit is then pushed to the local data queue as a request whose
 * payload is the unit's printed byte stream. Callers add rows through addRecord or
 * addRecordWorker, then call inject, which sends every collected unit and clears the collection;
 * clearWithoutSend drops the units without sending them. The server name, port and verification
 * string are looked up on the first send and cached for later ones. A unit whose send throws is
 * written to a backup folder instead, after the folder is trimmed to make room, and subclasses
 * choose that folder and the queue type.
 */
package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.sts.core.StsEntryPropertiesType;
import com.sydalia.infra.sts.core.StsUnit;
import com.sydalia.infra.sts.core.StsUnitStream;
import com.sydalia.infra.sts.core.collector.backup.BackupFolderCleaner;
import com.sydalia.infra.sts.core.collector.backup.BackupFolderWriter;
import com.sydalia.infra.sts.requests.RequestAddToDataQueue;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.sts.StsEntryProperties;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.time.I3Time;

import java.util.Arrays;
import java.util.Hashtable;

import org.jdom.Element;

/**
* This class is responsible for sending one time slice
* unit of data to the data queue (queue or backup).
* It collects rows into a hash table and handles
* sending this data. 
*/
public class StsDataInjector 
{
	//Members
	private String       m_tableName     = null;		
	/**
	 * Null until the first send; initServerAndPort fills it from the site configuration and then
	 * keeps it.
	 */
	private String 		 m_localServer   = null;
	/**
	 * Zero means not yet looked up; see initServerAndPort.
	 */
	private int 		 m_localListenerport = 0;
	private String m_verificationString = null;
	private String[]     m_columns       = null;
	/**
	 * Units keyed by their entry properties, so a row whose properties equal an existing key is
	 * added to that key's unit.
	 */
	private Hashtable<StsEntryProperties, StsUnit> m_stsUnitsHash = null;
	/**
	 * Read once at construction, so a later switch of the collector logger to FINE does not turn
	 * on this object's FINE and FINER messages.
	 */
	private boolean      m_isLoggerEnabled   = false;
	/**
	 * Unit that took the last row; with the single-table flag it is reused without a lookup.
	 */
	private StsUnit 	 m_lastUnit;
	
	public StsDataInjector(String tableName, String[] columns) 		
	{
		m_tableName = tableName;		
		m_columns = columns;
		m_stsUnitsHash = new Hashtable<StsEntryProperties, StsUnit>(); 
		if (StsLogger.getCollector().isLoggerLevelEnabled(Level.FINE))
			m_isLoggerEnabled = true;
		
	}
	
	
	/**
	 * Folder that failed units are written to; the smart-link injector overrides it.
	 */
	protected String getBackupFolder() throws PssInternalException
	{
		return "./infra/sts/backup/general";
	}
	
	protected StsQueueType getQueueType()
	{
		return StsQueueType.GENERAL;
	}
	
	public void addRecord(int entityId, long timeSlice, String[] values, 
			StsEntryPropertiesType type, String smartLinkFileName) throws PssInternalException
	{
		addRecordWorker(entityId, timeSlice, values, 
				type, smartLinkFileName, false);
	}
	
	/**
	 * With isSingleTable true, the lookup runs only when no unit has been used since the last
	 * clear, so every later row goes into that first unit whatever entity, time slice or type it
	 * carries. Otherwise properties are built for each row and the matching unit is fetched or
	 * created.
	 */
	public void addRecordWorker(int entityId, long timeSlice, String[] values, 
			StsEntryPropertiesType type, String smartLinkFileName, boolean isSingleTable) throws PssInternalException
	{
		
		if (m_isLoggerEnabled)
			if (StsLogger.getCollector().isLoggerLevelEnabled(Level.FINER))
				StsLogger.getCollector().finer("Adding record for table (" + m_tableName + "), entity (" 
						+ entityId + "), type (" + type + ") , timeslice (" + 
						timeSlice + "), values (" + Arrays.toString(values) +  ")");
		
		if (isSingleTable == false || m_lastUnit == null)
		{
			StsEntryProperties prop = 
					new StsEntryProperties(m_tableName, entityId,
							timeSlice, type, smartLinkFileName);
			m_lastUnit = m_stsUnitsHash.get(prop);
				
			if (m_lastUnit == null)
			{
				m_lastUnit = new StsUnit(prop, m_columns);
				m_stsUnitsHash.put(prop, m_lastUnit);
			}
		}
		
		m_lastUnit.addRow(values);
		
	}
	
	
	/**
	 * Returns the number of bytes sent, or 0 when the send threw and the unit went to the backup
	 * folder instead; a failure of the backup write itself propagates.
	 */
	private int sendData(StsUnit stsUnit) throws PssInternalException
	{
		// The stream is sized by the unit's row count.
		StsUnitStream unitStream = new StsUnitStream(stsUnit.getRows().size());
		try
		{
			return sendDataWorker(stsUnit, unitStream);
		}
		catch (Exception e)
		{
			//In case of any exception we should do the following:
			//1) Print warning.
			//2) Store this data into backup queue.
			handleSendFailure(e, unitStream, stsUnit);
		}
		
		return 0;

	}
	
	/**
	 * Logs the send error, asks the cleaner to free room for this unit's bytes, and writes them
	 * under the unit's unique id. A cleaning failure is only logged, so the write is still tried.
	 */
	private void handleSendFailure(Exception sendError, StsUnitStream unitStream, StsUnit stsUnit) throws PssInternalException
	{
		StsLogger.getCollector().warning("1001322", 
				"Data injection failed.", null, sendError);
		byte[] data = unitStream.getAllData();
		
		try 
		{
			BackupFolderCleaner backupFolderCleaner = new BackupFolderCleaner(getBackupFolder());
			backupFolderCleaner.cleanBackupFolder(data.length, false);			
		} 
		catch (Exception e1) 
		{
			StsLogger.getCollector().warning("1001321", "clean failed", null, e1);
		}
		BackupFolderWriter backup = new BackupFolderWriter(getBackupFolder());
		backup.writeData(data, stsUnit.getUniqueId());	
	}
	
	private int sendDataWorker(StsUnit stsUnit, StsUnitStream unitStream) throws PssInternalException
	{
		// The unit is printed first, so the failure handler backs up its rows when a later step
		// throws.
		stsUnit.print(unitStream);

		// The lookup comes after printing, so a failing configuration lookup also sends the unit
		// to backup.
		initServerAndPort();
		
		Requestor requestor = new Requestor("in-nrt-simple-internal", m_localServer, m_localListenerport);
		requestor.setEncryption(false);
		Element root = new Element("root");
		root.addContent(new Element("unique-id").setText(stsUnit.getUniqueId()));
		root.addContent(new Element("queue-type").setText(getQueueType().getCode()));
		// The declared buffer size and the byte count given to sendRequests both come from the
		// stream, so the header matches the payload.
		int size = unitStream.getSize();
		root.addContent(new Element("buffer-size").setText(Integer.toString(size)));
		root.addContent(new Element("verification-string").setText(m_verificationString));
		requestor.addRequest("data-queue", root);
		
		requestor.sendRequests(unitStream, size);
		
		return size;
		
	}
	
	
	/**
	 * Fills each of the three values only while it is still unset, so the configuration and
	 * verification lookups run on the first send and are reused afterwards; the verification
	 * string depends on the server and port, which is why it comes last.
	 */
	private void initServerAndPort() throws PssInternalException
	{
		SiteConfigParms siteConfigParms = new SiteConfigParms();
		if (m_localServer == null)
			m_localServer  = siteConfigParms.getLocalName();
		
		if (m_localListenerport == 0)
			m_localListenerport = PortsData.getConfiguredPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
		
		if (m_verificationString == null)
		{
			m_verificationString = RequestAddToDataQueue.getVerificationString(m_localServer, 
					m_localListenerport);
		}
	}
	
	
	/**
	 * Returns true when every unit was either sent or backed up. Returns false when an exception
	 * escaped, such as a failed backup write; the clear is then skipped, so all units, including
	 * those already sent, stay in the table for the next call.
	 */
	public boolean inject() throws PssInternalException 
	{

		try 
		{
			injectWorker();
			return true;
		} 
		catch (Exception e) 
		{
			StsLogger.getCollector().warning("1001322", "Data injection failed.", null, e);
		}
		
		return false;
	}
	
	private void injectWorker() throws PssInternalException 
	{
		long startAll = System.currentTimeMillis();
		long totalBytes = 0;		
		long currentTimeSliceAll =  StsUnit.getCurrentTimeSlice();
		// Starts at the current slice and only moves down, so it ends at the oldest unit's slice;
		// it and totalBytes are kept only while FINE logging is on.
		long sliceMin = currentTimeSliceAll;		
		
		for (StsUnit stsUnit : m_stsUnitsHash.values())
		{			
			// A unit whose send failed adds 0 bytes.
			int size = sendData(stsUnit);
			if (m_isLoggerEnabled)
				if (StsLogger.getCollector().isLoggerLevelEnabled(Level.FINE))
				{
					totalBytes += size;
					if (sliceMin > stsUnit.getTimeslice())
						sliceMin = stsUnit.getTimeslice();
				}
		}
		
		long endAll = System.currentTimeMillis();
		
		if (m_isLoggerEnabled)	
		{
			if (StsLogger.getCollector().isLoggerLevelEnabled(Level.FINE))
			{
				// Nothing is logged when no bytes were counted, for example when there were no
				// units or every send failed.
				if (totalBytes != 0)
					StsLogger.getCollector().fine("Injecting unit (ALL UNITS, bytes=" + totalBytes + 
							") data for table (" + m_tableName + ") timeslice (" + 
							sliceMin + ") current timeslice (" + currentTimeSliceAll + " [" + (currentTimeSliceAll - sliceMin) + "]) time in slice (" + 
							(I3Time.getTime() - currentTimeSliceAll) + 
							") entity (ALL" + ") finished, elapsed time - " + (endAll - startAll) + " millis");
			}
		}
		//Clear all at the end.
		clearWithoutSend();
	}
	
	/**
	 * This method does not send data to queue.
	 * Clears the memory without sending the data.
	 */
	public void clearWithoutSend()
	{
		// The last-unit reference is cleared too, so the next single-table row looks up a fresh
		// unit rather than one no longer in the table.
		m_stsUnitsHash.clear();
		m_lastUnit = null;
	}
	
	public String getTableName()
	{
		return m_tableName;
	}
}
