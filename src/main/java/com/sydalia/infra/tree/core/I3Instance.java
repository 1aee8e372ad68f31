/*
 * Holds one instance built from a database row, given as a map of column name to text, and renders
 * it as a Parameters set, as XML through print() and toXml(), as a JAXB row and as an inventory
 * list. The constructor resolves the server through a DbServers lookup and the technology through
 * RegisteredProducts, grades the instance's action items, and records the row's one environment
 * link; the public addEnvironment overload appends more. The tier and environment columns of
 * getParameters() and getJaxbRow() come from the first link, and both throw InfraException when
 * there is no link. Equality, ordering and hashing use the instance id alone.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.inventory.core.ServersSheet;
import com.sydalia.infra.message.entities.JaxbInstance;
import com.sydalia.infra.message.entities.JaxbInstanceRow;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class I3Instance implements InterfaceTreeObject,Comparable<I3Instance>
	{
	/**
	 * Element name used by toXml() when no tag is given; most of the string constants below are
	 * column names read from the row map or keys written by getParameters().
	 */
	public final static String INSTANCE="instance";
	public final static String INSTANCE_ID="INSTANCE_ID";
	public final static String INSTANCE_ID_IN_PROXY = "INSTANCE_ID_IN_PROXY";
	public final static String INSTANCE_NAME="INSTANCE_NAME";
	public final static String INSTANCE_APPLICATION="INSTANCE_APPLICATION";
	public final static String INSTANCE_SERVER_NAME="INSTANCE_SERVER_NAME";
	public final static String INSTANCE_SERVER_ID="INSTANCE_SERVER_ID";
	public final static String TECHNOLOGY_CODE="TECHNOLOGY_CODE";
	public final static String TECHNOLOGY_NAME="TECHNOLOGY_NAME";
	public final static String TECHNOLOGY_TYPE="TECHNOLOGY_TYPE";
	/**
	 * The key actually written is ENVIRONMENTS_LINKS, with an S after ENVIRONMENT, not the
	 * constant's own name.
	 */
	public final static String ENVIRONMENT_LINKS="ENVIRONMENTS_LINKS";
	public final static String APPTIERS_IDS = "APPTIERS_IDS";
	public final static String ENVIRONMENTS_IDS = "ENVIRONMENTS_IDS";
	/**
	 * Values put under ACTIVE_ICON by getParameters(): ACTIVE when the instance is monitored,
	 * NOT_ACTIVE otherwise.
	 */
	public final static String ACTIVE="0";
	public final static String NOT_ACTIVE="220";
	public final static String ACTION_ITEMS = "ACTION_ITEMS";
	public final static String PROXY_ID="PROXY_ID";
	public final static String PROXY_NAME = "PROXY_NAME";
	public final static String INSTANCE_CRITICALITY = "INSTANCE_CRITICALITY";
	public final static String INSTANCE_FREE_TEXT1 = "INSTANCE_FREE_TEXT1";
	public final static String INSTANCE_FREE_TEXT2 = "INSTANCE_FREE_TEXT2";
	public final static String INSTANCE_VENDOR = "INSTANCE_VENDOR";
	public final static String INSTANCE_FREE_TEXT3 = "INSTANCE_FREE_TEXT3";
	public final static String INSTANCE_FREE_TEXT4 = "INSTANCE_FREE_TEXT4";
	public final static String INSTANCE_MONITORED = "INSTANCE_MONITORED";
	public final static String ACTIVE_ICON = "ACTIVE";
	public final static String PROXY_GUI_URL = "PROXY_GUI_URL";
	public final static String EDIT_ALLOWED = "EDIT_ALLOWED";
	public final static String SET_TIERS_ALLOWED = "SET_TIERS_ALLOWED";
	public final static String DISCONNECT_ALLOWED = "DISCONNECT_ALLOWED";
	/**
	 * Three grades kept in m_actionItems and written under ACTION_ITEMS; getJaxbRow() parses the
	 * grade into a short, so each must stay a decimal string small enough for a short.
	 */
	public final static String ACTION_ITEMS_NOT_MANDATORY = "407";
	public final static String ACTION_ITEMS_MANDATORY = "38";
	public final static String ACTION_ITEMS_EMPTY = "0";

	////////////////////////////////////////////////////////////////////////////////////////
	private int m_id;
	/**
	 * Id of the instance as known to its proxy, read from INSTANCE_ID_IN_PROXY; it is separate
	 * from m_id, which alone decides equality, ordering and hashing.
	 */
	private int m_idInProxy;
	private String m_name;
	private DbServer m_server;
	private String m_vendor;
	/**
	 * Created with the object so the copy constructor and both addEnvironment overloads can append
	 * to it; the first link supplies the tier and environment values used by getParameters() and
	 * getJaxbRow().
	 */
	private EnvironmentsLinks m_environmentLinks=new EnvironmentsLinks();
	
	private TechnologyCode m_technology;
	private Parameters m_additionalParameters;
	/**
	 * Starts as the empty grade and is raised only by the main constructor when action items name
	 * this instance.
	 */
	private String m_actionItems = ACTION_ITEMS_EMPTY;
	private String m_proxyId;
	private String m_proxyName;
	/**
	 * Raw proxy GUI address; the protocol, host and port helpers split it on the double slash and
	 * then on colon.
	 */
	private String m_proxyGuiUrl;
	private String m_applicationCode;
	private UiLanguage m_uiLanguage;
	/**
	 * Numeric level: getInventory() maps 10, 20 and 30 to Low, Medium and High and anything else
	 * to None, while the other outputs pass it to Criticality.produce.
	 */
	private int m_criticality;
	private String m_free_text1;
	private String m_free_text2;
	private String m_free_text3;
	private String m_free_text4;
	/**
	 * Read through DbField.getIndication(); it picks the ACTIVE_ICON value and is the first gate
	 * in isEditAllowed().
	 */
	private boolean m_isMonitored;

	////////////////////////////////////////////////////////////////////////////////////////
	public I3Instance(HashMap<String,String> columns_i3Instance, UiLanguage uiLanguage, Parameters additionalParameters, ActionItems actionItems, DbServers allServers) throws PssInternalException
		{
		// The id is read first because the action item checks below test it.
		m_id = getInstanceId(columns_i3Instance);
		m_name = columns_i3Instance.get(INSTANCE_NAME);

		// Integer.parseInt throws NumberFormatException when this column, INSTANCE_CRITICALITY or
		// INSTANCE_ID_IN_PROXY is missing or not numeric, so the row must carry all three.
		int serverId = Integer.parseInt(columns_i3Instance.get(INSTANCE_SERVER_ID));
		// Keeps the server object taken from the preloaded set rather than the bare id.
		m_server=allServers.getById(serverId, true);
		
		String technologyCode = columns_i3Instance.get(TECHNOLOGY_CODE);
		// Turns the code text into a TechnologyCode through the product registry;
		// getTechnologyType() later tests its runtime class.
		m_technology = RegisteredProducts.getInstance().produceTechnology(technologyCode, true);
		m_uiLanguage = uiLanguage;
		if (actionItems != null)
			{
			// Any action item naming this instance sets the not-mandatory grade; the blocking
			// check runs after it, so a blocking item raises the grade to mandatory. With a null
			// ActionItems the grade stays empty.
			HashSet<Integer> pendingInstances = actionItems.getInstancesIds();
			if (pendingInstances.contains(m_id))
				m_actionItems = ACTION_ITEMS_NOT_MANDATORY;
			
			HashSet<Integer> blockingInstances = actionItems.filterByBlocking(true).getInstancesIds();
			if (blockingInstances.contains(m_id))
				m_actionItems = ACTION_ITEMS_MANDATORY;
			}
		m_additionalParameters=additionalParameters;
		// The row yields exactly one environment link; further links can be appended through the
		// public addEnvironment overload.
		addEnvironment(columns_i3Instance);
		m_proxyId = columns_i3Instance.get(PROXY_ID);
		m_proxyName = columns_i3Instance.get(PROXY_NAME);
		m_proxyGuiUrl = columns_i3Instance.get(PROXY_GUI_URL);
		m_criticality = Integer.parseInt(columns_i3Instance.get(INSTANCE_CRITICALITY));
		m_free_text1 = columns_i3Instance.get(INSTANCE_FREE_TEXT1);
		m_free_text2 = columns_i3Instance.get(INSTANCE_FREE_TEXT2);
		m_free_text3 = columns_i3Instance.get(INSTANCE_FREE_TEXT3);
		m_free_text4 = columns_i3Instance.get(INSTANCE_FREE_TEXT4);
		m_isMonitored = new DbField(columns_i3Instance.get(INSTANCE_MONITORED)).getIndication();
		m_idInProxy = Integer.parseInt(columns_i3Instance.get(INSTANCE_ID_IN_PROXY));
		m_applicationCode = columns_i3Instance.get(INSTANCE_APPLICATION);
		m_vendor = columns_i3Instance.get(INSTANCE_VENDOR);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public I3Instance(I3Instance other) throws PssInternalException
		{
		// Field values are copied as references, so the server, technology and additional
		// parameters objects are shared with the source, while the links go into this instance's
		// own EnvironmentsLinks, so later additions here do not change the source.
		m_id=other.m_id;
		m_name=other.m_name;
		m_server=other.m_server;
		m_technology=other.m_technology;
		m_applicationCode = other.m_applicationCode;
		m_actionItems = other.m_actionItems;
		m_additionalParameters= other.m_additionalParameters;
		m_environmentLinks.addAll(other.m_environmentLinks);
		m_proxyId = other.m_proxyId;
		m_proxyName = other.m_proxyName;
		m_proxyGuiUrl = other.m_proxyGuiUrl;
		m_criticality = other.m_criticality;
		m_free_text1 = other.m_free_text1;
		m_free_text2 = other.m_free_text2;
		m_free_text3 = other.m_free_text3;
		m_free_text4 = other.m_free_text4;
		m_isMonitored = other.m_isMonitored;
		m_idInProxy = other.m_idInProxy;
		m_uiLanguage = other.m_uiLanguage;
		m_vendor = other.m_vendor;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private void addEnvironment(HashMap<String, String> columns_i3Instance) throws PssInternalException
		{
		// The link is built from the same row map the constructor reads.
		EnvironmentLink environmentLink = new EnvironmentLink(columns_i3Instance);
		m_environmentLinks.add(environmentLink);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public void addEnvironment(LinkedList<EnvironmentLink> environmentsLinks)
		{
		m_environmentLinks.addAll(environmentsLinks);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getTechnologyType()
		{
		// Classifies by runtime type: an SDK technology gives SDK, any other gives I3.
		if (m_technology instanceof TechnologyCodeSdk)
			return "SDK";
		return "I3";
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public String getTechnologyName() throws PssInternalException
		{
		// Localized text of the technology in the instance's UI language.
		return m_technology.getResourceText(m_uiLanguage);		
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public TechnologyCode getTechnology() throws PssInternalException
		{
		return m_technology;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList<String> getInventory() throws PssInternalException
		{
		// The order of adds is the column order of the inventory row, so inserting or moving an
		// entry shifts every later column.
		ArrayList<String> instance = new ArrayList<String>();
		instance.add(m_name); // Instance Name
		instance.add(getTechnologyName());
		instance.add(m_server.getName());
		instance.add(m_vendor);
		instance.add(m_environmentLinks.getDisplayEnvironmentLinks()); // Application
		instance.add(m_proxyName);// Proxy
		// Criticality
		if (m_criticality==10)
			instance.add("Low");
		else if (m_criticality==20)
			instance.add("Medium");
		else if (m_criticality==30)
			instance.add("High");
		else 
			instance.add("None");
		// Free texts go in raw here, unlike getParameters(), which XML-encodes them.
		instance.add(m_free_text1);
		instance.add(m_free_text2);
		instance.add(m_free_text3);
		instance.add(m_free_text4);
		// The flag is written as the text true or false.
		instance.add(String.valueOf(m_isMonitored)); // Monitored
		
		// The list is handed to ServersSheet.updateInventory together with the server and its
		// proxy before being returned.
		ServersSheet.updateInventory(instance, m_server, m_server.getProxy(), true);
		
		return instance;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public void print(PrintStream print_stream, String tagname) throws PssInternalException
		{
		// Wraps the full getParameters() set in an element named by tagname, so like
		// getParameters() it throws when the instance has no environment link.
		XmlStreamWriter.printXmlTagStart(print_stream,tagname,null);

		Parameters instanceParameters=getParameters(null);
		instanceParameters.printXml(print_stream, null);

		XmlStreamWriter.printXmlTagEnd(print_stream, tagname);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public Element toXml() throws PssInternalException
		{
		// Defaults the element name to instance, the same text as INSTANCE.
		return toXml("instance");
		}		
	////////////////////////////////////////////////////////////////////////////////////////
	public Element toXml(String tagName) throws PssInternalException
		{
		// Converts the same parameter set to a JDOM element in ROWSET syntax.
		return ParametersXml.toXml(getParameters(null), tagName, XmlSyntax.ROWSET);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public JaxbInstanceRow getJaxbRow() throws PssInternalException
		{
		// Fills a JaxbInstance from the fields, then copies its values into the returned row,
		// turning numbers into strings and adding derived columns; only the row leaves this
		// method.
		JaxbInstanceRow instanceRow = new JaxbInstanceRow();
		
		JaxbInstance i3Instance = new JaxbInstance();
		i3Instance.setINSTANCEID(m_id);
		i3Instance.setINSTANCEIDINPROXY(m_idInProxy);
		i3Instance.setINSTANCENAME(m_name);
		i3Instance.setINSTANCESERVERNAME(m_server.getName());
		i3Instance.setINSTANCESERVERID(m_server.getId());
		i3Instance.setENVIRONMENTSLINKS(m_environmentLinks.getDisplayEnvironmentLinks()); // Application
		i3Instance.setTECHNOLOGYCODE(m_technology.getCode());
		i3Instance.setTECHNOLOGYNAME(getTechnologyName());
		// The grade string becomes a number here, for example ACTION_ITEMS_MANDATORY gives 38.
		i3Instance.setACTIONITEMS(Integer.valueOf(m_actionItems).shortValue());
		i3Instance.setPROXYID(m_proxyId);
		i3Instance.setPROXYNAME(m_proxyName);
		
		i3Instance.setPROXYGUIURL(m_proxyGuiUrl);
		i3Instance.setINSTANCECRITICALITY(m_criticality);
		i3Instance.setINSTANCEFREETEXT1(m_free_text1);
		i3Instance.setINSTANCEFREETEXT2(m_free_text2);
		i3Instance.setINSTANCEFREETEXT3(m_free_text3);
		i3Instance.setINSTANCEFREETEXT4(m_free_text4);

		instanceRow.setINSTANCEID(String.valueOf(i3Instance.getINSTANCEID()));
		instanceRow.setINSTANCENAME(i3Instance.getINSTANCENAME());
		instanceRow.setINSTANCESERVERNAME(i3Instance.getINSTANCESERVERNAME());
		instanceRow.setINSTANCESERVERID(String.valueOf(i3Instance.getINSTANCESERVERID()));
		instanceRow.setINSTANCETECHNOLOGYCODE(i3Instance.getTECHNOLOGYCODE());
		instanceRow.setINSTANCETECHNOLOGYNAME(i3Instance.getTECHNOLOGYNAME());
		instanceRow.setINSTANCEPROXYID(i3Instance.getPROXYID());
		instanceRow.setINSTANCEPROXYNAME(i3Instance.getPROXYNAME());
		// Host, port and protocol are parsed from the proxy GUI address; each yields an empty
		// string when the address is null or not of the expected shape.
		instanceRow.setINSTANCEPROXYGUIHOST(getProxyGuiHost(i3Instance.getPROXYGUIURL()));
		instanceRow.setINSTANCEPROXYGUIPORT(getProxyGuiPort(i3Instance.getPROXYGUIURL()));
		instanceRow.setINSTANCEPROXYGUIPROTOCOL(getProxyGuiProtocol(i3Instance.getPROXYGUIURL()));
		// Tier and environment come from the first link only, and these calls throw InfraException
		// when the instance has no link.
		instanceRow.setINSTANCEAPPTIERID(getAppTierId().toString());
		instanceRow.setINSTANCEAPPTIERNAME(getAppTierName());
		// Filled only for replication instances; other technologies get an empty string.
		instanceRow.setINSTANCESYBASEAPPTIERID(getSybaseApptierId());
		instanceRow.setINSTANCEENVID(getEnvironmentId().toString());
		instanceRow.setINSTANCEENVNAME(getEnvironmentName());

		Criticality criticality = Criticality.produce(m_criticality);
		// Unlike getParameters(), the row carries only the localized criticality text, not the
		// number.
		instanceRow.setINSTANCECRITICALITY(criticality.getResourceText(m_uiLanguage));

		instanceRow.setINSTANCEFREETEXT1(i3Instance.getINSTANCEFREETEXT1());
		instanceRow.setINSTANCEFREETEXT2(i3Instance.getINSTANCEFREETEXT2());
		instanceRow.setINSTANCEFREETEXT3(i3Instance.getINSTANCEFREETEXT3());
		instanceRow.setINSTANCEFREETEXT4(i3Instance.getINSTANCEFREETEXT4());
		instanceRow.setINSTANCEIDINPROXY(String.valueOf(i3Instance.getINSTANCEIDINPROXY()));
		// The launch menu column is always empty, as in getParameters().
		instanceRow.setINSTANCELAUNCHMENU("");

		return instanceRow;	
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getProxyGuiHost(String instanceProxyGuiUrl)
		{
		// Splits on the double slash and needs exactly two parts, then takes the text before the
		// first colon of the second part: a host part of h:9000 gives h, and a host part with no
		// colon is returned whole.
		if (instanceProxyGuiUrl != null)
			{
			String[] split1 = instanceProxyGuiUrl.split("//");
			if (split1.length != 2)
				return "";
			String[] split2 = split1[1].split(":");
			if (split2.length == 0)
				return "";
			return split2[0];
			}
		return "";
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getProxyGuiPort(String instanceProxyGuiUrl)
		{
		// Needs exactly one colon after the double slash: h:9000 gives 9000, while h alone or a
		// second colon gives an empty string.
		if (instanceProxyGuiUrl == null)
			return "";
		String[] split1 = instanceProxyGuiUrl.split("//");
		if (split1.length != 2)
			return "";
		String[] split2 = split1[1].split(":");
		if (split2.length != 2)
			return "";
		return split2[1];
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getProxyGuiProtocol(String instanceProxyGuiUrl)
		{
		if (instanceProxyGuiUrl == null)
			return "";
		// Works on the part before the double slash and returns the text before its first colon,
		// so a scheme followed by a colon yields the bare scheme; a value with no double slash is
		// treated as all scheme.
		String[] split1 = instanceProxyGuiUrl.split("//");
		if (split1.length == 0)
			return "";
		String[] split2 = split1[0].split(":");
		if (split2.length == 0)
			return "";
		return split2[0];
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private Integer getAppTierId() throws PssInternalException // If instance belonging to multiapptier environment, return first apptier id
		{
		// Relies on sanityTestEnvLinks() to rule out an empty link list before index 0 is read.
		sanityTestEnvLinks();
		
		return m_environmentLinks.get(0).getTierId();
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getAppTierName() throws PssInternalException
		{
		sanityTestEnvLinks();
		return m_environmentLinks.get(0).getAppTierName();
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private Integer getEnvironmentId() throws PssInternalException
		{
		sanityTestEnvLinks();
		return m_environmentLinks.get(0).getEnvironmentId();
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getEnvironmentName() throws PssInternalException
		{
		sanityTestEnvLinks();
		return m_environmentLinks.get(0).getEnvironmentName();
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private void sanityTestEnvLinks() throws InfraException
		{
		// Guard shared by the four first-link getters: it returns quietly when at least one link
		// exists and otherwise throws, so no caller reaches get(0) on an empty list.
		if (m_environmentLinks.size() > 0)
			return;
		
		throw new InfraException(null, "Instance must be assigned to an Application");
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getSybaseApptierId() throws PssInternalException
		{
		TechnologyCode replicationTechnologyCode = RegisteredProductSybase.TECHNOLOGY_REPLICATION;
		TechnologyCode sybaseTechnologyCode = RegisteredProductSybase.TECHNOLOGY_SYBASE;
		
		// For replication, the first link's environment is loaded and its tiers are scanned in
		// tier order, returning the id of the first Sybase tier or an empty string when there is
		// none; a replication instance with no link throws.
		if (m_technology.equals(replicationTechnologyCode))
			{
			if (m_environmentLinks.size() > 0)
				{
				DbEnvironment environment = DbEnvironment.loadById(m_environmentLinks.get(0).getEnvironmentId(), true);
				DbAppTiers apptiers = environment.getTiersSortedByOrder();
				for (DbAppTier apptier : apptiers)
					{
					if (apptier.getTechnologyCode().equals(sybaseTechnologyCode))
						return String.valueOf(apptier.getId());
					}
				return "";
				}
			else
				throw new InfraException(null, "Instance must be assigned to an Environment");
			}
		else
			return "";
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public String getProxyName()
		{
		return m_proxyName;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean isMonitored()
		{
		return m_isMonitored;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public int getProxyId()
		{
		// Parses the proxy id text kept from the row; throws NumberFormatException when it is null
		// or not numeric.
		return Integer.parseInt(m_proxyId);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public int getId()
		{
		return m_id;
		}	
	////////////////////////////////////////////////////////////////////////////////////////
	public static int getInstanceId(HashMap<String, String> columns_i3Instance) throws PssInternalException
		{
		// Static so callers can take the id from a row before any instance exists; the constructor
		// uses it too.
		DbField dbField = new DbField(columns_i3Instance.get(INSTANCE_ID));
		return dbField.getInteger();
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public static int getInstanceId(Element requestXml) throws PssInternalException
		{
		// A missing INSTANCE_ID child gives null text, and parseInt then throws
		// NumberFormatException.
		String instanceIdS = requestXml.getChildText(I3Instance.INSTANCE_ID);
		return Integer.parseInt(instanceIdS);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public EnvironmentsLinks getEnvironmentLinks()
		{
		// Returns the field itself, so changes the caller makes to the collection change this
		// instance.
		return m_environmentLinks;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public Parameters getAddtionalParameters(boolean mandatory) throws PssInternalException
		{
		// With mandatory false the result may be null.
		if (mandatory && (m_additionalParameters == null))
			throw new InfraException(null,"missing parameters for instance id "+m_id);
		
		return m_additionalParameters;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int compareTo(I3Instance other)
		{
		// Orders by id ascending: ids 5 and 9 give 5 minus 9, which is -4.
		return m_id-other.m_id;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean equals(Object otherObject)
		{
		// Equality depends on the id alone, matching hashCode, so two instances with the same id
		// but different names or links are equal.
		return equals((I3Instance)otherObject);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean equals(I3Instance otherObject)
		{
		return (m_id==otherObject.m_id);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int hashCode()
		{
		return m_id;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public String toString()
		{
		// Technology first, then id and name joined by a colon.
		return m_technology+" "+m_id+":"+m_name;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean connectedToApptier(String appTierId)
		{
		// True when any link's tier id equals the parsed argument; with no links the argument is
		// never parsed and the result is false.
		for (EnvironmentLink link : m_environmentLinks)
			{
			if (link.getTierId()==Integer.parseInt(appTierId))
				return true;
			}
		return false;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean isPartOfEnvironment(int environmentId)
		{
		// Checks every link, not just the first, so an instance in several environments matches
		// each of them.
		for (EnvironmentLink link : m_environmentLinks)
			{
			if (link.getEnvironmentId() == environmentId)
				return true;
			}
		return false;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public Parameters getParameters(Object userObject) throws PssInternalException
		{
		// A new Parameters object is built on each call from the current field values.
		Parameters instanceParameters = new Parameters();
		
		instanceParameters.setParameter(INSTANCE_ID, m_id);
		instanceParameters.setParameter(INSTANCE_ID_IN_PROXY, m_idInProxy);
		instanceParameters.setParameter(INSTANCE_NAME, m_name);
		instanceParameters.setParameter(INSTANCE_APPLICATION, m_applicationCode);
		instanceParameters.setParameter(INSTANCE_SERVER_NAME, m_server.getName()); 
		instanceParameters.setParameter(INSTANCE_SERVER_ID, m_server.getId());
		instanceParameters.setParameter(ENVIRONMENT_LINKS, m_environmentLinks.getDisplayEnvironmentLinks());
		// Besides the display text, the ids of all linked tiers and environments are written.
		instanceParameters.setParameter(APPTIERS_IDS, m_environmentLinks.getApptiersIds());
		instanceParameters.setParameter(ENVIRONMENTS_IDS, m_environmentLinks.getEnvironmentsIds());
		instanceParameters.setParameter(TECHNOLOGY_CODE, m_technology);
		// The technology name is written under two keys, as is the proxy name below.
		instanceParameters.setParameter("INSTANCE_TECHNOLOGY_NAME", getTechnologyName());
		instanceParameters.setParameter(I3Instance.TECHNOLOGY_NAME, getTechnologyName());
		instanceParameters.setParameter(TECHNOLOGY_TYPE, getTechnologyType());
		instanceParameters.setParameter(ACTION_ITEMS, m_actionItems);
		instanceParameters.setParameter(EDIT_ALLOWED, isEditAllowed());
		instanceParameters.setParameter(SET_TIERS_ALLOWED, isSetTiersAllowed());
		instanceParameters.setParameter(DISCONNECT_ALLOWED, isDisconnectAllowed());
		instanceParameters.setParameter(PROXY_ID, m_proxyId);
		instanceParameters.setParameter(PROXY_NAME, m_proxyName);
		instanceParameters.setParameter("INSTANCE_PROXY_NAME", m_proxyName);
		instanceParameters.setParameter(INSTANCE_CRITICALITY, m_criticality);
		Criticality criticality = Criticality.produce(m_criticality);
		instanceParameters.setParameter("INSTANCE_CRITICALITY_ICON", criticality.getResourceText(m_uiLanguage));
		// Free texts are XML-encoded here, while getInventory() and getJaxbRow() use them raw.
		instanceParameters.setParameter(INSTANCE_FREE_TEXT1, XmlUtility.xmlEncoder(m_free_text1));
		instanceParameters.setParameter(INSTANCE_FREE_TEXT2, XmlUtility.xmlEncoder(m_free_text2));
		instanceParameters.setParameter(INSTANCE_FREE_TEXT3, XmlUtility.xmlEncoder(m_free_text3));
		instanceParameters.setParameter(INSTANCE_FREE_TEXT4, XmlUtility.xmlEncoder(m_free_text4));
		instanceParameters.setParameter(INSTANCE_MONITORED, m_isMonitored);
		instanceParameters.setParameter(ACTIVE_ICON, m_isMonitored ? ACTIVE : NOT_ACTIVE);
		// Additional parameters are merged after the base keys and before the vendor, tier,
		// environment and proxy GUI keys.
		if (m_additionalParameters != null)
			instanceParameters.setParameters(m_additionalParameters);
		instanceParameters.setParameter(INSTANCE_VENDOR, m_vendor);
		 // If instance belonging to multiapptier environment, return first apptier id
		instanceParameters.setParameter("INSTANCE_APPTIER_ID", getAppTierId().intValue());
		instanceParameters.setParameter("INSTANCE_APPTIER_NAME", getAppTierName());
		instanceParameters.setParameter("INSTANCE_ENV_ID", getEnvironmentId().intValue());
		instanceParameters.setParameter("INSTANCE_ENV_NAME", getEnvironmentName());
		instanceParameters.setParameter("INSTANCE_LAUNCH_MENU", "");
		instanceParameters.setParameter(PROXY_GUI_URL, m_proxyGuiUrl);
		// The no-argument parsers read m_proxyGuiUrl and split it the same way as the one-argument
		// versions used by getJaxbRow().
		instanceParameters.setParameter("INSTANCE_PROXY_GUI_PROTOCOL", getProxyGuiProtocol());
		instanceParameters.setParameter("INSTANCE_PROXY_GUI_HOST", getProxyGuiHost());
		instanceParameters.setParameter("INSTANCE_PROXY_GUI_PORT", getProxyGuiPort());
		return instanceParameters;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private boolean isDisconnectAllowed() throws PssInternalException
		{
		// Disconnecting is offered only while more than one link exists: two links give true, one
		// gives false.
		if (m_environmentLinks.size() > 1)
			return true;	
		return false;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private boolean isEditAllowed() throws PssInternalException
		{
		// Editing needs all three: monitored, a technology with setup install, and
		// ThinInstance.isRemote reporting false for this instance.
		if (!m_isMonitored)
			return false;
		
		if (!m_technology.isSetupInstall())
			return false;
	
		if (ThinInstance.isRemote(this))
			return false;
		
		return true;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private boolean isSetTiersAllowed()
		{
		// Decided by the technology alone.
		return m_technology.isSetTiersAllowed();
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getProxyGuiHost()
		{
		if (m_proxyGuiUrl != null)
			{
			String[] split1 = m_proxyGuiUrl.split("//");
			if (split1.length != 2)
				return "";
			String[] split2 = split1[1].split(":");
			if (split2.length == 0)
				return "";
			return split2[0];
			}
		return "";
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getProxyGuiPort()
		{
		if (m_proxyGuiUrl == null)
			return "";
		String[] split1 = m_proxyGuiUrl.split("//");
		if (split1.length != 2)
			return "";
		String[] split2 = split1[1].split(":");
		if (split2.length != 2)
			return "";
		return split2[1];
		}
	////////////////////////////////////////////////////////////////////////////////////////
	private String getProxyGuiProtocol()
		{
		if (m_proxyGuiUrl == null)
			return "";
		String[] split1 = m_proxyGuiUrl.split("//");
		if (split1.length == 0)
			return "";
		String[] split2 = split1[0].split(":");
		if (split2.length == 0)
			return "";
		return split2[0];
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean isTemplateInstance() throws PssInternalException
		{
		// Applies the static rule below to this instance's name and technology.
		return isTemplateInstance(m_name, m_technology);
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isTemplateInstance(String instanceName, TechnologyCode technology) throws PssInternalException
		{
		SetupRegistrySettings settings = SetupRegistrySettings.getInstance();
		
		// When the show-cluster-template registry setting is true, no instance counts as a
		// template; otherwise the name must end with _TEMPLATE and the technology must be cluster
		// auto-install, so DB_TEMPLATE qualifies only under such a technology.
		if (settings.getSettingBoolean("show-cluster-template"))
			return false;
		if (!instanceName.endsWith("_TEMPLATE"))
			return false;
		if (!technology.isClusterAutoInstall())
			return false;
		return true;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean hasActionItems() throws PssInternalException
		{
		// Any grade other than ACTION_ITEMS_EMPTY, mandatory or not, counts as having action
		// items.
		if (m_actionItems.equals(ACTION_ITEMS_EMPTY))
			return false;
		return true;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public String getVendor()
		{
		return m_vendor;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public String getInstanceName()
		{
		return m_name;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	public DbServer getInstanceServer()
		{
		return m_server;
		}
	////////////////////////////////////////////////////////////////////////////////////////
	}
