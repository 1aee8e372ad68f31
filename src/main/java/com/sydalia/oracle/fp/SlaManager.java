/*
 * Caches SLA thresholds loaded by a predefined query and classifies the response time per request
 * as red, yellow or green against them. The cache is a static map from source to a sorted list of
 * Sla entries, shared by all callers. It is guarded by the SlaManager class lock, which the two
 * static synchronized factories and getSla all use. getInstance rebuilds the singleton, and with
 * it the map, once 15 minutes have passed since the last timed load; reloadInstance forces a
 * rebuild at once. getSla takes the first entry whose definition matches and puts the request
 * count into one bucket, with the thresholds in seconds.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

public final class SlaManager{

    /**
     * Shared all-zero answer for zero requests, an empty map, an unknown source or no matching
     * definition.
     */
    private static final SlaResponse zeroSlaResponse = new SlaResponse(0,0,0,0,0);
    /**
     * The reference is final, but its time is updated in place by setTime after each timed load.
     * It starts at class-load time.
     */
    private static final Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
    private static final int SLA_REFRESH_RATE = 15;//in minutes
    /**
     * Maps a source string to an ArrayList of Sla, kept sorted by Sla's own ordering.
     */
    private static final HashMap slaMap = new HashMap();
    private static SlaManager m_SingletonInstance = null;

    public static synchronized SlaManager getInstance() {
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        // Compares elapsed whole seconds with 900 (15 * 60). For example, 899999 ms divides to 899
        // and the cache is kept.
        if ((((currentTime.getTime() - lastRefreshTime.getTime())/1000) >= (SLA_REFRESH_RATE*60))) { 
            m_SingletonInstance = null;
            slaMap.clear();
        }
        if (m_SingletonInstance == null) {
            m_SingletonInstance = new SlaManager();
            // The refresh time is set only on this path. reloadInstance does not touch it, so the
            // next timed refresh is still counted from the last load made here.
            lastRefreshTime.setTime(currentTime.getTime());
        }
        return m_SingletonInstance;
    }

    public static synchronized SlaManager reloadInstance() {
        slaMap.clear();        
        m_SingletonInstance = new SlaManager();
        return m_SingletonInstance;
    }

    private SlaManager() {
        // Runs the query with no parameters. If loading throws during getInstance, the field stays
        // null, so the next getInstance call tries the load again.
        loadSlaData(PssORIsDatabaseParams.execPredefinedQuery("get-or-sla", null));
    }

    private void loadSlaData(Document slaDoc) {
        Element slaRootElement = slaDoc.getRootElement();
        // we expect to be error free at this point
        int errCode = Integer.parseInt(slaRootElement.getChild("rowset").getChild("error").getChild("code").getText());
        if (errCode != 0) {
            throw new PssInspectRunTimeException("SlaManager:loadSlaData - Error while trying to get SLA");
        }
        Sla currSla = null;
        String savvy; 
        int red, yellow;
        int type;
        String defenition;
        // Walks every child of rowset, the error element included. Only elements named row become
        // Sla entries.
        ListIterator slaIterator = slaRootElement.getChild("rowset").getChildren().listIterator();
        while (slaIterator.hasNext()) {
            Element slaElement = (Element)slaIterator.next();
            if (slaElement.getName().equals("row")) {
                savvy = slaElement.getChildText("SOURCE");
                // RED, YELLOW and TYPE must be integer text. One bad row aborts the load with
                // NumberFormatException and keeps the rows added before it.
                red = Integer.parseInt(slaElement.getChildText("RED"));
                yellow = Integer.parseInt(slaElement.getChildText("YELLOW"));
                type = Integer.parseInt(slaElement.getChildText("TYPE"));
                defenition = slaElement.getChildText("DEFINITION");
                currSla = new Sla(defenition, red, yellow, type);
                addSlaToMap(savvy,currSla);
            }
        } 
    }

    /**
     * Appends to the source's list and re-sorts it, so getSla's first-match scan follows Sla's
     * ordering. A duplicate entry is kept as a separate element.
     */
    private void addSlaToMap(String savvy, Sla currSla) {
        ArrayList slaDefenitionsList = (ArrayList)slaMap.get(savvy);
        if (slaDefenitionsList == null) {
            slaDefenitionsList = new ArrayList();
            slaDefenitionsList.add(currSla);
            slaMap.put(savvy,slaDefenitionsList);
        } else {   
            // need to add the new sla and keep the list sorted
            slaDefenitionsList.add(currSla);
            Collections.sort(slaDefenitionsList);
        }
    }

    /**
     * Time per request is totalTime * 1000 / request, truncated to int. For example, totalTime 3
     * and request 2 give 1500; with red 2000 and yellow 1000 that is yellow, so the result is (0,
     * 2, 0, 2.0, 1.0).
     */
    public SlaResponse getSla(String savvy, String definition, float totalTime, float request) {
        // Checked before dividing, so zero requests never reaches the division.
        if (request == 0) {
            return zeroSlaResponse;            
        }
        int timePerRequest = (int)((totalTime*1000)/request);
        // Uses the same lock as getInstance and reloadInstance, so the map is never read while it
        // is being cleared or refilled.
        synchronized (SlaManager.class) {
        if (slaMap.size() == 0) {
            return zeroSlaResponse;
        }
        ArrayList slaDefenitionsList = (ArrayList)slaMap.get(savvy);
        if (slaDefenitionsList == null) {
            return zeroSlaResponse;
        }
        Sla currSla;        
        for (int i=0; i<slaDefenitionsList.size(); i++) {
            currSla = (Sla)slaDefenitionsList.get(i);
            if (currSla.compareDefinitionList(definition)) {
                // Both bounds are inclusive: a time equal to red counts as red, and a time equal
                // to yellow counts as yellow.
                if (timePerRequest >= currSla.getRed()) { 
                    return new SlaResponse(request, 0, 0, currSla.getRed()/1000f, currSla.getYellow()/1000f);
                } else if (timePerRequest >= currSla.getYellow()) {
                    return new SlaResponse(0, request, 0, currSla.getRed()/1000f, currSla.getYellow()/1000f);
                } else {
                    return new SlaResponse(0, 0, request, currSla.getRed()/1000f, currSla.getYellow()/1000f);
                }                
            }    
        } 
        return zeroSlaResponse;
        }
    }

}
