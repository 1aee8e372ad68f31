/*
 * Plugs a new SDK technology into the system from an installation package, driven by one doPlugIn
 * call that reports progress through a GuiApi. The package is copied and extracted first, which
 * sets the technology code and agent type that every later step reads from the fields. It then
 * rejects a technology already in the database and writes the apptier-name registry settings. Next
 * it builds an English resource file from registry titles, inserts the technology and installation
 * type rows, refreshes caches and syncs the registry. The result is an XML element describing the
 * new apptier.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.DbTechnologyType;
import com.sydalia.infra.dialogs.setup.TechnologyAdminUIConstants;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.roles.core.SystemPermissionComponents;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.InstallationCodeSdk;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

public class SdkPlugInCore
{
	/**
	 * Package path handed to InstallationPackage; set once by the constructor.
	 */
	private String m_installationPackage;
	private String m_apptierName;
	/**
	 * Both this and m_agentType are filled by handleInstallationPackage, so doPlugIn must call
	 * that before any step that reads them.
	 */
	private TechnologyCode m_technologyCode;
	private String m_agentType;


	public SdkPlugInCore(String apptierName, String installationPackage)
	{
		m_installationPackage = installationPackage;
		m_apptierName = apptierName;
	}

	public Element doPlugIn(GuiApi guiApi) throws PssInternalException
	{
		GuiApiProgress.updateProgress(guiApi, 0, 100, "initialize progress");

		GuiApiProgress.updateProgress(guiApi, 2, "start handling sdk packages");
		handleInstallationPackage(guiApi);

		// Checked only after extraction because the technology code comes from the package; an
		// existing technology aborts with error 17502 before any registry or database write.
		isTechnologyExist();	
		
		GuiApiProgress.updateProgress(guiApi, 2, "create registry");
		createSdkRegistry();
		
		runPlugIn(guiApi);

		// run synchronization
		GuiApiProgress.updateProgress(guiApi, 5, "registry sync");
		// Sync runs last, after all registry, file and database writes of this plug-in.
		new RegistrySync().sync();

		return createPlugInDetails();
	}

	private Element createPlugInDetails()
	{
		// Result shape: new-apptier-details holding id (technology code), type (agent type) and
		// name (apptier name).
		Element details = new Element("new-apptier-details");
		details.addContent(new Element("id").setText(
				m_technologyCode.getCode()));
		details.addContent(new Element("type").setText(
				m_agentType));
		
		details.addContent(new Element("name").setText(
				m_apptierName));
		return details;
	}

	private void handleInstallationPackage(GuiApi guiApi) throws PssInternalException
	{

		InstallationPackage installationPackage = new InstallationPackage(
				m_installationPackage);

		GuiApiProgress.updateProgress(guiApi, 5, "copy packages");
		installationPackage.copyOriginalPackage();
		GuiApiProgress.updateProgress(guiApi, 5, "extract packages");
		installationPackage.extractPackage();
		GuiApiProgress.updateProgress(guiApi, 25, "finish handling packages");

		// Read once copy and extract have finished; every later step of doPlugIn uses these two
		// fields.
		m_technologyCode = installationPackage.getTechnologyCode();
		m_agentType = installationPackage.getAgentType();
	}

	private void runPlugIn(GuiApi guiApi) throws PssInternalException
	{
		GuiApiProgress.updateProgress(guiApi, 5, "load resources");
		TechnologyAdminUIConstants adminUIConstants = loadUIConstants(getRange());

		// The resource file is written before the technology row is inserted; for code X1 it goes
		// to .../Admin/language/en/resSDKX1.xml.
		new XmlPrinter(adminUIConstants.toXml()).print(getResourcesFileName("en"));

		GuiApiProgress.updateProgress(guiApi, 5, "insert new technology");
		insertTechnology();

		GuiApiProgress.updateProgress(guiApi, 5, "clear cache");
		// Cleared only after the new resource file exists and the technology row is in place.
		UiMessageConstants.clearCache();

		// Installation type rows are added only after the technology row, since they reference the
		// same technology.
		commitPlugIn();

		// update main server cache
		CacheUpdate.updateMainStandard();
	}

	private String getRange() throws PssInternalException
	{
		// Reads the range attribute of registry/external/<code>/etd/application; loadUIConstants
		// adds this base to every title id.
		String applicationPath = SdkConsts.REGISTRY_EXTERNAL_PATH + m_technologyCode.getCode() 
		+ File.separatorChar + "etd" + File.separatorChar + "application";

		String resourceRange = QuickRegistry.getTree(applicationPath).
		getAttributeValue("range");

		return resourceRange;
	}

	private TechnologyAdminUIConstants loadUIConstants(String resourceRange) 
	throws PssInternalException
	{

		Element titles = loadTitlesFromFile();

		// The first direct t child holds the technology name; detaching it keeps it out of the
		// descendant scan below, which then sees only numbered titles.
		Element techTitle = titles.getChild("t");
		techTitle.detach();
		String techName = techTitle.getText();

		ElementFilter tCodeFilter = new ElementFilter("t");
		// Raw Iterator over every t element at any depth; each must carry a numeric id attribute.
		Iterator iterator = titles.getDescendants(tCodeFilter);

		// Built from the code, the technology name, the Insight product code joined to the
		// technology code by "_", and the name plus " agent".
		TechnologyAdminUIConstants languageConstants = 
			new TechnologyAdminUIConstants(m_technologyCode.getCode(),
					techName, RegisteredProductInsight.PRODUCT_CODE.toString() + "_" +
					m_technologyCode.getCode(), techName + " agent");  

		while (iterator.hasNext())
		{
			Element title = ((Element) iterator.next());
			String id = title.getAttributeValue("id");
			String value = title.getText();

			// Rebases the id onto the registry range: range 5000 and id 12 give t5012. A missing
			// or non-numeric range or id throws NumberFormatException.
			String absoluteId = "t" + new Integer(new Integer(resourceRange).intValue() + new Integer(id).intValue()).toString();
			languageConstants.setConstant(absoluteId, value);
		}

		return languageConstants;
	}

	private String getResourcesFileName(String lanugauge)
	{
		String path = "./products/gui/website/webapps/i3/Admin/language/" + lanugauge + 
		"/res" + "SDK" + m_technologyCode.getCode() + ".xml";

		return path; 
	}

	private Element loadTitlesFromFile() throws PssInternalException
	{
		
		// Titles live at registry/external/<code>/titles-en; a load failure is rethrown with that
		// path in the message.
		String SDK_TITLES_FILE = SdkConsts.REGISTRY_EXTERNAL_PATH + m_technologyCode.getCode() + File.separatorChar +"titles-en";
		
		try
		{
			return QuickRegistry.getTree(SDK_TITLES_FILE);
		}
		catch (InfraException e)
		{
			throw new InfraException(e, "error in loading " + SDK_TITLES_FILE);
		}
	}

	private void insertTechnology() throws PssInternalException
	{
		TechnologyCode technologyCode = new TechnologyCodeSdk(m_technologyCode.getCode());

		// Returns early when a row already exists, so system permissions are only extended for a
		// newly inserted technology.
		if (DbTechnology.loadByCode(technologyCode, false) != null) return;

		DbTechnology dbTechnology = new DbTechnology(technologyCode, true);
		dbTechnology.setI3Based("SD");
		dbTechnology.setShowToUser(true);
		dbTechnology.setShowInTree(true);
		dbTechnology.setSprSupport(false);
		dbTechnology.setType(DbTechnologyType.loadByCode("AP", true));
		dbTechnology.add();
		
		updateSystemPermissions();
	}
	
	private void updateSystemPermissions() throws PssInternalException {
		SystemPermissionComponents.addSdkTechnology();
	}
	

	private void commitPlugIn() throws PssInternalException
	{
		// Installation type first, then the product installation type that uses the same SDK
		// installation code; SdkPlugOutCore deletes them in reverse order.
		insertInstallationType();
		insertProductInstallationType();
	}

	private void insertInstallationType() throws PssInternalException
	{
		String sdkInstallationCode = SdkUtilities.getSdkInstallationCode(
				m_technologyCode);

		DbInstallationType dbInstallationType = new DbInstallationType(
				new InstallationCodeSdk(sdkInstallationCode), true);

		dbInstallationType.setId(sdkInstallationCode);
		dbInstallationType.setPerInstance(true);
		boolean isAgent;
		// setIsAgent receives false exactly when the agent type equals "file"; m_agentType must be
		// non-null here or equals throws.
		isAgent = m_agentType.equals("file");
		dbInstallationType.setIsAgent(!isAgent);
		dbInstallationType.setTechnology(m_technologyCode);
		dbInstallationType.addOrUpdate();
	}

	private void insertProductInstallationType() throws PssInternalException 
	{
		// Recomputes the same SDK installation code that insertInstallationType used, so both rows
		// agree.
		InstallationCode installationCode = new InstallationCodeSdk(
				SdkUtilities.getSdkInstallationCode(m_technologyCode));

		DbProductInstallationType dbProductInstallationType = new 
		DbProductInstallationType(RegisteredProductInsight.PRODUCT_CODE,
				installationCode, true);
		dbProductInstallationType.setUseIvp(true);
		dbProductInstallationType.addOrUpdate();
	}
	private void createSdkRegistry() throws PssInternalException {

		
		Element root = new Element("settings");
		root.addContent(new Element("apptier-name").setText(m_apptierName));
		// Stores settings/apptier-name under registry/external/<technology>/; any failure from
		// setTree becomes an InfraException.
		String settingPath = ("registry"+File.separatorChar+"external"+File.separatorChar+m_technologyCode + File.separatorChar);

		try {
			QuickRegistry.setTree(settingPath, root);
		} catch (Exception e) {
			throw new InfraException(e, "error in setting apptier-name in registry");
		}
	}
	
	private void isTechnologyExist() throws PssInternalException {
		if (DbTechnology.loadByCode(m_technologyCode, false) == null)
			return;
		// Carries a null cause and error number 17502, and is thrown only when a technology row
		// with this code is found.
		InfraException e = new InfraException(null, "the selected apptier name already exists");
		e.setErrorNumber(17502);
		throw e;
	}


}
