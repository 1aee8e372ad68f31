/*
 * Sends the Symmetrix units mapped to an instance to FP. When the ORSYM global parameter is set,
 * execute checks for the instance's remote units file and, if it exists, reads the units and
 * passes them to loadMappedUnitsData. That method fills an XML request template with the instance
 * id and one emc-unit element per unit, saves a copy at FINE level, sends the request through
 * ClientRequestor and logs any error in the response. Failures are logged as warnings. The record
 * is never changed and execute always returns true, so the load continues.
 */
package com.sydalia.oracle.loader;

import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.loader.conf.steps.LoadStep;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.fp.SymmMappedUnitsFile;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/*
 * This class provides the capability to send Symmetrix Unit data 
 * from the Oracle agent to FP.
 */
public class SymmetrixUnitUpdate implements LoadStep
{
	private static final String FAIL_UPD_SYM_DATA_MSG = "5000957";
	/**
	 * Relative path, which FileInputStream resolves against the process working directory.
	 */
	private static final String emcUpdateXmlFile = "products/oracle/bin/emc_hsql_update.xml";
	/**
	 * Name of the copy written under the instance's data directory when FINE logging is on.
	 */
	private static final String emcUpdateXmlBackupFile = "emc_hsql_update.xml";
	

	/** ClientRequestor request XML tag strings */
	private static final String hsqlUpdateMessageCode = "in-setup-simple";
	private static final String INSTANCE_ID = "instance-id";
	@SuppressWarnings("unused")
	private static final String SERVER_NAME = "server-name";
	@SuppressWarnings("unused")
	private static final String UNIT_ID = "unit-id";
	private static final String EMC_UNIT = "emc-unit";

	/** Response XML tag strings */
	@SuppressWarnings("unused")
	private static final String RESPONSE = "response";
	

	public void construct(Element params, FileTypeConfiguration typeConf, Logger log) 
	{
	}
	
	/**
	 * Returns null because the step adds no columns to the record.
	 */
	public List columnList()
	{
		return null;
	}

	public boolean execute(ProductDirectLoader loader, LoadRequestContext loadContext, DataRecord record, Logger log)
	{
		try
		{
			// Without the ORSYM flag the step does nothing and the record passes through.
			if(!loadContext.globalParams().getBooleanParam("ORSYM"))
			{
				return true;
			}
			SymmMappedUnitsFile symmMappedUnitsFile = new SymmMappedUnitsFile(loadContext.instanceId(), loadContext.server(), loadContext.instanceName());
			boolean symmUnitsFileExists = symmMappedUnitsFile.checkIfSymmUnitsExists();
			if(log.isLoggerLevelEnabled(Level.FINE))
				log.fine("Checking for remote file " 
						+ symmMappedUnitsFile.getFullFileName() 
						+ ", result=" 
						+ symmUnitsFileExists);
			if(symmUnitsFileExists)
			{
				// The entries are cast to String later, in loadMappedUnitsData.
				ArrayList symmUnits = symmMappedUnitsFile.getUnitsOfInstance();
				if(log.isLoggerLevelEnabled(Level.FINE))
					log.fine("Symmetrix Units from remote file " 
						+ symmMappedUnitsFile.getFullFileName() 
						+ " are: " 
						+ symmUnits);
				loadMappedUnitsData(log ,loadContext.instanceId(),
										 loadContext.server(),
										 loadContext.instanceName(),
										 symmUnits);
			}
		}
		catch (Throwable t)
		{
			// Any failure, including runtime errors from the units file or the template, is logged
			// as a warning with the instance and server, and the record still loads.
			log.warning(	FAIL_UPD_SYM_DATA_MSG,
							null,
							new Object[] {
								loadContext.instanceName(),
								loadContext.server(),
								"Cannot update unit data."
							},
							t);
		}
		
		return true;
	}
	
