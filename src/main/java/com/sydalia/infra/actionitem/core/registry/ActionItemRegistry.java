/*
 * Loads action-item registry entries from the products subtree of the registry into a lazily
 * created singleton map keyed by resource id. readEntries walks every product element, skips
 * products without a resources child, expands include references through ProductIncludes and
 * builds each entry with that product's defaults. getEntry falls back to an entry built from the
 * id alone and caches it, so lookups never return null. refresh drops the singleton so the next
 * getInstance reloads the tree; settings are not cached and are read from the registry on each
 * call.
 */
package com.sydalia.infra.actionitem.core.registry;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.HashMap;

import org.jdom.Element;

public class ActionItemRegistry {

    /**
     * Root of the per-product trees; ActionItemRegistryEntry.setToRegistry and
     * ProductsRegistryDefaults build their paths from it too.
     */
    public static final String PRODUCTS = "/registry/products/infrastructure/action-item/products/";
    public static final String SETTINGS = "/registry/products/infrastructure/action-item/settings/";
    public static final String RESOURCES = "resources";
    /**
     * Cleared by refresh; callers that already hold the old instance keep using its map.
     */
    private static ActionItemRegistry m_instance = null;
    /**
     * When two resources share an id, the one put last replaces the earlier entry.
     */
    private HashMap<Integer, ActionItemRegistryEntry> m_entries;

    public static ActionItemRegistry getInstance() throws PssInternalException {
        if (m_instance == null) {
            m_instance = new ActionItemRegistry();
        }
        return m_instance;
    }

    private ActionItemRegistry() throws PssInternalException {
        loadEntries();
    }

    private void loadEntries() throws PssInternalException {
        m_entries = readEntries();
    }

    /**
     * Any exception from reading the products tree is logged at fine level and yields an empty
     * map, so every entry is then built on demand by getEntry.
     */
    private HashMap<Integer, ActionItemRegistryEntry> readEntries() throws PssInternalException {
        HashMap<Integer, ActionItemRegistryEntry> entries = new HashMap<>();
        Element root;
        try {
            root = QuickRegistry.getTree(PRODUCTS);
        } catch (Exception e) {
            ActionItemLogger.getLogger().fine("no special settings - ignoring error", e);
            return entries;
        }
        for (Object product : root.getChildren()) {
            Element productXml = (Element) product;
            loadEntriesProduct(entries, productXml);
        }
        return entries;
    }

    private void loadEntriesProduct(HashMap<Integer, ActionItemRegistryEntry> entries, Element product) throws PssInternalException {
        Element resources = product.getChild(RESOURCES);
        if (resources == null) {
            return;
        }
        ProductsRegistryDefaults defaults = new ProductsRegistryDefaults(product);
        ProductIncludes includes = new ProductIncludes(product);
        for (Object resource : resources.getChildren()) {
            Element resourceXml = (Element) resource;
            // Includes are expanded first so the entry constructor sees the inlined elements as
            // ordinary children.
            resourceXml = includes.replace(resourceXml);
            ActionItemRegistryEntry entry = new ActionItemRegistryEntry(resourceXml, defaults);
            entries.put(entry.getResourceId(), entry);
        }

    }

    private synchronized void addEntry(ActionItemRegistryEntry entry) throws PssInternalException {
        m_entries.put(entry.getResourceId(), entry);
    }

    /**
     * An unknown id gets an entry from the id-only constructor, which is stored so later calls for
     * the same id return the same object.
     */
    public synchronized ActionItemRegistryEntry getEntry(int resourceId) throws PssInternalException {
        ActionItemRegistryEntry entry = m_entries.get(resourceId);
        if (entry == null) {
            entry = new ActionItemRegistryEntry(resourceId);
            addEntry(entry);
        }

        return entry;
    }

    public static void refresh() throws PssInternalException {
        m_instance = null;
    }

    public String getSetting(String name) throws PssInternalException {
        return QuickRegistry.getValue(SETTINGS + name);
    }

    /**
     * Parses the setting text with Long.parseLong; text that is not a decimal long throws
     * NumberFormatException.
     */
    public long getSettingLong(String name) throws PssInternalException {
        return Long.parseLong(getSetting(name));
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case; any other text, including null,
     * gives false.
     */
    public boolean getSettingBoolean(String name) throws PssInternalException {
        return Boolean.parseBoolean(getSetting(name));
    }

}
