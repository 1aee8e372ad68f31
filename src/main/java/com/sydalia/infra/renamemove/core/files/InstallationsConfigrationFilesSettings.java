package com.sydalia.infra.renamemove.core.files;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * Handles files data for a list of installations
 */
public class InstallationsConfigrationFilesSettings
{
	// Constants
	// =========
	/**
	 * The xml tag for main element
	 */
	public static final String CONFIGURATION = "configuration";

	/**
	 * The xml tag for product
	 */
	private static final String PRODUCT = "product";

	/**
	 * The xml tag for installation
	 */
	private static final String INSTALLATION = "installation";

	/**
	 * Pulls local configuration data into an xml
	 * 
	 * @param dbInstance
	 *            the instance
	 * @return the data
	 * @throws PssInternalException
	 *             in case of error
	 */
	public Element pullToXml(DbInstance dbInstance)
		throws PssInternalException
	{
		Element main = new Element(CONFIGURATION);
		// One child per instance installation; the product and installation codes go on it as
		// attributes for the push side.
		for (DbInstanceInstallation dbInstanceInstallation : dbInstance.getInstanceInstallations(false))
		{
			main.addContent(pullToXml(dbInstanceInstallation));
		}
		return main;
	}

	/**
	 * Pulls data for an installation
	 * 
	 * @param dbInstanceInstallation
	 *            the installation
	 * @return its XML
	 * @throws PssInternalException
	 *             in case of error
	 */
	private Element pullToXml(
		DbInstanceInstallation dbInstanceInstallation) throws PssInternalException
	{
		DbInstallation dbInstallation = dbInstanceInstallation.getInstallation();
		// Settings are looked up in the registry for the installation's product and type; none
		// gives an empty settings element.
		InstallationConfigurationFilesSettings setting =
			new InstallationConfigurationFilesSettings(
				dbInstallation.getProduct().getProductCode(),
				dbInstallation.getType().getInstallationCode());

		// Files are pulled from the installation's own server, with the instance name filling the
		// instance pattern.
		Element xml = setting.pullToXml(dbInstallation.getServer(),
			dbInstanceInstallation.getInstance().getName());

		xml.setAttribute(PRODUCT, dbInstallation.getProduct()
			.getProductCode().getCode());
		xml.setAttribute(INSTALLATION, dbInstallation.getType()
			.getInstallationCode().getCode());

		return xml;
	}

	/**
	 * Pushes data from xml
	 * 
	 * @param xml
	 *            the xml
	 * @param toServer
	 *            the server
	 * @param toInstanceName
	 *            the instance name
	 * @throws PssInternalException
	 *             in case of error
	 */
	@SuppressWarnings("unchecked")
	public void pushFromXml(Element xml, DbServer toServer,
		String toInstanceName) throws PssInternalException
	{
		// Each child must carry the product and installation attributes written by the private
		// pullToXml.
		for (Object child : xml.getChildren())
		{
			pushFromXmlOne((Element) child, toServer, toInstanceName);
		}
	}

	/**
	 * Pushes one product from xml
	 * 
	 * @param xml
	 *            the xml
	 * @param toServer
	 *            the server
	 * @param toInstanceName
	 *            the instance name
	 * @throws PssInternalException
	 *             in case of error
	 */
	private void pushFromXmlOne(Element xml, DbServer toServer,
		String toInstanceName) throws PssInternalException
	{
		// get elements from xml
		String product = xml.getAttributeValue(PRODUCT);
		String installation = xml.getAttributeValue(INSTALLATION);

		// prepare settings
		RegisteredProducts products =
			RegisteredProducts.getInstance();
		// The attribute strings are turned back into codes so the matching registry settings are
		// loaded; the file data itself comes from the XML.
		ProductCode productCode = products.produceProduct(product);
		InstallationCode installationCode =
			products.produceInstallation(installation);

		// create object and delegate
		new InstallationConfigurationFilesSettings(productCode,
			installationCode).pushFromXml(xml, toServer, toInstanceName);
	}
}
