/*
 * Builds an in-memory dictionary from the main snapshot-dictionary XML file plus every SDK
 * "snapshot-dictionary-*.xml" file in the etc directory, whose entity elements are merged into one
 * document. The load fills two maps: identifier weights (bit positions) keyed by entity and
 * identifier, and ordered snapshot lists keyed by entity, dbms type and summary level. A query ORs
 * the identifiers' weights into a mask. It then returns the first snapshot whose bit set covers
 * that mask, trying fallback keys in a fixed order. One shared instance is built lazily by
 * getInstance.
 */
package com.sydalia.insight.jfrd.snapshot;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SnapshotDictionary {

    /**
     * Set only after a load completes; stays null until then.
     */
    static private SnapshotDictionary sd = null;
    /**
     * Maps SnapshotKey to SnapshotList; list order is the order in which candidates are tried.
     */
    private TreeMap m_snapshotItems;
    /**
     * Maps IdentifierKey to a Long bit position read from the identifier's weight attribute.
     */
    private TreeMap m_identifierItems;

    /**
     * The first call loads the files. If the constructor throws, sd stays null, so the next call
     * tries the load again.
     */
    static public SnapshotDictionary getInstance() throws InsightException {
        if (sd == null) {
            sd = new SnapshotDictionary();
        }
        return sd;
    }

    private SnapshotDictionary() throws InsightException {
        try {
            m_snapshotItems = new TreeMap();
            m_identifierItems = new TreeMap();
            loadDictionary();
        } catch (Exception e) {
            // Only failures that escape loadDictionary reach here, mainly a failed parse of the
            // main file. Errors inside its loops are logged instead.
            throw new InsightException(new PsiLogMsg("3010143"), e);
        }
    }

    private void loadDictionary() throws JDOMException, IOException {
        SAXBuilder sax = new SAXBuilder();

        Document doc = sax.build(new File(PsiConstants.SNAPSHOT_DICTIONARY_FILE));
        // Get and add the SDK provided snapshot-dictionary files.
        TokFileList SDKsnapshotFiles = new TokFileList(PsiConstants.ETC_DIR,"snapshot-dictionary-","xml");
        // A bad SDK file is logged and skipped. From each good one, only its first <entity> child
        // is moved into the main root.
        for (int i = 0; i < SDKsnapshotFiles.fileList().length; i++)
        {
            String SDKFile = SDKsnapshotFiles.fileList()[i].getPath();
            try
            {
                Document sdkDoc = sax.build(SDKFile);
                // Detach the <entity> element from the SDK document so it can be added to the main one
                doc.getRootElement().addContent(sdkDoc.getRootElement().getChild("entity").detach());
            }
            catch (Exception e)
            {
                PsiLog.logError("3010143", e);
            }
        }


        // Covers the main file's entities and the ones just appended from SDK files.
        Iterator outerIter = doc.getRootElement().getChildren().iterator();


        // One try wraps the whole walk. The first missing attribute, missing <identifiers> child
        // or non-numeric weight stops the walk, logs the error, and keeps whatever was stored
        // before it.
        try
            {
                while (outerIter.hasNext()) {
                    Element currElement = (Element) outerIter.next();
                    String entity = currElement.getAttribute("name").getValue(); // <entity> tag
                    Element identifiersTag = currElement.getChild("identifiers");
                    Iterator innerIter = identifiersTag.getChildren().iterator();
                    while (innerIter.hasNext()) {
                        Element Identifier = (Element) innerIter.next();
                        IdentifierKey identifierKey = new IdentifierKey();
                        identifierKey.setEntity(entity);
                        identifierKey.setIdentifier(Identifier.getAttribute("name").getValue());
                        // The number is a bit position; the query side raises it to a power of two
                        // before masking.
                        long weight = Long.parseLong(Identifier.getAttribute("weight").getValue());
                        // A repeated entity/identifier pair overwrites the earlier weight.
                        m_identifierItems.put(identifierKey, new Long(weight));
                    }

                    Iterator snapshotsIter = currElement.getChildren("snapshots").iterator(); // <snapshots> tag
                    while (snapshotsIter.hasNext()) {
                        Element snapshotsTag = (Element) snapshotsIter.next();
                        // The dbms attribute becomes the key's type; "all" is what the lookup
                        // falls back to.
                        String type = snapshotsTag.getAttribute("dbms").getValue();
                        Iterator summaryLevelIter = snapshotsTag.getChildren().iterator();
                        while (summaryLevelIter.hasNext()) {
                            Element summaryTag = (Element) summaryLevelIter.next();
                            Iterator snapshotIter = summaryTag.getChildren().iterator();
                            // Only the first character of the level attribute is kept.
                            char summaryLevel = summaryTag.getAttribute("level").getValue().charAt(0);
                            SnapshotList snapList = new SnapshotList();
                            while (snapshotIter.hasNext()) {
                                Element Snapshot = (Element) snapshotIter.next();
                                SnapshotKey snapKey = new SnapshotKey();
                                snapKey.setEntity(entity);
                                snapKey.setType(type);
                                snapKey.setSummaryLevel(summaryLevel);

                                String snap = Snapshot.getAttribute("name").getValue();
                                String weightString = Snapshot.getAttribute("weight").getValue();
                                // The weight is a comma-separated list of bit positions summed as
                                // powers of two. For example, "0,3" gives 1 + 8 = 9. An empty
                                // string leaves 0, which the lookup treats as matching any
                                // request.
                                long weight = 0;
                                int index = 0;
                                while ((weightString != null) && (!weightString.equalsIgnoreCase(""))) {
                                    index = weightString.indexOf(",");
                                    String sonWeight;
                                    if (index == -1) {
                                        sonWeight = weightString;
                                    } else {
                                        sonWeight = weightString.substring(0, index);
                                    }
                                    weight += (long) Math.pow(2, Long.parseLong(sonWeight));
                                    if (index == -1) {
                                        weightString = null;
                                    } else {
                                        weightString = weightString.substring(index + 1);
                                    }
                                }
                                SnapshotItem snapItem = new SnapshotItem();
                                snapItem.setSnapshot(snap);
                                snapItem.setWeight(weight);
                                snapList.addSnapshot(snapItem);
                                // The same list is stored again after each item. A later <summary>
                                // with the same entity, dbms and level (for example from an SDK
                                // file) replaces the earlier list.
                                m_snapshotItems.put(snapKey, snapList);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                PsiLog.logError("3010143", e);
            }
    }

    /**
     * Returns 0 for an unknown pair, which cannot be told apart from a stored weight of 0.
     */
    public long findIdentifierWeight(String entity_, String identifier_) {
        IdentifierKey idenKey = new IdentifierKey();
        idenKey.setEntity(entity_);
        idenKey.setIdentifier(identifier_);
        Long ret = (Long) m_identifierItems.get(idenKey);
        return (ret != null) ? ret.longValue() : 0;
    }

    /**
     * Each identifier's weight is passed through NumberUtils.twoPower and OR-ed into one mask.
     * That mask is matched against the bit sums built at load time.
     */
    public String findOptimalSnapshot(String entity_, String type_, char summaryLevel_, Collection identifiers_, boolean doWeUseCorolation_) {

        long identifiersWeight = 0;
        String chosenTable = null;
        Iterator it = identifiers_.iterator();
        String identifier;
        while (it.hasNext()) {
            identifier = (String) it.next();
            identifiersWeight = identifiersWeight | NumberUtils.twoPower(findIdentifierWeight(entity_, identifier));
        }

        // With an empty identifier collection the mask stays 0, no lookup runs, and null is
        // returned.
        if (identifiersWeight > 0) {
            // Fallback order is requested type and level, then requested type with level 'a', then
            // type "all" with the requested level, then "all" with 'a'. The first non-null result
            // wins.
            chosenTable = findOptimalSnapshot(entity_, type_, summaryLevel_, identifiersWeight);
            if (chosenTable == null) {
                chosenTable = findOptimalSnapshot(entity_, type_, 'a', identifiersWeight);
            }
            if (chosenTable == null) {
                chosenTable = findOptimalSnapshot(entity_, "all", summaryLevel_, identifiersWeight);
            }
            if (chosenTable == null) {
                chosenTable = findOptimalSnapshot(entity_, "all", 'a', identifiersWeight);
            }
        }

        // When correlation is requested and a table was found, the found name is replaced by a
        // template. Only ~tech~ is substituted there, so ~summary~ is left in the returned name.
        if (doWeUseCorolation_ && chosenTable != null)
        {
            // Entities starting with "WW" use the WS tables
            String temptech = entity_;
            if (entity_.startsWith("WW"))
                temptech = "WS";
            chosenTable = StringUtils.replaceString("PW_~tech~SC_VIEW_~summary~","~tech~",temptech);
        }

        // The debug string is built only when SQL debugging is enabled.
        if (PsiLog.idDebug(PsiConstants.PSI_SQL_DBG)) {
            printDebug(entity_, type_, summaryLevel_, identifiers_, doWeUseCorolation_, chosenTable != null ? chosenTable : "no-table");
        }
        return chosenTable;
    }

    /**
     * Scans the list for one exact key in stored order. The key's list is null-checked, so a
     * missing key gives null. It also gives null when no item matches.
     */
    public String findOptimalSnapshot(String entity_, String type_, char summaryLevel_, long identifierWeight_) {
        String chosenTable = null;
        SnapshotList snapList = null;
        SnapshotItem snapItem = null;
        SnapshotKey snapKey = new SnapshotKey();
        snapKey.setEntity(entity_);
        snapKey.setType(type_);
        snapKey.setSummaryLevel(summaryLevel_);

        Object obj = m_snapshotItems.get(snapKey);
        if (obj != null) {
            snapList = (SnapshotList) obj;
            Iterator iter = snapList.getSnapshotIterator();
            while (iter.hasNext()) {
                snapItem = (SnapshotItem) iter.next();
                // For non-negative masks, the AND equals the request only when every requested bit
                // is set. For example, item 9 with request 8 gives 8, a match, while request 2
                // gives 0, no match. An item weight of 0 matches anything.
                if (((snapItem.getWeight() & identifierWeight_) >= identifierWeight_) || (snapItem.getWeight() == 0)) {
                    chosenTable = snapItem.getSnapshot();
                    break;
                }
            }
        }
        return chosenTable;
    }
    /**
     * In correlation mode the identifiers are left out of the message; otherwise each is listed
     * with its twoPower value.
     */
    private void printDebug(String entity_, String type_, char summaryLevel_, Collection identifiers_, boolean doWeUseCorolation_, String chosenTable_) {

        String args = entity_ + ";" + type_ + ";" + String.valueOf(summaryLevel_);
        if (doWeUseCorolation_) {
            args += ";SmarTune-query!";
        } else {
            args += ";{";
            Iterator it = identifiers_.iterator();
            while (it.hasNext()) {
                String identifier = (String) it.next();
                args += identifier + "(" + NumberUtils.twoPower(findIdentifierWeight(entity_,identifier)) + ")";
                args += it.hasNext() ? ";" : "}";
            }
        }
        PsiLog.logDebug(PsiConstants.PSI_SQL_DBG, "Snapshot dictionary called. args: " + args + ", response: " + chosenTable_);
    }
}