	/**
	 * Fills the update template with the instance id and its Symmetrix units
	 * and sends it to FP.
	 * 
	 * @param log
	 *            - logger for warnings and trace output
	 * @param instanceId
	 *            - instance the units belong to
	 * @param hostName
	 *            - server of the instance
	 * @param sidName
	 *            - name of the instance
	 * @param symmUnitsList
	 *            - Symmetrix units of the instance
	 */
	private void loadMappedUnitsData(Logger log , String instanceId,
									 String hostName,
									 String sidName,
									 ArrayList symmUnitsList) throws PssInternalException
	{
		FileInputStream emcUpdateXmlFileStream = null;
		try
		{
			// A missing template produces a warning, not an error: the update is skipped and the
			// load goes on.
			emcUpdateXmlFileStream = new FileInputStream(emcUpdateXmlFile);
		}
		catch (FileNotFoundException fnfe)
		{
			log.warning(FAIL_UPD_SYM_DATA_MSG, 
					null, 
					new Object[] {
						sidName, 
						hostName, 
						"Cannot find file " + emcUpdateXmlFile
					},
					fnfe);
			return;
		}
		Document emcUpdateXmlDoc;
		try
		{
			SAXBuilder builder = new SAXBuilder();
			// no external entities are resolved while parsing
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			emcUpdateXmlDoc = builder.build(emcUpdateXmlFileStream);
		}
		catch (JDOMException jde)
		{
			log.warning(FAIL_UPD_SYM_DATA_MSG, 
					null, 
					new Object[] {
						sidName, 
						hostName, 
						"Cannot parse file " + emcUpdateXmlFile
					},
					jde);
			return;
		}catch (IOException ioe)
		{
			log.warning(FAIL_UPD_SYM_DATA_MSG, 
					null, 
					new Object[] {
						sidName, 
						hostName, 
						"Cannot parse file " + emcUpdateXmlFile
					},
					ioe);
			return;
		}
			// A template without a request element or an instance-id child throws
			// NullPointerException here, and execute's Throwable catch logs it as a warning.
			Element requestElement = emcUpdateXmlDoc.getRootElement().getChild("request");
			Element instanceIdElement = requestElement.getChild(INSTANCE_ID);
			instanceIdElement.setText(instanceId);
			
			// Each unit becomes its own emc-unit element appended to the request; an empty list
			// sends the template with no emc-unit elements added.
			for(int i = 0; i < symmUnitsList.size(); i++)
			{
				String symmUnit = (String)symmUnitsList.get(i);
				Element unitIdelement = new Element(EMC_UNIT);
				unitIdelement.setText(symmUnit);
				requestElement.addContent(unitIdelement);
			}
	
		try
		{
			if(log.isLoggerLevelEnabled(Level.FINE))
			{
				// The formatted request is logged and backed up only when FINE is enabled, so the
				// copy serves as a trace aid and a failure to write it only logs a warning.
				log.fine("-1", "Trying to send:\n%s\n", new Object[] {XmlUtilities.getFormattedDocString(emcUpdateXmlDoc)});
				FileOutputStream emcUpdateXmlBackupFileOs;
				try
				{
					// The backup path is built as FP's relative root dir, then host, then instance
					// name, then data, for example root/host1/ORCL/data/emc_hsql_update.xml.
					emcUpdateXmlBackupFileOs = 
							new FileOutputStream(FpMain.getFpRelativeRootDir() 
											+ "/"
											+ hostName
											+ "/"
											+ sidName
											+ "/"
											+ "data"
											+ "/"
											+ emcUpdateXmlBackupFile);
							XMLOutputter xmlOutputter = new XMLOutputter();
							xmlOutputter.setFormat(Format.getPrettyFormat());
							xmlOutputter.output(emcUpdateXmlDoc, emcUpdateXmlBackupFileOs);
							emcUpdateXmlBackupFileOs.close();
				}catch (IOException ioe)
				{
					log.warning(FAIL_UPD_SYM_DATA_MSG, 
							null, 
							new Object[] {
								sidName, 
								hostName, 
								"Cannot backup file " + emcUpdateXmlFile
							},
							ioe);					
				}

			}
			{
				ClientData inpData = 
					new ClientData(emcUpdateXmlDoc);
					ClientRequestor cRequestor =
						new ClientRequestor(hsqlUpdateMessageCode);
					// A CommunicationException from this call skips the response handling and is
					// logged by the outer catch.
					ClientData outData = cRequestor.sendAndReceive(inpData);
					Document resultDoc = outData.getReturnedXml();
					if (log.isLoggerLevelEnabled(Level.FINE))
						log.fine(	"-1",
									"I3 FP response:\n%s\n",
									new Object[] {
										XmlUtilities
											.getFormattedDocString(resultDoc)
									});
					
					Element responsesElement = resultDoc.getRootElement();
					Element responseElement = responsesElement.getChild("response");
					// Only a response element that has an error child is reported; if either
					// element is missing, the update counts as successful and nothing is logged.
					if(responseElement != null)
					{
						Element errorElement = responseElement.getChild("error");
						if(errorElement != null)
						{
							String errorCode = errorElement.getChildText("code");
							String description = errorElement.getChildText("description");
							// The error code and description returned by FP are passed as a second
							// argument array next to the instance and server details.
							log.warning(FAIL_UPD_SYM_DATA_MSG, 
									null, 
									new Object[] {
										sidName, 
										hostName, 
										"Update in I3 FP failed"
									},
									new Object[] {
										errorCode,
										description
									});
						
						}
					}
			}
			
		}
		catch (CommunicationException ce)
		{
			log.warning( FAIL_UPD_SYM_DATA_MSG, 
							null, 
							new Object[] {
								sidName, 
								hostName, 
								"Communication Error"
							},
							ce
							);
		}

	}

}
