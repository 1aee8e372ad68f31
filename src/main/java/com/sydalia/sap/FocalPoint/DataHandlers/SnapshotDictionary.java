/*
 * Loads snapshot-dictionary.xml from the configured dictionary folder into two lookup tables. One
 * holds identifier weights keyed by entity and identifier name. The other holds ordered snapshot
 * lists keyed by entity, snapshot type and summary level. Callers get an identifier's bit mask
 * from findIdentifierWeight and pass it to findOptimalSnapshot, which returns the first listed
 * snapshot whose mask covers it. Both tables are filled once in the constructor and only read
 * afterwards.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SnapshotDictionary {
    /**
     * Maps SnapshotKey to SnapshotList; each list keeps the file order of one summary level's
     * snapshots.
     */
    private TreeMap m_snapshotItems;
    /**
     * Maps IdentifierKey to an Integer weight.
     */
    private TreeMap m_identifierItems;

    /**
     * Every load failure becomes error 25154. XML errors are logged and carry their cause, while
     * any other exception (missing file, bad number, missing element or attribute) is rethrown
     * without logging or cause.
     */
    public SnapshotDictionary() throws FocalPointException {
        try {
            ISLogger.writeLogStart();
            m_snapshotItems = new TreeMap();
            m_identifierItems = new TreeMap();
            loadDictionary();
        } catch (JDOMException jdome) {
            ISLogger.writeLogString(Level.SEVERE,
                ISLogger.getLogString(25154L));
            throw new FocalPointException(25154,
                ISLogger.getLogString(25154L),
                jdome);
        } catch (Exception e) {
            throw FocalPointException.createException(25154);
        }

        ISLogger.writeLogEnd();
    }

    /**
     * Expects each entity element to have a name attribute, an identifiers child, and a snapshots
     * child with a name attribute; if any of these is missing an exception is raised, which the
     * constructor turns into 25154.
     */
    private void loadDictionary() throws JDOMException, IOException {
        ISLogger.writeLogStart();

        SAXBuilder sax = new SAXBuilder();

        Document doc = sax.build(new File(
                    (FocalPointConfig.getConfig().getDictFolder() +
                        "snapshot-dictionary.xml")));

        Iterator iter = doc.getRootElement().getChildren().iterator();

        // iterates over the entities of the snapshot dictionary
        while (iter.hasNext()) {
            Element currElement = (Element) iter.next();

            String entity = currElement.getAttribute("name").getValue();
            Element identifiersTag = currElement.getChild("identifiers");
            // Identifier weights are stored as given in the weight attribute, and a repeated
            // entity/identifier pair keeps the last value read.
            Iterator innerIter = identifiersTag.getChildren().iterator();

            Element Identifier = null;
            int weight;
            IdentifierKey identifierKey;

            // iterates over the identifiers of the entity
            while (innerIter.hasNext()) {
                Identifier = (Element) innerIter.next();
                identifierKey = new IdentifierKey();
                identifierKey.setEntity(entity);
                identifierKey.setIdentifier(Identifier.getAttribute("name").getValue());

                weight = Integer.parseInt(Identifier.getAttribute("weight")
                                                    .getValue());
                m_identifierItems.put(identifierKey, new Integer(weight));
            }

            Element snapshotsTag = currElement.getChild("snapshots");
            // The snapshots element's name attribute becomes the type part of every snapshot key
            // for this entity.
            String type = snapshotsTag.getAttribute("name").getValue();
            Iterator summaryLevelIter = snapshotsTag.getChildren().iterator();
            Element summaryTag;
            Iterator snapshotIter;
            char summaryLevel;
            Element Snapshot = null;

            // iterates over the summary levels of the entity
            while (summaryLevelIter.hasNext()) {
                summaryTag = (Element) summaryLevelIter.next();
                snapshotIter = summaryTag.getChildren().iterator();
                // Only the first character of the level attribute is kept, so summary levels are
                // told apart by a single character.
                summaryLevel = summaryTag.getAttribute("level").getValue()
                                         .charAt(0);

                SnapshotList snapList = new SnapshotList();

                // iterates over the snapshots of the entity
                while (snapshotIter.hasNext()) {
                    Snapshot = (Element) snapshotIter.next();

                    SnapshotKey snapKey = new SnapshotKey();
                    snapKey.setEntity(entity);
                    snapKey.setType(type);
                    snapKey.setSummaryLevel(summaryLevel);

                    String snap = Snapshot.getAttributeValue("name");
                    String reverse = Snapshot.getAttributeValue("reverse");
                    String weightString = Snapshot.getAttributeValue("weight");
                    String summeryType = Snapshot.getAttributeValue("type");

                    // The weight attribute is a comma-separated list of bit positions, turned into
                    // a mask by adding 2 to the power of each position. Example: "0,2" gives 1 + 4
                    // = 5, while a missing or empty attribute leaves 0.
                    weight = 0;

                    int index = 0;

                    // calculates the weight of the snapshot
                    while ((weightString != null) &&
                            !weightString.equalsIgnoreCase("")) {
                        index = weightString.indexOf(",");

                        String sonWeight;

                        if (index == -1) {
                            sonWeight = weightString;
                        } else {
                            sonWeight = weightString.substring(0, index);
                        }

                        weight += (int) Math.pow(2,
                                Integer.parseInt(sonWeight));

                        if (index == -1) {
                            weightString = null;
                        } else {
                            weightString = weightString.substring(index + 1);
                        }
                    }

                    SnapshotItem snapItem = new SnapshotItem();
                    snapItem.setSnapshot(snap);
                    snapItem.setReverse(reverse);
                    snapItem.setWeight(weight);
                    snapItem.setType(summeryType);

                    snapList.addSnapshot(snapItem);
                    // The same list is put again after each snapshot, so the map holds it as soon
                    // as the level has one snapshot. A level without snapshots gets no entry, and
                    // a repeated level replaces the earlier list.
                    m_snapshotItems.put(snapKey, snapList);
                }
            }
        }

        ISLogger.writeLogEnd();
    }

    /**
     * Returns 0 when the entity/identifier pair is not in the dictionary.
     */
    public int findIdentifierWeight(String entity, String identifier) {
        ISLogger.writeLogStart();

        int rc = 0;
        IdentifierKey idenKey = new IdentifierKey();
        idenKey.setEntity(entity);
        idenKey.setIdentifier(identifier);

        Object obj = m_identifierItems.get(idenKey);

        if (obj == null) {
            rc = 0;
        } else {
            rc = ((Integer) obj).intValue();
        }

        ISLogger.writeLogEnd();

        return rc;
    }

    /**
     * Looks up the exact key and scans its list in file order, returning the first item whose mask
     * contains every bit of identifierWeight, or whose mask is 0. Returns null when the key is
     * unknown or no item fits.
     */
    public SnapshotItem findOptimalSnapshot(String entity, String type,
        char summaryLevel, int identifierWeight) {
        ISLogger.writeLogStart();

        SnapshotItem rc = null;
        Object obj;
        SnapshotList snapList = new SnapshotList();
        SnapshotKey snapKey = new SnapshotKey();
        snapKey.setEntity(entity);
        snapKey.setType(type);
        snapKey.setSummaryLevel(summaryLevel);

        obj = m_snapshotItems.get(snapKey);

        if (obj != null) {
            snapList = (SnapshotList) obj;

            Iterator iter = snapList.getSnapshotIterator();

            while (iter.hasNext()) {
                // Example: a snapshot with weight 5 (bits 0 and 2) fits identifierWeight 4 because
                // 5 & 4 = 4, but not identifierWeight 2 because 5 & 2 = 0. An identifierWeight of
                // 0 accepts the first snapshot.
                SnapshotItem snapItem = (SnapshotItem) iter.next();

                // selects the first snapshot whose weight covers the identifier weight, or has no weight
                if (((snapItem.getWeight() & identifierWeight) >= identifierWeight) ||
                        (snapItem.getWeight() == 0)) {
                    rc = snapItem;

                    break;
                }
            }
        }

        ISLogger.writeLogEnd();

        return rc;
    }
}
