/*
 * Decides which storage units a reporting server should load and records its visible units.
 * serverClassFunction reads the host and its colon-separated units from the request, then checks
 * each unit against the loader table through UnitLoaderDAO, creating or reassigning loaders for
 * that host. Unless excluded in the focal registry tree, a unit goes to the host if it has no
 * loader, if its loader host is NONE, or if the host already loads it. When a unit is new or a
 * loader was inserted, the infra service is notified, the harvester refreshed and the host's
 * visible units rewritten in the registry. The reply is a rowsets document whose take-charge
 * attribute lists the units the host should load.
 */
package com.sydalia.db.shared.storage;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.storage.harvester.DbStorageHarvesterUtil;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.db.Instance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * Checks for new units reported by a server and decides which of them the server loads.
 *
 */
public class UnitTakeCharge implements ServerClassInterface
{
	/**
	 * Logger name passed to LogService in getLogger.
	 */
	public static final String			dbSharedStorage			= "com.sydalia.db.shared.storage";

	public final static String			INSTALLATION_FP			= "FP";
	public static final String			STORAGE_MANAGER			= "SM";
	public static final String			OR						= "OR";
	public static final String			SQ						= "SQ";
	public static final String			ST						= "ST";



	/**
	 * Joins unit ids in registry text, in request attributes and in the take-charge reply
	 * attribute; SEP builds the server path in notifyServerWithUnit.
	 */
	public final static String			DELIM					= ":";
	public final static String			SEP						= "/";



	/**
	 * Success code; notifyServerWithUnit treats any other returned code as failure.
	 */
	public final static String			ZERO_ERROR				= "0";

	/**
	 * Prefix of each host's registry node; host "h1" gives "/registry/instances/storage/h1".
	 */
	public final static String			REGISTRY_LOCATION		= "/registry/instances/storage/";

	/**
	 * Registry tree whose take-charge child holds the excluded-units list.
	 */
	private static final String			REGISTRY_LOCATION_FOCAL	= "/registry/products/indepth-storage/focal";

	/**
	 * Static fields initialise in textual order, so this is set before getLogger runs for the
	 * logger field below.
	 */
	private static final String			technology				= GlobalParamsMgr.getParams().getParam("technology");
	private static final String			TAKE_CHARGE				= "take-charge";
	private static final String			EXCLUDED_UNITS			= "excluded-units";
	private static final String			VISIBLE_UNITS			= "visible-units";

	//Input XML tags
	private static final String			HOST					= "host";
	private static final String			UNITS					= "units";
	private static final String			REMOVE_UNITS			= "remove-units";

	// FP Infra _ input XML tags
	private static final String			REQUESTS				= "requests";
	private static final String			REQUEST					= "request";
	private static final String			TYPE					= "type";
	private static final String			INSTANCE_ID				= "instance-id";
	private static final String			INSTALL_ONLY			= "install-only";
	private static final String			TRUE					= "true";
	private static final String			EMC_UNIT				= "emc-unit";
	private static final String			INFRA_STORAGE_REQUEST	= "storage-report";
	private static final String			INFRA_SERVICE_ID		= "in-setup-simple";

	//StorageAgent
	private static final String			ST_TAKE_CHARGE_REQUEST	= "st-unit-take-charge";
	private static final String			RESPONSE				= "response";
	private static final String			SERVER_N_CODE			= "server_n_code";

	//Output XML Tags
	public final static String			ROWSETS					= "rowsets";
	public final static String			ROWSET					= "rowset";

	public final static String			ERROR					= "error";
	public final static String			CODE					= "code";
	public final static String			DESCRIPTION				= "description";

	//Errors
	public final static String			FAIL_PERSIST_UNIT_DATA	= "7900450";
	private final static String		FAIL_NOTIFY_INFRA		= "7900451";
	public final static String		FAIL_GET_LONG_SLEEP_UNITS	= "7900452";
	public final static String		FAIL_GET_STORAGE_AGENTS		= "7900453";
	public static final String      FAIL_REFRESH_HARVESTER      = "7900454";

	/**
	 * A stored loader host of NONE means the unit has no current loader, and serverClassFunction
	 * hands it to the requesting host.
	 */
	public static final String NONE="NONE";
	public static final String EXCLUDED="EXCLUDED";

