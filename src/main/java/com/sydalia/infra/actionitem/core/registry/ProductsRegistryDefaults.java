/*
 * Reads a product's defaults for block-start (true) and remove-uninstall-in-reinstall (false) from
 * its defaults child, which entries apply before their own overrides. A missing product or
 * defaults element leaves both values unchanged.
 */
package com.sydalia.infra.actionitem.core.registry;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

public class ProductsRegistryDefaults {

    private boolean m_blockStart = true;
    private boolean m_removeUninstallInReinstall = false;

    public ProductsRegistryDefaults(String product) throws PssInternalException {
        // getChild returns null for an unknown product name, which the Element constructor treats
        // as no defaults.
        this(QuickRegistry.getTree(ActionItemRegistry.PRODUCTS).getChild(product));
    }

    public ProductsRegistryDefaults(Element product) {
        if (product == null) {
            return;
        }
        Element xml = product.getChild("defaults");
        if (xml == null) {
            return;
        }

        // Only text equal to "true" in any case turns a flag on; any other text present turns it
        // off.
        String blockStart = xml.getChildText(ActionItemRegistryEntry.BLOCK_START);
        if (blockStart != null) {
            m_blockStart = Boolean.parseBoolean(blockStart);
        }

        String removeUninstallInReinstall = xml.getChildText(ActionItemRegistryEntry.REMOVE_UNINSTALL_IN_REINSTALL);
        if (removeUninstallInReinstall != null) {
            m_removeUninstallInReinstall = Boolean.parseBoolean(removeUninstallInReinstall);
        }
    }

    public boolean getBlockStart() {
        return m_blockStart;
    }

    public boolean getRemoveUninstallInReinstall() {
        return m_removeUninstallInReinstall;
    }

}
