/*
 * Loads IP-range locations from a database predefined query and keeps a serialized copy of the
 * query rows as a fallback. It then turns the rows into the sorted, non-nested range list that the
 * base class searches. The constructor calls init(), which does nothing in remote mode and leaves
 * the inherited list empty. Otherwise the rows come from the query, or from the serialized file
 * when the query throws. They pass through loadLocationData() into a TreeSet and then through
 * normalize() into locationsList.
 */
package com.sydalia.end2end.ConfigurationManager.location;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XMLAnswerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.jdom.Element;

public class LocationManager extends LocationManagerNoInfra {
    String sSerializedFileName = null;
    String preDefinedQueryFileName = null;
    String queryName = null;

    public LocationManager(String sSerializedFileName, String preDefinedQueryFileName,
            String queryName, AppLogger logger) throws Exception {
        // No CSV file is attached, so writeToCSV() in the base class skips writing.
        this(sSerializedFileName, null, preDefinedQueryFileName, queryName, logger);
    }

    public LocationManager(String sSerializedFileName, String sCSVFileName,
            String preDefinedQueryFileName, String queryName, AppLogger logger) throws Exception {
        this.sSerializedFileName = sSerializedFileName;
        this.preDefinedQueryFileName = preDefinedQueryFileName;
        this.queryName = queryName;
        this.logger = logger;
        // The CSV file is only recorded here; unlike the base class constructor, nothing is read
        // from it.
        if (sCSVFileName != null)
            fCSVFileName = new File(sCSVFileName);
        init();
    }

    private void init() throws Exception {
        if (BasicConfigurationManager.isRemoteMode()) {
            return;
        }

        List<Element> locationsElement;
        try {
            locationsElement = E2EDBUtils.executePredefinedQuery(queryName,
                    preDefinedQueryFileName, "pw", null, (AppLogger) logger);
            // The serialized copy is refreshed only after a successful query.
            persist(locationsElement);
        } catch (Exception ex) {
            logger.severe(ex);
            // Any exception from the query falls back to the rows that persist() last serialized.
            locationsElement = unpersist();
        }
           
        // Parse errors in the rows are not caught here and propagate out of the constructor.
        TreeSet<Location> rawSortedLocationsSet = loadLocationData(locationsElement);
        locationsList = normalize(rawSortedLocationsSet);

    }

    /**
     * Repeatedly takes the two lowest ranges. When the first fully contains the second, the part
     * of the first before the second is emitted, and the part after it goes back into the set to
     * be compared again. Example: 10-100 (id 1) and 20-30 (id 2) give 10-19 (1), then 20-30 (2),
     * then 31-100 (1). Ranges that overlap without nesting are emitted unchanged. The output stays
     * in ascending start order, which the binary search in getLocationId() relies on.
     */
    private List<Location> normalize(TreeSet<Location> rawSortedLocationsSet) {
        ArrayList<Location> outList = new ArrayList<Location>(rawSortedLocationsSet.size());

        AppLogger appLogger = (AppLogger) logger;

        if (appLogger.isDebugLevelFinest()) {
            appLogger.finest("locations before normalization:");
            for (Location location : rawSortedLocationsSet) {
                appLogger.finest(location.toString());
            }
        }

        while (rawSortedLocationsSet.size() > 0) {
            Iterator<Location> iter = rawSortedLocationsSet.iterator();
            Location first = iter.next();
            iter.remove();
            if (!iter.hasNext()) {
                outList.add(first);
                break;
            }

            Location second = iter.next();
            if (first.contains(second)) {
                if (!first.startAddr.equals(second.startAddr)) {
                    // keep the part of 'first' that precedes 'second'
                    Location truncated = new Location(new IpAddr(first.startAddr.getAddr()),
                            new IpAddr(second.startAddr.getAddr() - 1), first.id);

                    // New IpAddr copies keep this piece unaffected when first.startAddr is moved
                    // below.
                    outList.add(truncated);
                }
                if (!first.endAddr.equals(second.endAddr)) {
                    // The start is changed only after the location has left the set, because the
                    // TreeSet orders by start address; re-adding it places it after second.
                    first.startAddr.setAddr(second.endAddr.getAddr() + 1);
                    rawSortedLocationsSet.add(first);
                }
            } else {
                outList.add(first);
            }
        }

        if (appLogger.isDebugLevelFinest()) {
            appLogger.finest("locations after normalization:");
            for (Location location : outList) {
                appLogger.finest(location.toString());
            }
        }

        return outList;
    }

    
    private TreeSet<Location> loadLocationData(List<Element> locationsData) throws Exception,
            XMLAnswerException {
        IpAddr startAddr;
        IpAddr endAddr;
        int id;
        Element e;

        // Sorted by Location.compareTo: ascending start, with the wider range first for equal
        // starts, which normalize() relies on. A range with the same start and width as one
        // already added is dropped.
        TreeSet<Location> rawSortedLocationsSet = new TreeSet<Location>();
        {

            for (Iterator<Element> it = locationsData.listIterator(); it.hasNext();) {
                e = it.next();
                // Addresses arrive as decimal long values, not as dotted text.
                startAddr = new IpAddr(Long.parseLong(e.getChildText("STARTIP")));
                endAddr = new IpAddr(Long.parseLong(e.getChildText("ENDIP")));
                id = Integer.parseInt(e.getChildText(EnhancedString.upper("id")));
                rawSortedLocationsSet.add(new Location(startAddr, endAddr, id));
            }
        }
        return rawSortedLocationsSet;
    }

    /**
     * Writes the raw rows with Java serialization so that unpersist() can restore them. A null
     * file name skips this, and errors are only logged, so the query result stays in use.
     */
    private void persist(List<Element> locationsElement) {
        if (sSerializedFileName == null) {
            return;
        }

        logger.fine("serializing '" + getClass().getName() + "'");
        try {
            FileOutputStream fout = new FileOutputStream(sSerializedFileName);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(locationsElement);
            oos.close();
        } catch (Exception ex) {
            logger.severe(ex);
            // do not throw;
        }

    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    private List<Element> unpersist() {
        logger.config("deserializing '" + getClass().getName() + "'");

        try {
            FileInputStream fin = new FileInputStream(sSerializedFileName);
            ObjectInputStream ois = new ObjectInputStream(fin);
            List<Element> locationsElement = (List<Element>) ois.readObject();
            ois.close();
            return locationsElement;
        } catch (Exception ex) {
            logger.severe(ex);
            return null;
        }

    }
}
