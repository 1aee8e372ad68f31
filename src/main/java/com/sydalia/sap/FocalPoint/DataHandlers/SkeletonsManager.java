/*
 * Maps a resource key (sphere, method, entity) to a query description kept in a resource file,
 * following resources-map.xml in the configured resource folder. The single instance reads the
 * whole map once, when it is first requested. getQueryInfo then resolves a key, falling back to
 * the "*" entity when there is no exact match. If the request mentions one of the entry's special
 * columns, that special sub-entry is used instead. The chosen query file is parsed on first use
 * and cached, and callers receive the result of createCopy rather than the cached object. Lookups
 * and lazy loads run one at a time because getQueryInfo is synchronized.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SkeletonsManager {
    /**
     * Created lazily by getInstnace. If the first load throws, the assignment never happens, so
     * this stays null and a later call retries the load.
     */
    private static SkeletonsManager m_SingleInstnace = null;
    /**
     * Keyed by SkeletonKey, so a lookup succeeds only for a key that compares equal under
     * SkeletonKey's ordering; values are SkeletonEntry objects.
     */
    private TreeMap m_map = new TreeMap();
    /**
     * Reused for every query file parse in loadQueryFromFile, whose calls all run under the
     * synchronized getQueryInfo.
     */
    private SAXBuilder m_SaxBuilder = new SAXBuilder();

    /**
     * One node of the map: a top-level entry has a file name and optional specials, while a
     * special entry also has the column prefix that selects it; m_QueryInfo stays null until its
     * file is first loaded.
     */
    private class SkeletonEntry {
        public String m_Column = null;
        public String m_FileName = null;
        public QueryInfo m_QueryInfo = null;
        public ArrayList m_Specials = null;
    }

    /**
     * synchronized so that concurrent first calls construct the instance and load the map only
     * once.
     */
    public static synchronized SkeletonsManager getInstnace()
            throws FocalPointException {
        if (m_SingleInstnace == null) {
            m_SingleInstnace = new SkeletonsManager();
        }

        return m_SingleInstnace;
    }

    private SkeletonsManager() throws FocalPointException {
        loadResourcesMap();
    }

    /**
     * Reads each child of the map's root as one resource: its sphere, method and entity attributes
     * form the key, file-name names its query file, and each "special" child adds a column name
     * and a file name. A later element whose key compares equal to an earlier one replaces it in
     * the map. Parse and read failures are logged and rethrown as error 25113 with the cause
     * attached.
     */
    private void loadResourcesMap() throws FocalPointException {

        try {
            ISLogger.writeLogStart();

            SAXBuilder sax = new SAXBuilder();

            Document doc = sax.build(new File(
                        (FocalPointConfig.getConfig().getResourceFolder() +
                            "resources-map.xml")));

            Iterator iter = doc.getRootElement().getChildren().iterator();

            Element currElement;

            // iterates over the resources entities
            while (iter.hasNext()) {
                currElement = (Element) iter.next();

                SkeletonKey currKey = new SkeletonKey();

                // loads the resource key
                currKey.setSphere(currElement.getAttributeValue("sphere"));
                currKey.setMethod(currElement.getAttributeValue("method"));
                currKey.setEntity(currElement.getAttributeValue("entity"));

                String fileName = currElement.getAttributeValue("file-name");

                // loads the resource entry
                SkeletonEntry entry = new SkeletonEntry();
                entry.m_FileName = fileName;

                List specials = currElement.getChildren("special");

                // m_Specials stays null when there are no special children, which checkIfSpecial
                // treats as having no special match.
                if (specials.size() > 0) {
                    entry.m_Specials = new ArrayList(specials.size());

                    // iterates over the special columns of the resource
                    for (int i = 0; i < specials.size(); i++) {
                        SkeletonEntry specialEntry = new SkeletonEntry();

                        Element col = (Element) specials.get(i);

                        specialEntry.m_Column = col.getAttributeValue("name");
                        specialEntry.m_FileName = col.getAttributeValue(
                                "file-name");

                        entry.m_Specials.add(specialEntry);
                    }
                }

                m_map.put(currKey, entry);
            }

            ISLogger.writeLogEnd();
        } catch (JDOMException | IOException jdomex) {
            ISLogger.writeLogString(Level.SEVERE,
                ISLogger.getLogString(25113L));
            throw new FocalPointException(25113,
                ISLogger.getLogString(25113L), jdomex);
        }
    }

    /**
     * Resolves the entry for the key and chooses between it and a matching special. The chosen
     * query file is loaded only on its first use, and the createCopy result is returned. A missing
     * entry and load failures both end in a FocalPointException.
     */
    public synchronized QueryInfo getQueryInfo(SkeletonKey key,
        Element Request) throws FocalPointException {
        QueryInfo Qinfo = null;
        ISLogger.writeLogStart();

        // looking for the query information object which suit the resource key
        SkeletonEntry entry = (SkeletonEntry) m_map.get(key);

        // trying to find an entry with "any" entity
        if (entry == null) {
            // The fallback changes the caller's key object, whose entity stays "*" after the
            // method returns or throws. Example: a key (s, m, orders) with no exact entry is
            // retried as (s, m, *).
            key.setEntity("*");
            entry = (SkeletonEntry) m_map.get(key);

            if (entry == null) {
                // Neither the exact key nor the wildcard key exists, so this is error 25114.
                ISLogger.writeLogString(Level.SEVERE,
                    ISLogger.getLogString(25114L));
                throw FocalPointException.createException(25114);
            }
        }

        QueryInfo resQinfo;

        try {
            // Stays null unless the entry has specials and the request mentions one of their
            // columns.
            SkeletonEntry specialEntry = checkIfSpecial(Request, entry);

            // if the request meats criteria for special information query
            if (specialEntry != null) {
                if (specialEntry.m_QueryInfo != null) { // the query information object is already loaded
                    Qinfo = specialEntry.m_QueryInfo;
                } else {
                    // loads the query information from its resource file
                    specialEntry.m_QueryInfo = loadQueryFromFile(specialEntry.m_FileName);
                    Qinfo = specialEntry.m_QueryInfo;
                }
            } else {
                if (entry.m_QueryInfo != null) { // the query information object is already loaded
                    Qinfo = entry.m_QueryInfo;
                } else {
                    // loads the query information from its resource file
                    entry.m_QueryInfo = loadQueryFromFile(entry.m_FileName);
                    Qinfo = entry.m_QueryInfo;
                }
            }

            // creates a copy of the query information object
            //this approach is important as our codes keeps some data in the query object
            resQinfo = (QueryInfo) Qinfo.createCopy();
        } catch (JDOMException | IOException ex) {
            // Parse and read errors become error 25115, logged with the top-level entry's file
            // name; the original exception is not attached.
            ISLogger.writeLogString(Level.SEVERE,
                (ISLogger.getLogString(25115L) +
                    "the bad resurce file :" + entry.m_FileName));
            throw new FocalPointException(25115,
                ISLogger.getLogString(25115L));
        } catch (FocalPointException ex) {
            // A FocalPointException raised while loading the query file is logged with the file
            // name and rethrown unchanged.
            ISLogger.writeLogString(Level.SEVERE,
                "the bad resurce file :" + entry.m_FileName);
            throw ex;
        }

        ISLogger.writeLogEnd();
        return resQinfo;
    }

    /**
     * Builds the path by appending the name directly to the configured resource folder, so that
     * setting must end with a separator. The parsed root element is then turned into a new
     * QueryInfo.
     */
    private QueryInfo loadQueryFromFile(String fileName)
            throws JDOMException, IOException, FocalPointException {
        Document doc = m_SaxBuilder.build(new File(
                    (FocalPointConfig.getConfig().getResourceFolder() +
                        fileName)));

        ISLogger.writeLogXML(Level.FINER, doc, "The resource file:",
            false);

        QueryInfo q = new QueryInfo();
        q.parseFromXML(doc.getRootElement());

        return q;
    }

    /**
     * Checks the specials in list order and returns the first whose column is a prefix of
     * something in the request; indexOf == 0 means the value starts with the column. For each
     * special it looks at the referral entity text first, then predicate keys under
     * parameters/context/filter, then under parameters/context/navigation, and finally the key
     * attribute of each element under columns. Example: a special with column "VEND" matches a
     * referral entity "VENDOR_ID". The request is expected to contain referral, parameters and
     * columns children.
     */
    private SkeletonEntry checkIfSpecial(Element Request,
        SkeletonEntry parentEntry) {
        SkeletonEntry rcEntry = null;

        if (parentEntry.m_Specials != null) {
            Element currElement;
            String val;

            for (int i = 0;
                    (i < parentEntry.m_Specials.size()) && (rcEntry == null);
                    i++) {
                SkeletonEntry currEntry = (SkeletonEntry) parentEntry.m_Specials.get(i);

                // checks if the "referral" entity element starts with the special column definition
                val = Request.getChild("referral").getChild("entity").getText();

                if (val.indexOf(currEntry.m_Column) == 0) {
                    rcEntry = currEntry;
                }

                // checks if any of the predicates starts with the special column definition
                if (rcEntry == null) {
                    Iterator Iter;
                    currElement = (Request.getChild("parameters").getChild(
                            "context"));

                    if (currElement != null) {
                        currElement = currElement.getChild("filter");

                        // Two passes: j == 0 searches the filter element and j == 1 the navigation
                        // element; checkIfSpecialInPredicates returns false when that element is
                        // absent.
                        for (int j = 0; (j < 2) && (rcEntry == null); j++) {
                            if (checkIfSpecialInPredicates(currElement,
                                        currEntry.m_Column)) {
                                rcEntry = currEntry;
                            }

                            if ((rcEntry == null) && (j == 0)) {
                                currElement = (Request.getChild("parameters")
                                                      .getChild("context")
                                                      .getChild("navigation"));
                            }
                        }
                    }

                    // checks if any of the columns starts with the special column definition
                    if (rcEntry == null) {
                        Iter = (Request.getChild("columns").getChildren()
                                       .iterator());

                        while (Iter.hasNext() && (rcEntry == null)) {
                            val = ((Element) Iter.next()).getAttributeValue("key");

                            if (val.indexOf(currEntry.m_Column) == 0) {
                                rcEntry = currEntry;
                            }
                        }
                    }
                }
            }
        }

        return rcEntry;
    }

    /**
     * Depth-first search: direct "predicate" children are tested by the prefix of their key
     * attribute, and nested "predicates" groups are searched recursively only if none of those
     * matches. A null element, or predicates without a key, give false.
     */
    private boolean checkIfSpecialInPredicates(Element conds,
        String columnName) {
        boolean found = false;

        if (conds != null) {
            Iterator Iter = conds.getChildren("predicate").iterator();
            Element elem;
            String val;

            while (Iter.hasNext() && !found) {
                elem = (Element) Iter.next();

                if (elem != null) {
                    val = elem.getAttributeValue("key");

                    if ((val != null) && (val.indexOf(columnName) == 0)) {
                        found = true;
                    }
                }
            }

            if (!found) {
                Iter = conds.getChildren("predicates").iterator();

                while (Iter.hasNext() && !found) {
                    elem = (Element) Iter.next();

                    if (elem != null) {
                        found = checkIfSpecialInPredicates(elem, columnName);
                    }
                }
            }
        }

        return found;
    }
}
