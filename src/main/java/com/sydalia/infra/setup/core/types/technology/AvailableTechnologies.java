/*
 * Builds the list of technologies a user may install and renders it as collection XML for the UI.
 * The constructor first scans all DB proxies to set flags for Oracle and SQL Server proxies and
 * installed instances. It then filters all DB technologies through those flags, the cluster mode
 * and the user's ADMINISTRATE_INSTALL permission; this order matters because the filter reads the
 * flags. toXml emits the kept technologies sorted by display name, adds an optional add-SDK entry,
 * and takes a default from the request's tree node.
 */
package com.sydalia.infra.setup.core.types.technology;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.tree.core.TreeNode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.types.TechnologyCodeOa;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.siebel.setup.components.types.TechnologyCodeSiebel;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

import org.jdom.Element;

public class AvailableTechnologies
	{
	public static final String TECHNOLOGY = "technology-code";
	public static final String ADD_SDK_CODE = "ADDSDK";
	private static final String TECHNOLOGY_AGENT_TYPE = "AGENT_TYPE";
	
	private User r_user;
	private boolean m_isCluster;
	private boolean m_oracleProxyExists = false;
	private boolean m_sqlProxyExists = false;
	private boolean m_isSqlInstanceInstalled = false;
	private boolean m_isOracleInstanceInstalled = false;
	private TechnologiesCodes m_technologies;
	
	public AvailableTechnologies(User u ,boolean isCluster) throws PssInternalException
		{
		r_user = u;
		m_isCluster = isCluster;
		
		checkProxies();
		loadTechnologies();
		}
	
	public Element toXml(UiLanguage uiLanguage, Element req) throws PssInternalException
		{
		ComplexParameter technologies = new ComplexParameter(TECHNOLOGY, "");
		// Each row has these three columns in this order: code, display text and agent type. The
		// values passed to addSubParameter and the keys set in getDefaults follow the same names.
		String[] methods = {TECHNOLOGY, "technology-code-display", TECHNOLOGY_AGENT_TYPE};
		for (TechnologyCode technology : m_technologies.getSortedByName(uiLanguage))
			{
			String technologyCodeType = getTechnologyAgentType(technology);
			technologies.addSubParameter(methods, technology.getCode(),	technology.getResourceText(uiLanguage),technologyCodeType);
			}
		
		addNewTechnologyItem(technologies, methods, uiLanguage);
		// defaults is null when the tree node yields no technology the user is permitted to
		// install.
		Parameters defaults = getDefaults(uiLanguage, req);
		return technologies.toCollectionXmlFormat(defaults, false, methods, true);
		}

	private void addNewTechnologyItem(ComplexParameter technologies,String[] methods, UiLanguage uiLanguage) throws PssInternalException
		{
		// No add-SDK entry is added in cluster mode, nor for a user who lacks ADMINISTRATE_INSTALL
		// on the technology resource "IN".
		if(m_isCluster)
			return ;
		
		boolean hasPermissionToModify = r_user.hasPermission(UserPermissionsManager.ADMINISTRATE_INSTALL,ResourceTypeTechnology.getInstance().getResourceById("IN"));
		if(!hasPermissionToModify)
			return;

		technologies.addSubParameter(methods, ADD_SDK_CODE, new UiMessageConstants(uiLanguage).getConstant(ADD_SDK_CODE),"");
		}

	//AGENT_TYPE
	private String getTechnologyAgentType(TechnologyCode technology) throws PssInternalException
		{
		// Stays the empty string for any technology that is not a TechnologyCodeSdk, so non-SDK
		// rows still fill the third column.
		String technologyCodeType = "";
		if(technology instanceof TechnologyCodeSdk)
			{
			TechnologyCodeSdk sdk = (TechnologyCodeSdk) technology;
			technologyCodeType = sdk.getSdkTechnololgyType();
			}
		return technologyCodeType;
		}

	private Parameters getDefaults(UiLanguage uiLanguage, Element req) throws PssInternalException
		{
		TechnologyCode defaultTechnology = getDefaultTechnologyCode(req);
		if(defaultTechnology == null)
			return null;

		Parameters defaults = new Parameters();
		defaults.setParameter(TECHNOLOGY, defaultTechnology);
		defaults.setParameter("technology-code-display", defaultTechnology.getResourceText(uiLanguage));
		defaults.setParameter(TECHNOLOGY_AGENT_TYPE, getTechnologyAgentType(defaultTechnology));
		return defaults;
		}

	private TechnologyCode getDefaultTechnologyCode(Element req) throws PssInternalException
		{
		TechnologyCode defaultTechnologyByTree = getDefaultTechnologyCodeByTree(req);
		if(defaultTechnologyByTree != null)
			return defaultTechnologyByTree;
		
		return null;
		}
	
	private TechnologyCode getDefaultTechnologyCodeByTree(Element req) throws PssInternalException
		{
		// The default comes from the tree node found in the request or session. It is null when
		// there is no node, when the node has no technology code, or when the user lacks
		// permission on the technology produced from that code.
		Session s = GuiApi.getSession(req);
		TreeNode treeNode = TreeNode.getFromRequestOrSession(req, s);
		if(treeNode == null)
			return null;
		
		String treeNodeTechnology = treeNode.getTechnologyCode();
		
		if(treeNodeTechnology == null)
			return null;

		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(treeNodeTechnology);
		
		if(!userHasPermissions(technologyCode))
			return null;
		
		return technologyCode;
		}

	private void checkProxies() throws PssInternalException
		{
		for (DbProxy dbProxy : DbProxies.loadAll(true))
			{
			ProxyConfiguration configuration = new ProxyConfiguration(dbProxy);
			// Each flag is re-tested only while it is still false, so once any proxy sets it,
			// later proxies cannot clear it. For example, an Oracle proxy followed by a SQL Server
			// proxy leaves both proxy flags true.
			if(!m_oracleProxyExists)
				m_oracleProxyExists = configuration.isOracleEnvironment();
			//TODO - Check if proxy in cluster configuration for SS is > 1 for displaying the relevant tech
			if(!m_sqlProxyExists)
				m_sqlProxyExists = configuration.isSqlServerEnvironment();
			if(!m_isOracleInstanceInstalled)
				m_isOracleInstanceInstalled = configuration.isInstanceExistsByTechnology(RegisteredProductOracle.TECHNOLOGY_ORACLE, false);
			if(!m_isSqlInstanceInstalled)
				m_isSqlInstanceInstalled = configuration.isInstanceExistsByTechnology(RegisteredProductSqlServer.TECHNOLOGY_SQL, false);
			}
		}
	
	public static boolean isShowAll() throws PssInternalException
		{
		SetupRegistrySettings registry = SetupRegistrySettings.getInstance();
		// Reads the "open-all-technologies" registry setting; loadTechnologies calls this once for
		// each technology, not once per load.
		return registry.getSettingBoolean("open-all-technologies");
		}
	
	private void loadTechnologies() throws PssInternalException
		{
		m_technologies = new TechnologiesCodes();
		for (DbTechnology dbTechnology : DbTechnologies.loadAll())
			{
			// Technologies hidden from the tree or not meant for setup install are dropped before
			// any other rule, even when show-all is on.
			if (!dbTechnology.getShowInTree())
				continue;
			TechnologyCode technologyCode = dbTechnology.getTechnologyCode();
			if (!technologyCode.isSetupInstall())
				continue;
			// With show-all set, only the permission check in addTechnology still applies; cluster
			// mode and the proxy flags are ignored.
			if(isShowAll())
				{
				addTechnology(m_technologies, technologyCode);
				continue;
				}
			// In cluster mode, only technologies that report isShowInAddCluster go on to the rules
			// below.
			if(m_isCluster && !technologyCode.isShowInAddCluster())
				continue;
			
			// Siebel needs an installed Oracle or SQL Server instance. With only a SQL Server
			// instance it is still added; with neither it is dropped.
			if(technologyCode instanceof TechnologyCodeSiebel)
				{
				if(!m_isOracleInstanceInstalled && !m_isSqlInstanceInstalled)
					continue;
				addTechnology(m_technologies, technologyCode);
				continue;
				}
			// Oa needs an installed Oracle instance, and whatever the outcome it never falls
			// through to the proxy rules below.
			if(technologyCode instanceof TechnologyCodeOa)				
				{
				if(m_isOracleInstanceInstalled)
					addTechnology(m_technologies, technologyCode);
				continue;
				}
			// Any other technology is added if it supports Oracle and an Oracle proxy exists, or
			// else if it supports SQL Server and a SQL Server proxy exists; otherwise it is left
			// out.
			if(technologyCode.isSupportForPwOracle() && m_oracleProxyExists)
				{
				addTechnology(m_technologies, technologyCode);
				continue;
				}
			if(technologyCode.isSupportForPwSqlServer() && m_sqlProxyExists)
				{
				addTechnology(m_technologies, technologyCode);
				continue;
				}
				}//for
		// An empty result, for example when every candidate failed the permission check, aborts
		// construction with an InfraException flagged to close the GUI.
		if(m_technologies.getAll().size() == 0)
			{
			InfraException e = new InfraException(17731, "make sure you have permissions");
			e.setCloseGui(true);
			throw e;
			}
		}

	private void addTechnology(TechnologiesCodes m_technologies, TechnologyCode technology) throws PssInternalException
		{
		// Technologies the user cannot administrate-install are skipped without error. The
		// collection is keyed by code, so a repeated code replaces the earlier entry.
		if(!userHasPermissions(technology))
			return;
		
		m_technologies.add(technology);
		}

	private boolean userHasPermissions(TechnologyCode technology) throws PssInternalException
		{
		// The permission checked is ADMINISTRATE_INSTALL on the technology resource whose id
		// equals the technology's code.
		return r_user.hasPermission(UserPermissionsManager.ADMINISTRATE_INSTALL,ResourceTypeTechnology.getInstance().getResourceById(technology.getCode()));
		}
	}