	private static Logger				logger					= getLogger();



	/**
	 * Loads the logger on first call and returns the cached instance afterwards; the static logger
	 * field is initialised through this method.
	 */
	public static Logger getLogger()
	{
		if (logger == null)
		{
			logger = LogService.loadLogger(dbSharedStorage, null, technology, INSTALLATION_FP, null, technology, false, null);
		}
		return logger;
	}

	// *************************************************************************
	public static ArrayList<String> getVisibleUnits(String RegisteryLocalInstance)
	{
		// Reads the visible-units text under the host's registry node and splits it on ":"; a
		// failed registry read or a missing child returns an empty list.
		String visibleUnitsStr = "";
		ArrayList<String> visibleUnits = new ArrayList<String>();
		Element registeyElementUnits;


		try
		{
			registeyElementUnits = QuickRegistry.getTree(RegisteryLocalInstance);
			visibleUnitsStr = registeyElementUnits.getChildText(VISIBLE_UNITS);
		}
		catch (PssInternalException e)
		{
			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("UnitTakeCharge: Can't load server visible units from  registry. Empty list will be used");
			}
			return visibleUnits;
		}

		if (visibleUnitsStr == null)
		{
			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("UnitTakeCharge: Can't load server visible units from  registry. Empty list will be used");
			}
			return visibleUnits;
		}

		// Without a limit, trailing empty strings are dropped: "u1:u2:" gives [u1, u2], but an
		// empty stored text gives [""].
		String[] visibleUnitsVector = visibleUnitsStr.split(DELIM);

		for (int i = 0; i < visibleUnitsVector.length; i++)
		{
			visibleUnits.add(visibleUnitsVector[i]);
		}

		return visibleUnits;

	}
	// *************************************************************************

	private void setVisibleUnits(String RegisteryLocalInstance, ArrayList<String> visibale_units) throws Exception
	{
		// Joins the units with ":" and writes them as the visible-units element of the host's
		// node; [u1, u2] is stored as "u1:u2", an empty list as "". Any failure is rethrown
		// wrapped.
		try
		{
			String updateUnits = "";

			// isFirst puts the delimiter only between entries, never before the first one.
			boolean isFirst = true;
			for (String vu : visibale_units)
			{
				if (isFirst)
				{
					isFirst = false;
				}
				else
				{
					updateUnits = updateUnits + DELIM;
				}
				updateUnits = updateUnits + vu;
			}

			Element visibleUnits = new Element(VISIBLE_UNITS);
			visibleUnits.setText(updateUnits);
			QuickRegistry.setTree(RegisteryLocalInstance, visibleUnits); // store units in registry

			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("UnitTakeCharge: new Visible units: " + updateUnits);
			}
		}
		catch (Exception e)
		{
			throw new Exception("setVisibleUnits: Unable to set Visibule Unit: ", e);
		}

	}

	public static List<String> getExcludeUnits()
	{
		// Returns an empty list when the focal tree can't be read, has no take-charge child, or
		// has no excluded-units text.
		List<String> excludedUnits = new ArrayList<String>();
		Element registryElement;
		try
		{
			registryElement = QuickRegistry.getTree(REGISTRY_LOCATION_FOCAL).getChild(TAKE_CHARGE);
		}
		catch (PssInternalException ex)
		{
			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("UnitTakeCharge: Failed to load registry values for " + EXCLUDED_UNITS);
			}
			return excludedUnits;
		}

		if (registryElement == null)
		{

			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("UnitTakeCharge: Failed to load registry values for " + EXCLUDED_UNITS);
			}
			return excludedUnits;
		}

		String exludedUnitsStr = registryElement.getChildText(EXCLUDED_UNITS);
		if (exludedUnitsStr == null)
		{
			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("UnitTakeCharge: Registry values for " + EXCLUDED_UNITS + " not found");
			}
			return excludedUnits;
		}

		// Limit -1 keeps every empty piece, and the loop then drops them, so "u1::u2:" yields [u1,
		// u2].
		String[] exluded_units = exludedUnitsStr.split(DELIM,-1);

		for (int i = 0; i < exluded_units.length; i++)
		{
			if (!exluded_units[i].equals("")){
				excludedUnits.add(exluded_units[i]);
			}
		}
		if (logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("UnitTakeCharge: exluded units:" + excludedUnits);
		}
		return excludedUnits;

	}

	private boolean isUnitNew(String unit, List<String> unitsList)
	{
		// Uses equals on the strings, so unit ids must match exactly, including case.
		return !unitsList.contains(unit);

	}

	// *************************************************************************
	public static Element createRowsetsResponceElement(String errorCode, String errorDescription, String return_units)
	{
		// Builds rowsets containing an error element with code and description, then an empty
		// rowset, with the returned units as the take-charge attribute.
		Element rowSets = new Element(ROWSETS);
		Element rowSet = new Element(ROWSET);

		Element error = new Element(ERROR);
		Element code = new Element(CODE);
		Element description = new Element(DESCRIPTION);

		code.setText(errorCode);
		description.setText(errorDescription);

		error.addContent(code);
		error.addContent(description);
		rowSets.addContent(error);
		rowSets.addContent(rowSet);

		rowSets.setAttribute(TAKE_CHARGE, return_units);

		return rowSets;
	}

	// *************************************************************************
	public static void sendResponse(ServerClassDataInterface data, String errorCode, String errorDescription, String returnUnits) throws Exception
	{

		// Wraps the rowsets element in a new document and hands it to data as the reply.
		Document document = new Document();
		Element rowsetsResponse = createRowsetsResponceElement(errorCode, errorDescription, returnUnits);
		document.setRootElement(rowsetsResponse);

		data.putXml(document);

	}
	// *************************************************************************

	public synchronized void notifyInfra(ArrayList<String> visibale_units, String host) throws Exception
	{

		// build Message
		Document document = new Document();

		// Builds a requests/request document of type storage-report carrying the host's storage
		// manager instance id, install-only true and one emc-unit per visible unit, then sends it
		// to the in-setup-simple service.
		Element root = new Element(REQUESTS);
		document.setRootElement(root);

		Element request = new Element(REQUEST);
		request.setAttribute(TYPE, INFRA_STORAGE_REQUEST);
		root.addContent(request);

		// Storage Manager instance ID
		Instance StorageInstanceID = new Instance(STORAGE_MANAGER, host, host, false);

		// The id comes from an Instance built from the storage manager type and the host.
		Element instanceId = new Element(INSTANCE_ID);
		instanceId.addContent(Integer.toString(StorageInstanceID.getId()));
		request.addContent(instanceId);

		Element installOnly = new Element(INSTALL_ONLY);
		installOnly.addContent(TRUE);
		request.addContent(installOnly);

		Element emcUnit=null;
		for (String vu : visibale_units)
		{
			emcUnit = new Element(EMC_UNIT);
			emcUnit.addContent(vu);
			request.addContent(emcUnit);

		}
		// send data to Infra
		ClientData inpData = new ClientData(document);

		ClientRequestor cRequestor = new ClientRequestor(INFRA_SERVICE_ID);
		// Send or receive exceptions are not caught here, so they propagate to
		// serverClassFunction.
		ClientData outData = cRequestor.sendAndReceive(inpData);

		// Log the Infra response.
		Document resultDoc = outData.getReturnedXml();
		if (logger.isLoggerLevelEnabled(Level.FINE))
		{
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			logger.fine("-1", "UtilTakeCharge: I3 FP response:\n%s\n", new Object[] { xmlOutputter.outputString(resultDoc) });
		}

		// An error in the first response child is logged as a warning and not thrown, so the
		// caller carries on.
		Element responsesElement = resultDoc.getRootElement();

		Element responseElement = responsesElement.getChild(RESPONSE);
		if (responseElement != null)
		{
			Element errorElement = responseElement.getChild(ERROR);
			if (errorElement != null)
			{

				String errorCode = errorElement.getChildText(CODE);
				String description = errorElement.getChildText(DESCRIPTION);

				logger.warning(FAIL_NOTIFY_INFRA, null, new Object[] { host, "UtilTakeCharge: Update in I3 FP failed." }, new Object[] { errorCode, description });
			}
		}

	}

	// *************************************************************************
	public static boolean notifyServerWithUnit(String serverName, String addUnit, String removeUnit)
	{

		// Build XML document for adding and/or removing units on the server
		Document document = new Document();
		// Sets take-charge and/or remove-units on the root, and each attribute only when its
		// argument is non-null, so a call can add units, remove units, or both.
		Element root = new Element(ROWSETS);
		document.setRootElement(root);

		if (addUnit != null)
		{
			root.setAttribute(TAKE_CHARGE, addUnit);
		}
		if (removeUnit != null)
		{
			root.setAttribute(REMOVE_UNITS, removeUnit);
		}

		ClientData inpData = new ClientData(document);

		ClientData outData;

		try
		{
			// Server "s1" is addressed as "/server_n_code/s1/ST".
			ClientRequestor cRequestor = new ClientRequestor(ST_TAKE_CHARGE_REQUEST, SEP + SERVER_N_CODE + SEP + serverName + SEP + ST);
			outData = cRequestor.sendAndReceive(inpData);
		}
		catch (PssInternalException e)
		{
			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("notifyServerWithUnit: Failed to notify server " + serverName + " Failed to send. Search for other server. Cause: " + e);
			}
			return false;
		}
		Document resultDoc;
		try
		{
			// A send failure, an unreadable reply or a non-zero error code each return false. A
			// reply with no error element counts as success.
			resultDoc = outData.getReturnedXml();
		}
		catch (CommunicationException e)

		{
			if (logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("notifyServerWithUnit: Failed to notify server " + serverName + " Failed to get returned XML. Search for other server. Cause: " + e);
			}
			return false;
		}

		Element rootElement = resultDoc.getRootElement();

		Element errorElement = rootElement.getChild(ERROR);

		if (errorElement != null)
		{
			String errorCode = errorElement.getChildText(CODE);
			String description = errorElement.getChildText(DESCRIPTION);

			// An error element whose code is "0" is still success.
			if (!errorCode.equals(ZERO_ERROR))
			{
				if (logger.isLoggerLevelEnabled(Level.FINE))
				{
					logger.fine("notifyServerWithUnit: Failed to notify server. Error code:" + errorCode + "  Description: " + description);
				}
				return false;

			}

		}

		return true;

	}

	// *************************************************************************
	public synchronized void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		// Holds the units from this request in arrival order; it is later returned to infra and
		// stored in the registry.
		ArrayList<String> visibleUnits = new ArrayList<String>();

		String errorCode = ZERO_ERROR;
		String errorDescription = "OK";
		String returnUnits = "";
		// Set when a unit is absent from the stored visible list or a loader row is inserted; it
		// gates the notifications at the end.
		boolean updateUnitsFlag = false;

		// Get units and host
		Element rootElement = data.getXml().getRootElement();

		String host = rootElement.getAttributeValue(HOST);
		String units = rootElement.getAttributeValue(UNITS);

		//test units
		if ((host == null))
		{
			// host is checked for null before isRegistryNodeName, which dereferences it.
			throw new Exception("UnitTakeCharge:" + HOST + " Attrribute missing");
		}
		if (units == null)
		{
			throw new Exception("UnitTakeCharge:" + UNITS + " Attrribute missing");
		}
		// host is appended to a registry path, so separators and dot names are rejected; "../x" or
		// "a/b" throws.
		if (!isRegistryNodeName(host))
		{
			throw new Exception("UnitTakeCharge:" + HOST + " Attrribute invalid");
		}

		if (logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("UnitTakeCharge: Attrributes(" + HOST + "=" + host + "," + UNITS + "=" + units);
		}

		String RegisteryLocalInstance = REGISTRY_LOCATION + host;

		// Get visible units from request
		String[] received_units = units.split(DELIM);
		// Empty pieces are skipped ("u1::u2" gives [u1, u2]); duplicates are kept and processed
		// twice.
		for (int i = 0; i < received_units.length; i++)
		{
			if (!received_units[i].equals(""))
			{
				visibleUnits.add(received_units[i]);
			}
		}

		// The excluded list is consulted only for units with no loader row; existing loaders are
		// not affected by it.
		List<String> excludedUnits = getExcludeUnits();

		List<String> previousVisibleUnits = getVisibleUnits(RegisteryLocalInstance);

		if (logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("UnitTakeCharge: Previous visible units:" + previousVisibleUnits);
			logger.fine("UnitTakeCharge: Current visible units:" + visibleUnits);
		}

		// Update Loader
		UnitLoaderDAOSetupAPI dao = UnitLoaderDAO.getSetupInstance();

		for (String unit : visibleUnits)
		{

			// A newly visible unit sets the flag even when another host loads it.
			if (isUnitNew(unit, previousVisibleUnits))
			{
				updateUnitsFlag = true;
				if (logger.isLoggerLevelEnabled(Level.FINE))
				{
					logger.fine("UnitTakeCharge: Unit " + unit + " is new visible unit.");
				}
			}

			UnitLoader loader = dao.getLoaderByUnitId(unit);
			// Excluded units get no inserted loader row and are left out of the reply.
			if (loader == null) //No loader found for the unit. This is a new loader
			{
				String loaderHost;
				if (logger.isLoggerLevelEnabled(Level.FINE))
				{
					logger.fine("UnitTakeCharge: No loader found for unit " + unit + "." + host + " will be a new loader.");
				}

				if (excludedUnits.contains(unit))
				{
					if (logger.isLoggerLevelEnabled(Level.FINE))
					{
						logger.fine("UnitTakeCharge: Unit " + unit + " will not be loaded since it's excluded");
					}
					loaderHost=EXCLUDED;
				}
				else
				{
					loaderHost=host;
					// Example: previous [u1], request "u1:u2", u1 loaded by this host, u2 without
					// a loader; the reply becomes "u1:u2", u2 is inserted and the flag is set.
					returnUnits = addUnitToUnitsString(unit, returnUnits);
					loader = new UnitLoader(unit, loaderHost);
					dao.insertNewLoader(loader);
					updateUnitsFlag = true;
				}

			}
			else
			{
				// Reassigning a NONE loader updates the table but does not set updateUnitsFlag by
				// itself.
				if (loader.getCurrLoaderHost().equals(NONE))
				{
					if (logger.isLoggerLevelEnabled(Level.FINE))
					{
						logger.fine("UnitTakeCharge: No previous loader found for unit " + unit + "." + host + " will be a new loader.");
					}

					updateSTULTableWithNewLoader(unit, host);
					returnUnits = addUnitToUnitsString(unit, returnUnits);
				}
				else
				{
					// Units loaded by a different host are left out of the reply.
					if (loader.getCurrLoaderHost().equals(host))
					{
						returnUnits = addUnitToUnitsString(unit, returnUnits);
					}

				}

			}
		}

		//######################	Need to Notify other modules  ##########################

		if (updateUnitsFlag)
		{
			// Infra is notified first; if it throws, the harvester refresh and registry update are
			// skipped, so the next request again sees these units as new.
			notifyInfra(visibleUnits, host);
            DbStorageHarvesterUtil.refreshHarvester(); 
			setVisibleUnits(RegisteryLocalInstance, visibleUnits);
		}

		// The reply always carries "0"/"OK"; failures surface as exceptions thrown earlier.
		sendResponse(data, errorCode, errorDescription, returnUnits);
		logger.fine("Finished UnitTakeCharge");
	}

	private static boolean isRegistryNodeName(String name)
	{
		// Rejects names containing '/' or '\', as well as "." and ".."; "host1" passes.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
	}

	private String addUnitToUnitsString(String unit, String unistString)
	{
		// Appends with the delimiter only when the string is non-empty: "" plus u1 gives "u1",
		// then u2 gives "u1:u2".
		if (unistString != null && !unistString.equals(""))
		{
			unistString = unistString + DELIM + unit;
		}
		else
		{
			unistString = unit;		}
		return unistString;
	}

	public static void updateSTULTableWithNewLoader(String unitId, String newServer)
	{
		// Re-reads the loader for the unit, changes its host and saves it; a missing loader row
		// would make the changeUnitLoaderHost call fail.
		UnitLoaderDAOSetupAPI dao = UnitLoaderDAO.getSetupInstance();
		UnitLoader updateLoader = dao.getLoaderByUnitId(unitId);
		updateLoader.changeUnitLoaderHost(newServer);
		dao.updateLoader(updateLoader);
	}

}
