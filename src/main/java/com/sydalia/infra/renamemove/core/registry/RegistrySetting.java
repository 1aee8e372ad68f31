/*
 * Holds one registry subtree together with the path template it was read from and the product and
 * installation codes it belongs to. It is built either by reading the registry at the template
 * path filled with the current server, instance and cluster names, or from the XML written by
 * toXml. saveToRegistry fills the same template with new names and writes the stored subtree
 * there, so a captured setting can be carried across a rename or move.
 */
package com.sydalia.infra.renamemove.core.registry;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class RegistrySetting {
    /**
     * XML element names; DATA names both the root element from toXml and the wrapper around the
     * subtree.
     */
    private static final String TEMPLATE = "template";
    private static final String DATA = "data";
    private static final String INSTALLTION = "installation";
    private static final String PRODUCT = "product";

    private String m_registryTemplate;

    /**
     * Root of the captured registry subtree; saveToRegistry renames it to the last segment of the
     * target path.
     */
    private Element m_data;

    private ProductCode m_productCode;
    private InstallationCode m_installationCode;

    public RegistrySetting(String registryTemplate, String instanceServerName, String instanceName, String clusterName,
        ProductCode productCode, InstallationCode installationCode, String installationServerName)
        throws PssInternalException {
        m_registryTemplate = registryTemplate;

        m_productCode = productCode;
        m_installationCode = installationCode;

        m_data = QuickRegistry.getTree(getRegistryPath(instanceServerName, instanceName, clusterName,
            installationServerName));
    }

    /**
     * Placeholders are filled in a fixed order, e.g. "/a/%instance-server%/%instance%" with "S1"
     * and "I1" gives "/a/S1/I1"; %cluster% is replaced only for a non-null cluster name and
     * otherwise stays literal.
     */
    private String getRegistryPath(String instanceServerName, String instanceName, String clusterName,
        String installationServerName) {
        String path = m_registryTemplate;
        path = new EnhancedString(path).replaceAll("%installation-server%", installationServerName);
        path = new EnhancedString(path).replaceAll("%instance-server%", instanceServerName);
        path = new EnhancedString(path).replaceAll("%instance%", instanceName);
        if (clusterName != null) {
            path = new EnhancedString(path).replaceAll("%cluster%", clusterName);
        }
        return path;
    }

    public RegistrySetting(Element xml) throws PssInternalException {
        m_registryTemplate = xml.getChildText(TEMPLATE);
        // Expects the layout written by toXml, taking the first child of the DATA wrapper as the
        // subtree.
        m_data = (Element) xml.getChild(DATA).getChildren().get(0);
        RegisteredProducts products = RegisteredProducts.getInstance();
        m_productCode = products.produceProduct(xml.getChildText(PRODUCT));
        m_installationCode = products.produceInstallationDynamic(xml.getChildText(INSTALLTION));
    }

    public Element toXml() throws PssInternalException {
        // A JDOM element can have only one parent, so the subtree is detached before being added;
        // after this call it belongs to the returned tree.
        m_data.detach();

        Element root = new Element(DATA);
        root.addContent(new Element(TEMPLATE).setText(m_registryTemplate));
        root.addContent(new Element(DATA).addContent(m_data));
        root.addContent(new Element(PRODUCT).setText(m_productCode.getCode()));
        root.addContent(new Element(INSTALLTION).setText(m_installationCode.getCode()));

        return root;
    }

    public String getTemplate() {
        return m_registryTemplate;
    }

    /**
     * @return false when nothing was written
     */
    public boolean saveToRegistry(String instanceServerName, String instanceName, String clusterName,
        ProductCode productCode, InstallationCode installationCode, String installationServerName)
        throws PssInternalException {

        // A setting writes only for its own product and installation; otherwise it returns false
        // and the registry is untouched.
        if (productCode.equals(m_productCode) == false) {
            return false;
        }

        if (installationCode.equals(m_installationCode) == false) {
            return false;
        }

        String registryPath =
            getRegistryPath(instanceServerName, instanceName, clusterName, installationServerName);

        // The trailing slash is dropped so the last segment is not empty, e.g. "/x/y/z/" becomes
        // "/x/y/z", the subtree is named "z" and written under "/x/y"; the path must contain at
        // least one slash for the split below.
        if (registryPath.endsWith("/")) {
            registryPath = registryPath.substring(0, registryPath.length() - 1);
        }

        int lastSlash = registryPath.lastIndexOf('/');

        String pathStart = registryPath.substring(0, lastSlash);
        String lastElement = registryPath.substring(lastSlash + 1);
        m_data.setName(lastElement);
        QuickRegistry.setTree(pathStart, m_data);
        return true;
    }

}
