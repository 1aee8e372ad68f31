/*
 * Holds the localized title, description, release time, product, optional installation and
 * numbered text resources of one update in one language. It is either read from a resources_XX.xml
 * file or built directly with a fresh release time. toXml produces two forms: a file form with
 * codes and resources, which save writes, and a display form with localized product names.
 * integrateToResources pushes the numbered texts to the local proxy and to the proxies of the
 * checked servers.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.server.ServersWithUpdates;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;

import org.jdom.CDATA;
import org.jdom.Element;

public class UpdateResourcesPerLanguage 
{
	private static final String RELEASE_TIME = "release-time";
	private static final String TITLE = "title";
	private static final String PRODUCT = "product";
	private static final String INSTALLATION = "installation";
	private static final String DESCRIPTION = "description";
	private static final String RESOURCES = "added-resources";

	private UiLanguage m_language;
	private long m_releaseTime;
	private String m_title;
	private String m_description;
	private ProductCode m_product;
	private InstallationCode m_installation;
	private HashMap<Integer, String> m_resources;

	public UpdateResourcesPerLanguage(	UiLanguage language, 
										String title,
										String description,
										ProductCode productCode,
										InstallationCode installationCode)
	{
		super();
		this.m_language = language;
		this.m_releaseTime = System.currentTimeMillis();
		this.m_title = title;
		this.m_description = description;
		this.m_product = productCode;
		this.m_installation = installationCode;
		this.m_resources = new HashMap<Integer, String>();
	}

	/**
	 * The language is the two characters right after the prefix in the file name, so
	 * resources_fr.xml gives fr.
	 */
	public UpdateResourcesPerLanguage(File file)
	throws PssInternalException 
	{
		super();
		int startPosition = UpdateResources.RESOURCE_FILE_PREFIX.length();
		String languageCode = file.getName().substring(startPosition, startPosition + 2);
		this.m_language = new UiLanguage(languageCode);
		
		Element xml = new XmlBuilder(file).getRoot();
		this.m_releaseTime = EnhancedTime.parseGmtTime(XmlUtility.getChildTextMandatory(xml, RELEASE_TIME));
		this.m_title = XmlUtility.getChildTextMandatory(xml, TITLE);
		this.m_description = XmlUtility.getChildTextMandatory(xml, DESCRIPTION);
		RegisteredProducts products = RegisteredProducts.getInstance();
		String product = XmlUtility.getChildTextMandatory(xml, PRODUCT);
		this.m_product = products.produceProduct(product);
		String installation = xml.getChildText(INSTALLATION);
		if(installation == null)
		{
			this.m_installation = null;
		}
		else
		{
			// The installation element is optional, and a missing one leaves the installation
			// null.
			this.m_installation = products.produceInstallationDynamic(installation);
		}
		this.m_resources = new HashMap<Integer, String>();
		Element resources = xml.getChild(RESOURCES);
		if(resources != null)
		{
			for(Object resource : resources.getChildren())
			{
				Element resourceXml = (Element)resource;
				// Resource children are named t followed by the numeric id. Dropping the first
				// character turns t42 into id 42, and a name whose tail is not a number throws
				// NumberFormatException.
				int resourceId = Integer.parseInt(resourceXml.getName().substring(1));
				this.m_resources.put(resourceId, resourceXml.getText());
			}
		}
	}
	
	/**
	 * With isFileCreation true, this writes product and installation codes plus the
	 * added-resources block, which is the form the file constructor reads back. The installation
	 * element is left out when there is none. Otherwise it writes the texts localized to the given
	 * language, always includes an installation element (empty when there is none) and leaves the
	 * resources out.
	 */
	public Element toXml(UiLanguage language, boolean isFileCreation, UpdateId id)
	throws PssInternalException 
	{
		Element details = new Element("update");
		details.addContent(new Element("id").setText(id.toString()));
		details.addContent(new Element(RELEASE_TIME).setText(new EnhancedTime(m_releaseTime).getTimeForTextMessage()));
		details.addContent(new Element(TITLE).setText(m_title));
		String installation = "";
		String product;
		if(isFileCreation == true)
		{
			product = m_product.getCode();
			if(m_installation == null)
			{
				// nothing
			}
			else
			{
				installation = m_installation.getCode();
				details.addContent(new Element(INSTALLATION).setText(installation));
			}
		}
		else
		{			
			product = m_product.getResourceText(language);
			if(m_installation == null)
			{
				// nothing
			}
			else
			{
				installation = m_installation.getResourceText(language);
			}
			details.addContent(new Element(INSTALLATION).setText(installation));
		}
		details.addContent(new Element(PRODUCT).setText(product));
		// The description is wrapped in CDATA so that markup inside it survives as text.
		details.addContent(new Element(DESCRIPTION).setContent(new CDATA(m_description)));
		if(isFileCreation == true)
		{
			Element resources = new Element(RESOURCES);
			details.addContent(resources);
			for(Integer resourceId : m_resources.keySet())
			{
				String text = m_resources.get(resourceId); 
				resources.addContent(new Element("t" + resourceId).setText(text));
			}
		}
		return details;
	}

	public UiLanguage getLanguage() {
		return m_language;
	}
	
	public void addResource(int id, String text)
	{
		m_resources.put(id, text);
	}

	public void save(String folder, UpdateId id) 
	throws PssInternalException 
	{
		// The file name is built from the language's string form and must match the pattern that
		// UpdateResources scans for.
		String fileName = UpdateResources.RESOURCE_FILE_PREFIX + m_language + ".xml";
		new XmlPrinter(toXml(m_language, true, id)).print(folder + "/" + fileName);
	}

	public void integrateToResources(ServersWithUpdates servers) 
	throws PssInternalException 
	{
		DbProxies proxies = servers.getCheckedServers().getProxies();
		// The main infrastructure proxy is removed from the list. The local-proxy call below
		// already covers it.
		proxies.remove(RegisteredProductInfrastructure.TYPE_MAIN.getProxy());
		
		UiMessageConstants constants = new UiMessageConstants(m_language);
		// Each resource is keyed by product code and id, and it is written once locally and once
		// per remaining proxy.
		for(Integer resource : m_resources.keySet())
		{
			constants.setConstantOnLocalProxy(m_product.getCode(), resource.toString(), m_resources.get(resource));
			for(DbProxy dbProxy : proxies)
			{
				constants.setConstantOnProxy(dbProxy, m_product.getCode(), resource.toString(), m_resources.get(resource));
			}
		}
	}

	public String getTitle() {
		return m_title;
	}
	public ProductCode getProduct() {
		return m_product;
	}
}
