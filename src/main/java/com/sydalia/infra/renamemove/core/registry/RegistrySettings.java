/*
 * Collects RegistrySetting entries for each product installation on a server or an instance, and
 * writes them back under new names. For each installation it reads the template list stored under
 * the product's local configuration key for that installation code, and each template yields one
 * setting read with the current names; a missing key is logged and skipped. The list can be
 * written out with toXml and rebuilt from that XML. The saveToRegistry overloads walk
 * installations in the same order as the constructors and remove each setting once it has been
 * written.
 */
package com.sydalia.infra.renamemove.core.registry;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.RenameMoveLogger;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class RegistrySettings {
    private static final String REGISTRY = "registry";

    /**
     * Insertion order matters: saving tries settings in this order, and the first match for each
     * template wins.
     */
    private LinkedList<RegistrySetting> m_settings = new LinkedList<RegistrySetting>();

    public RegistrySettings(String instanceServerName, String instanceName, String clusterName,
        ProductCode productCode, InstallationCode installationCode, String installationServerName)
        throws PssInternalException {
        addSettings(instanceServerName, instanceName, clusterName, productCode, installationCode,
            installationServerName);
    }

    public RegistrySettings(DbInstance dbInstance) throws PssInternalException {
        addSettings(dbInstance);
    }

    public RegistrySettings(DbServer dbServer) throws PssInternalException {
        // Server-level installations get null instance server, instance and cluster names, so only
        // %installation-server% is filled. The server's instances are added after them.
        for (DbInstallation dbInstallation : dbServer.getInstallations(true)) {
            addSettings(null, null, null, dbInstallation.getProduct().getProductCode(), dbInstallation.getType()
                .getInstallationCode(), dbInstallation.getServer().getName());
        }
        for (DbInstance dbInstance : dbServer.getInstances(true)) {
            addSettings(dbInstance);
        }
    }

    private void addSettings(DbInstance dbInstance) throws PssInternalException {
        // One pass per installation linked to the instance: the instance's server fills
        // %instance-server%, and the installation's server fills %installation-server%.
        for (DbInstanceInstallation dbInstanceInstallation : dbInstance.getInstanceInstallations(true)) {
            DbInstallation dbInstallation = dbInstanceInstallation.getInstallation();
            addSettings(dbInstance.getServer().getName(), dbInstance.getName(), getClusterName(dbInstance),
                dbInstallation.getProduct().getProductCode(), dbInstallation.getType().getInstallationCode(),
                dbInstallation.getServer().getName());
        }
    }

    private String getClusterName(DbInstance dbInstance) throws PssInternalException {
        // A null cluster name leaves %cluster% unreplaced in the template.
        if (dbInstance.getCluster() == null) {
            return null;
        }
        return dbInstance.getCluster().getName();
    }

    private void addSettings(String instanceServerName, String instanceName, String clusterName,
        ProductCode productCode, InstallationCode installationCode, String installationServerName)
        throws PssInternalException {
        Element result;

        // For product code "P" and installation code "I" this reads ".../products/P/registry/I".
        // Any exception is treated as a missing key: it is logged at fine level and nothing is
        // added.
        try {
            result =
                QuickRegistry
                    .getTree("/registry/products/infrastructure/local_configuration/products/"
                        + productCode.getCode() + "/" + REGISTRY + "/" + installationCode.getCode());
        } catch (Exception e) {
            RenameMoveLogger.getLogger().fine("ignoring not found", e);
            return;
        }

        getSettings(result, instanceServerName, instanceName, clusterName, productCode, installationCode,
            installationServerName);
    }

    public RegistrySettings(Element data) throws PssInternalException {
        // Accepts either the "registry" root produced by toXml or an element that has it as a
        // child; each child is one serialized setting.
        if (data.getName().equals(REGISTRY) == false) {
            data = data.getChild(REGISTRY);
        }

        for (Object child : data.getChildren()) {
            Element xml = (Element) child;
            RegistrySetting setting = new RegistrySetting(xml);
            m_settings.add(setting);
        }
    }

    private void getSettings(Element result, String instanceServerName, String instanceName, String clusterName,
        ProductCode productCode, InstallationCode installationCode, String installationServerName)
        throws PssInternalException {

        // The text of each child element is a path template, and each child yields one setting.
        for (Object child : result.getChildren()) {
            Element xml = (Element) child;
            RegistrySetting setting =
                new RegistrySetting(xml.getText(), instanceServerName, instanceName, clusterName, productCode,
                    installationCode, installationServerName);
            m_settings.add(setting);
        }

    }

    public Element toXml() throws PssInternalException {
        Element root = new Element(REGISTRY);
        for (RegistrySetting setting : m_settings) {
            // Each setting's toXml detaches its subtree, so the subtree moves into this new tree.
            root.addContent(setting.toXml());
        }
        return root;
    }

    /**
     * Every setting not yet saved is offered the new names, but each writes only if its product and
     * installation match, and only the first one of each template: settings are saved in the order
     * they were read, so one instance's settings are not written under another's path.
     */
    public void saveToRegistry(String instanceServerName, String instanceName, String clusterName,
        ProductCode productCode, InstallationCode installationCode, String installationServerName)
        throws PssInternalException {
        // Templates already written during this call; e.g. with two matching settings sharing a
        // template, the first is written and removed, while the second is skipped and kept for a
        // later call.
        LinkedList<String> templates = new LinkedList<String>();
        // An explicit iterator lets written settings be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<RegistrySetting> settings = m_settings.iterator(); settings.hasNext();) {
            RegistrySetting setting = settings.next();
            // The && short-circuits, so a setting whose template was already written is not
            // offered the names at all.
            if (!templates.contains(setting.getTemplate()) && setting.saveToRegistry(instanceServerName, instanceName,
                clusterName, productCode, installationCode, installationServerName)) {
                templates.add(setting.getTemplate());
                settings.remove();
            }
        }
    }

    /**
     * Mirrors addSettings(DbInstance): each installation linked to the instance is offered the new
     * names in the order the settings were read.
     */
    public void saveToRegistry(DbInstance dbInstance) throws PssInternalException {
        for (DbInstanceInstallation dbInstanceInstallation : dbInstance.getInstanceInstallations(true)) {
            DbInstallation dbInstallation = dbInstanceInstallation.getInstallation();
            saveToRegistry(dbInstance.getServer().getName(), dbInstance.getName(), getClusterName(dbInstance),
                dbInstallation.getProduct().getProductCode(), dbInstallation.getType().getInstallationCode(),
                dbInstallation.getServer().getName());
        }
    }

    /**
     * Same order as the DbServer constructor, server installations first and then instances, so
     * each setting tends to be matched by the target it was read for.
     */
    public void saveToRegistry(DbServer dbServer) throws PssInternalException {
        for (DbInstallation dbInstallation : dbServer.getInstallations(true)) {
            saveToRegistry(null, null, null, dbInstallation.getProduct().getProductCode(), dbInstallation
                .getType().getInstallationCode(), dbInstallation.getServer().getName());
        }
        for (DbInstance dbInstance : dbServer.getInstances(true)) {
            saveToRegistry(dbInstance);
        }
    }
}
