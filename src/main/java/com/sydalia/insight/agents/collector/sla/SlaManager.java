/*
 * Loads SLA definitions from a predefined database query when the object is built, grouping them
 * by each row's SOURCE value. getSla turns a total time and a request count into milliseconds per
 * request and puts the whole request count into the red, yellow or green bucket of the first
 * matching definition. processOneRecord sums a record's execution and app-time fields, asks the
 * SlaManager held by the configuration manager for that classification, and writes the three
 * counts back into the record. If the query fails, the code falls back to unpersist on the backup
 * path.
 */
package com.sydalia.insight.agents.collector.sla;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.agents.collector.record.RecordFieldData;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.shared.util.xml.XMLAnswerException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class SlaManager {

    /**
     * Keyed by the SOURCE text of each definition; a list is sorted by Sla's natural order
     * whenever an item is added to a list that already exists.
     */
    private HashMap<String, List<Sla>> slaMap = null;
    String sSerializedFileName = null;
    AppLogger logger = null;


    public SlaManager(AppLogger logger) throws Exception {
        sSerializedFileName = com.sydalia.insight.agents.collector.Constants.RegistryAndDBConfigurations.SLA_MANAGER_BACKUP_PATH;
        slaMap = new HashMap<String, List<Sla>>();
        this.logger = logger;
        // init runs last, because it needs slaMap and logger to be set already.
        init();
    }


    private void init()
    {
        // In remote mode nothing is loaded, so the map stays empty and getSla returns the zero
        // response for every source.
        if(BasicConfigurationManager.isRemoteMode()){
            return;
        }
        try {
            // Each item in the result is cast to a JDOM Element, one per SLA definition.
            List sla = (List) E2EDBUtils.executePredefinedQuery("IS-sla",
                    "ps_is_predefined_queries.xml", "pw", null, logger);
            loadSlaData(sla);
            persist();

        } catch (Exception e) {
            logger.severe(e);
            // Any failure in the query or in building an Sla lands here; definitions added before
            // the failure stay in the map.
            unpersist();
        }
    }

    private void persist()
    {
        if (sSerializedFileName == null) return;
        logger.config("serializing '" + this.getClass().getName() + "'");

        try {
            FileOutputStream fout = new FileOutputStream(sSerializedFileName);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.close();
        } catch (Exception ex) {
            logger.severe(ex);
        }
    }

    private void unpersist()
    {
        logger.config("deserializing '" + this.getClass().getName() + "'");

        try {
            FileInputStream fin = new FileInputStream(sSerializedFileName);
            ObjectInputStream ois = new ObjectInputStream(fin);
            ois.close();
        } catch (Exception ex) {
            logger.severe(ex);
        }
    }


    /**
     * A failing Sla constructor stops the loop and rethrows to init, so later rows are not loaded.
     */
    private void loadSlaData(List sla) throws InsightException, XMLAnswerException {
        Iterator it = sla.iterator();
        while (it.hasNext()) {
            Element slaElement = (Element) it.next();
            String savvy = slaElement.getChildText("SOURCE");
            addSlaToMap(savvy,  new Sla(slaElement));
        }
    }

     private void addSlaToMap(String savvy, Sla currSla) {

        List<Sla> slaDefenitionsList = slaMap.get(savvy);

        // The first definition for a source starts a new list and needs no sort; each later one is
        // added and the list is sorted again.
        if (slaDefenitionsList == null) {
            slaDefenitionsList = new ArrayList<Sla>();
            slaDefenitionsList.add(currSla);
            slaMap.put(savvy, slaDefenitionsList);
        }
        else {
            slaDefenitionsList.add(currSla);
            Collections.sort(slaDefenitionsList);
        }
    }
    /**
     * Returns the zero response when the source is unknown, the request count is 0, or no
     * definition matches.
     */
    public SlaResponse getSla(String savvy, String definition,float totalTime, float request){

        SlaResponse zeroSlaResponse = new SlaResponse(0,0,0,0,0);
        List<Sla> slaDefenitionsList = (ArrayList)slaMap.get(savvy);

        // no definitions for this savvy
        if (slaDefenitionsList == null)
            return zeroSlaResponse;

        // Returning here avoids dividing by zero in the next step.
        if (request == 0)
            return zeroSlaResponse;

        // Truncated to an int, for example totalTime 2.5 and request 4 give 625.
        int timePerRequest = (int)(1000 * totalTime/request);

        Sla currSla;
        Iterator<Sla> it = slaDefenitionsList.iterator();


        while(it.hasNext()){
            currSla = it.next();
            // Only the first match in sorted order is used, so the order set by Sla's compareTo
            // decides which definition applies.
            if (currSla.compareDefinitionList(definition) == true){
               // Red is tested first, so a value at or above both thresholds counts as red; with
               // red 500 and yellow 300, 625 puts all 4 requests in red.
               if (timePerRequest >= currSla.red) {
                       return new SlaResponse(request,0,0,currSla);
                   }
               else if (timePerRequest >= currSla.yellow) {
                       return new SlaResponse(0,request,0,currSla);
                   }
               else return new SlaResponse(0,0,request,currSla);

            }

        }

		return  zeroSlaResponse;

    }

    /**
     * The lookup goes through the configuration manager's SlaManager, not necessarily this
     * instance.
     */
    public void processOneRecord(InsightCollectorRecord record) throws InsightException{
        float totalTime = 0;
        String definition = null;
        float request = 0;

        RecordFieldData greenSlaField = null;


        definition = record.getSlaField().getFieldValueAsString();

        RecordFieldData[] fields = record.getExecutionFields();

        for (int i=0;i<fields.length;i++) {
            // Each execution field must hold a Double; the sum is the request count.
            request = request+(((Double)fields[i].getFieldValue()).floatValue());
        }

        fields = record.getAppTimeFields();

        for (int i=0;i<fields.length;i++) {
             // App-time fields are summed the same way to give totalTime.
             totalTime = totalTime+(((Double)fields[i].getFieldValue()).floatValue());
        }

         SlaResponse slaResponse;

        if (definition != null) {
            try {
                   slaResponse = ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getSlaManager().getSla(record.getActualSavvy(), definition, totalTime, request);
            } catch (Exception e) {
                logger.severe(e);
                // A failed lookup is logged and gives all-zero counts, so the record is still
                // filled in.
                slaResponse = new SlaResponse(0,0,0,0,0);

            }
        }
        else{
                slaResponse = new SlaResponse(0,0,0,0,0);
        }
        // RED, YELLOW and GREEN are set on every call, with zeros when no SLA applies.
        RecordFieldData redSlaField = record.getFieldDataByName("RED");
        redSlaField.setFieldValue(new Double(slaResponse.red), 3, false);
        RecordFieldData yellowSlaField = record.getFieldDataByName("YELLOW");
        yellowSlaField.setFieldValue(new Double(slaResponse.yellow), 3, false);
        greenSlaField = record.getFieldDataByName("GREEN");
        greenSlaField.setFieldValue(new Double(slaResponse.green), 3, false);

     }

     /**
      * One line per definition; sources come out in HashMap order, and the definitions of each
      * source in their list order.
      */
     public String getSlaListAsString(){
        StringBuilder strBld = new StringBuilder();
      
         if (slaMap != null) {
            Iterator<List<Sla>> itr1 = slaMap.values().iterator();
            while (itr1.hasNext()) {
                List<Sla> currSlaList = itr1.next();
                Iterator<Sla> itr2 = currSlaList.iterator();
                while (itr2.hasNext()) {
                    Sla currSla = itr2.next();
                    strBld.append("Defination:" + currSla.definition + " Yellow:" + currSla.yellow + " Red: " + currSla.red + " Type:" + currSla.type +"\n");
                }
            }
        }
        return strBld.toString();
    }

}
