/*
 * Builds one XML configuration tree by fetching each configured registry root through
 * QuickRegistry and merging them into a single element, then answers typed lookups by descendant
 * path against that tree. The constructor runs load() at once. When every root is fetched, the
 * merged tree is written to the local backup file. When any root fails, or in remote mode, the
 * tree is read from that file instead. Every getter goes through getRoot(), which reloads while no
 * tree is held, and returns the caller's default when the tree or the path is missing.
 */
package com.sydalia.end2end.ConfigurationManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class Registry {
    /**
     * Merged registry tree; it stays null until a load succeeds, unless the constructor was given
     * a root name.
     */
    Element eRegistry = null;
    /**
     * Registry paths that load() fetches and merges in array order.
     */
    String[] registryRoots;
    /**
     * Path of the XML backup file that persist() writes and loadLocal() reads; null or empty turns
     * both off.
     */
    String sLocalRegistry;
    AppLogger logger;

    public Registry(String[] registryRoots, String sLocalRegistry, String sLocalRegistryRootName, AppLogger logger)
            throws Exception {
        this.registryRoots = registryRoots;
        this.sLocalRegistry = sLocalRegistry;
        this.logger = logger;
        // With a root name, fetched trees are merged under an element of that name; without one,
        // the first fetched tree's name is used.
        if (sLocalRegistryRootName != null && sLocalRegistryRootName.length() != 0)
            this.eRegistry = new Element (sLocalRegistryRootName);
        // Exceptions from load() other than registry access errors propagate out of the
        // constructor.
        load();
    }

    private void load() throws Exception {
        // Remote mode never contacts the registry and uses only the backup file.
        if (BasicConfigurationManager.isRemoteMode()) {
            eRegistry = loadLocal();
        } else {
            boolean bUsedBackup = false;
            for (String sRegRoot : registryRoots) {
                Element eCurr = null;
                // Makes up to three attempts per root and sleeps 10 ms after each access error;
                // only PssInternalException is retried, and any other exception propagates.
                for (int i = 0; i < 3; i++) {
                    try {
                        eCurr = QuickRegistry.getTree(sRegRoot);
                        if (eRegistry == null) {
                            eRegistry = new Element(eCurr.getName());
                        }
                        break;
                    } catch (PssInternalException ex) {
                        eCurr = null;
                        logger.fine(ex);
                        Thread.sleep(10);
                    }
                }
                if (eCurr != null) {
                    XmlUtility.mergeElements(eRegistry, eCurr, null);
                } else {
                    // A root that fails all three attempts replaces the partial merge with the
                    // backup file's tree, or with null when there is no backup, and the remaining
                    // roots are not fetched.
                    eRegistry = loadLocal();
                    if (eRegistry == null) {
                        logger.severe("9550108", "Could not access registry path (no backup)", sRegRoot);
                    } else {
                        logger.warning("9550107", "Could not access registry path  - using backup", sRegRoot);
                    }
                    bUsedBackup = true;
                    break;
                }
            }
            // The backup is refreshed only after a complete live load, so a tree read from the
            // file is never written back over it.
            if (!bUsedBackup) {
                persist();
            }
        }
    }

    private Element loadLocal() throws Exception {
        File f = null;
        if (sLocalRegistry != null && sLocalRegistry.length() != 0) {
            f = new File(sLocalRegistry);
            if (!f.exists()) {
                logger.config("No local registry found at '" + sLocalRegistry + "'.");
                return null;
            } else {
                logger.config("using local registry from '" + sLocalRegistry + "'.");
            }
        } else {
            logger.config("No local registry supplied.");
            return null;
        }
        Document d = XmlUtility.getDocumentFromFile(sLocalRegistry);
        return d.getRootElement();
    }

    private void persist() throws Exception {
        if (sLocalRegistry == null || sLocalRegistry.length() == 0) {
            logger.config("Cannot backup registry - backup file not supplied.");
            return;
        }
        // The element is wrapped in a new Document only when it is not already attached to one.
        Document d = eRegistry.getDocument();
        if (d == null)
            d = new Document(eRegistry);
        XmlUtility.writeDocumentToFile(d, sLocalRegistry);
    }

    /**
     * Retries load() while no tree is held, for example after a failed backup fallback; each such
     * call repeats the registry attempts and their sleeps.
     */
    public Element getRoot() throws Exception {
        if (eRegistry == null) {
            load();
        }
        return eRegistry;
    }

    /**
     * Returns true when the registry cannot be loaded or the path has no element; load errors are
     * logged, not thrown.
     */
    public boolean isNullValue(String valudPath) {
        Element reg = null;
        try {
            reg = getRoot();
        } catch (Exception ex) {
            logger.severe(ex);
        }
        if (reg == null) {
            return true;
        }

        Element e = XmlUtility.getDescendant(reg, valudPath);
        return e == null;
    }

    public long getNumber(String valudPath, long defVal) {
        Element reg = null;
        try {
            reg = getRoot();
        } catch (Exception ex) {
            logger.severe(ex);
        }
        if (reg == null) {
            return defVal;
        }

        Element e = XmlUtility.getDescendant(reg, valudPath);
        if (e == null) {
            return defVal;
        }

        // The text is parsed with Long.valueOf, so non-numeric text such as "12a" throws
        // NumberFormatException to the caller instead of returning defVal.
        return Long.valueOf(e.getValue());
    }

    public double getDouble(String valudPath, double defVal) {
        Element reg = null;
        try {
            reg = getRoot();
        } catch (Exception ex) {
            logger.severe(ex);
        }
        if (reg == null) {
            return defVal;
        }

        Element e = XmlUtility.getDescendant(reg, valudPath);
        if (e == null) {
            return defVal;
        }

        // The same applies here: unparsable text throws instead of returning defVal.
        return Double.valueOf(e.getValue());
    }

    public boolean getBool(String valudPath, boolean defVal) {
        Element reg = null;
        try {
            reg = getRoot();
        } catch (Exception ex) {
            logger.severe(ex);
        }
        if (reg == null) {
            return defVal;
        }

        Element e = XmlUtility.getDescendant(reg, valudPath);
        if (e == null) {
            return defVal;
        }

        String val = e.getValue();
        // Only "1" or "true" in any letter case give true; "yes", "0" or empty text give false,
        // not defVal.
        return val.equals("1") || val.equalsIgnoreCase("true");
    }

    public String getString(String valudPath, String defVal) {
        Element reg = null;
        try {
            reg = getRoot();
        } catch (Exception ex) {
            logger.severe(ex);
        }
        if (reg == null) {
            return defVal;
        }

        Element e = XmlUtility.getDescendant(reg, valudPath);
        if (e == null) {
            return defVal;
        }

        // A present but empty element returns an empty string, not defVal.
        return e.getValue();
    }

    public Element getElement(String valudPath) {
        Element reg = null;
        try {
            reg = getRoot();
        } catch (Exception ex) {
            logger.severe(ex);
        }
        if (reg == null) {
            return null;
        }

        return XmlUtility.getDescendant(reg, valudPath);
    }

    /**
     * Reports only the current state and, unlike the getters, does not try to reload.
     */
    public boolean isRegistryValid() {
        return eRegistry != null;
    }

    /**
     * Merge all element trees found in a set of files into a single tree and write it to the target file.
     */
    public static void mergeFiles(String[] sourceFiles, String targetFileName, String targetRootName)
            throws Exception {
        // A null array writes nothing, while an empty array writes a file that holds only the
        // empty root element.
        if (sourceFiles == null) {
            return;
        }

        Element mergedElement = new Element(targetRootName);
        for (String file : sourceFiles) {
            Element currentElement = null;
            Document d = XmlUtility.getDocumentFromFile(file);
            currentElement = d.getRootElement();
            XmlUtility.mergeElements(mergedElement, currentElement, null);
        }

        Document doc = new Document(mergedElement);
        XmlUtility.writeDocumentToFile(doc, targetFileName);
    }
}
