/*
 * Builds a three-level tree of environments, their app tiers and each tier's instances from
 * several predefined database queries, and returns it as a JDOM document for the GUI. GetDocument
 * first runs the three fill methods in a fixed order, then walks the finished maps to build the
 * XML. The Environments map is the shared state: apptier rows are attached to environments already
 * in it, and instance rows to apptiers already in those environments, so each stage depends on the
 * previous one. A bad row is logged and skipped, while a failed query or a missing rowset aborts
 * the build with an InsightException.
 */
package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.pw.SliceSizeDataManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * this class build Environment -> apptires ->instances structure to GUI
 */
public class GetEnvList
{

    // HashMap <ENV_ID, Environment>
    HashMap <String, Environment> Environments;
    
    /**
     * The order matters: FillApptiers looks up environments by INAP_INEN_ID and FillInstances
     * looks up apptiers by ENV_ID and APPTIER_ID, so running either earlier would make every row
     * miss its parent and be skipped.
     */
    private void BuildEnvStructure() throws InsightException
    {

        FillEnvironments();
        FillApptiers();
        FillInstances();


    }
    
    /**
     * Returns a fresh object on each call rather than a shared one, so every caller gets its own
     * Environments map and concurrent builds do not share state.
     */
    public static GetEnvList GetInstance()
    {
        return new GetEnvList();
    }


    
    /**
     * fills the environments, apptiers and instances data structure
     * and returns it as an xml document
     * 
     */
    public Document GetDocument() throws InsightException
    {          
                       
        Document doc = new Document();

        // The structure is rebuilt from the database on every call; if any fill method throws, no
        // root element is set and the exception reaches the caller.
        BuildEnvStructure();

        doc.setRootElement(CreateRootElements());

        return doc;
        
    }
    /**
     * Produces root (name="GUI"), then response (id="0"), then environments, with one environment
     * element per entry of the Environments map.
     */
    private Element CreateRootElements()
    {
        Element rootElement;
        Element fatherElement;
        Element element;

        rootElement = new Element("root");
        rootElement.setAttribute("name", "GUI");
        fatherElement = rootElement;

        element = new Element("response");
        element.setAttribute("id", "0");
        element.setAttribute("desc", "get environments list");
        fatherElement.addContent(element);
        fatherElement = element;


        element = new Element("environments");

        // The environments come out in HashMap iteration order, not the order the query returned
        // them.
        for (Environment environment : Environments.values() )
        {
            element.addContent(getEnviromentElement(environment));
        }
        fatherElement.addContent(element);

        return rootElement;

    }
    
    
    /**
     * Reads every environment row and keeps only those whose INEN_DELETED text is "F". Each kept
     * environment also gets its CSS value from SliceSizeDataManager.
     */
    private void FillEnvironments() throws InsightException
    {
        try
        {
            // The map is replaced rather than cleared, so calling GetDocument again on the same
            // object starts from an empty structure.
            Environments = new HashMap<String, Environment>();
            Hashtable parameters =  new Hashtable();
            Document dbResponse = QueryUtil.execPredefinedQuery("getEnvironmentsInfo",
                                                                "ps_is_predefined_queries.xml", "IS",
                                                                parameters, null, true, false, true);
            //check the error code before getting the data
            int errorCode = QueryUtil.getQueryDbErrorCode(dbResponse);
            // This InsightException is thrown inside the outer try, so the catch at the end logs
            // it and rethrows it wrapped as a new InsightException with code "3010336".
            if (errorCode != 0)
            {
                throw new InsightException(StringUtils.replaceParam("3010404",
                    new String[] { QueryUtil.getQueryErrorMsg(dbResponse) }));
            }

            Element rowElement;
            //get the rows from "rowset" tag
            List rowsList = dbResponse.getRootElement().getChild("rowset").getChildren("row");
            for (int i=0; i < rowsList.size(); i++ )
            {
                try {
                    rowElement = (Element) rowsList.get(i);
               
                    // If INEN_DELETED is absent, getChildText gives null and equals throws; the
                    // per-row catch logs it and the row is skipped.
                    if (rowElement.getChildText("INEN_DELETED").equals("F"))
                    {
                        Environment environment = new Environment();
                        environment.ENV_ID = rowElement.getChildText("INEN_ID");
                        environment.ENV_NAME = rowElement.getChildText("INEN_NAME");
                        environment.CORRELATION_TYPE = rowElement.getChildText("INEN_INCT_CODE");
                        environment.TAC_APPLICATION = rowElement.getChildText("INEN_INTA_CODE");


                        // ENV_ID must parse as an int; a non-numeric id throws
                        // NumberFormatException and the whole environment is skipped before it is
                        // put in the map.
                        int css = SliceSizeDataManager.getInstance().getSliceSize(Integer.parseInt(environment.ENV_ID));
                        environment.CSS = Integer.toString(css);

                        // A second row with the same ENV_ID replaces the first environment,
                        // together with any apptiers already attached to it.
                        Environments.put(environment.ENV_ID, environment);
                    }
                }
                catch (Exception e)
                {
                    PsiLog.logError("3010347", e);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure outside the per-row handling, such as a missing rowset element, ends up
            // here and stops the build.
            PsiLog.logError("3010336", ex);
            throw new InsightException("3010336", ex);
        }
    }

    /**
     * sets the values in the Apptier Data Structure:
     * There will be a structure for a each apptier
     * @throws InsightException 
     *
     */

    private void FillApptiers() throws InsightException
    {   
        // Attaches each apptier whose INAP_DELETED text is "F" to its environment's app_tiers map,
        // keyed by INAP_ID.
        try
        {

            Hashtable parameters =  new Hashtable();
            Document dbResponse = QueryUtil.execPredefinedQuery("getApptiersInfo",
                                                                "ps_is_predefined_queries.xml", "IS",
                                                                parameters, null, true, false, true);
            //check the error code before getting the data
            int errorCode = QueryUtil.getQueryDbErrorCode(dbResponse);
            if (errorCode != 0)
            {
                throw new InsightException(StringUtils.replaceParam("3010404",
                    new String[] { QueryUtil.getQueryErrorMsg(dbResponse) }));
            }
                        
            Element rowElement;

            //get the rows from "rowset" tag
            List rowsList = dbResponse.getRootElement().getChild("rowset").getChildren("row");
            for (int i=0; i < rowsList.size(); i++ )
            {
                try {
                    rowElement = (Element) rowsList.get(i);               

                    if (rowElement.getChildText("INAP_DELETED").equals("F")){
                        String envId = rowElement.getChildText("INAP_INEN_ID");
                        Apptier apptier = new Apptier();
                        apptier.APPTIER_ID = rowElement.getChildText("INAP_ID");
                        apptier.APPTIER_NAME = rowElement.getChildText("INAP_NAME");
                        apptier.APPTIER_NAME = rowElement.getChildText("INAP_NAME");
                        String appTech = rowElement.getChildText("INAP_INTE_CODE");
                         //report JR technology as JE
                        apptier.APPTIER_TECHNOLOGY = appTech.equals("JR")? "JE" : appTech;
                        // Both order columns must be integers; for example, an INAP_ORDER of "3"
                        // gives APPTIER_ORDER 3, while an empty value makes parseInt throw and the
                        // apptier is dropped.
                        apptier.APPTIER_ORDER = Integer.parseInt(rowElement.getChildText("INAP_ORDER"));
                        apptier.TAC_ORDER = Integer.parseInt(rowElement.getChildText("INAP_TAC_ORDER"));
                        apptier.APPTIER_FRONTEND = rowElement.getChildText("INAP_FRONTEND_IND");
                        apptier.APPLICATION = rowElement.getChildText("INAP_INAN_CODE");
                        // If the environment was not loaded, for example because it is deleted,
                        // Environments.get returns null, the call throws NullPointerException, and
                        // the row is logged and skipped.
                        Environments.get(envId).app_tiers.put(apptier.APPTIER_ID, apptier);
                    }

                }
                catch (Exception e)
                {
                    //a bad row is logged and the rest are still added
                    PsiLog.logError("3010347", e);
                }            
            }
        }
        catch (Exception ex)
        {
            // Logged with "3010347" but rethrown with "3010336", the same code FillEnvironments
            // uses.
            PsiLog.logError("3010347", ex);
            throw new InsightException("3010336", ex); 
        }

    }

    /**
     * sets the values in the Instances Data Structure:
     * There will be a structure for a each Instances
     * @throws InsightException 
     *
     */

    private void FillInstances() throws InsightException
    {
        // Runs two queries: the first collects SAP details keyed by instance id, the second reads
        // the instance rows and merges the SAP details into instances whose technology code is
        // "SP".
        try
        {
            //retrieve SAP instance data
            Document dbResp = QueryUtil.execPredefinedQuery("IS-get-SAP-instance-data",
                "ps_is_predefined_queries.xml", "IS", null, true,
                null);
            int errorCode = QueryUtil.getQueryDbErrorCode(dbResp);
            if (errorCode != 0)
            {
                throw new InsightException(StringUtils.replaceParam("3010404",
                    new String[] { QueryUtil.getQueryErrorMsg(dbResp) }));
            }

            // Unlike the other queries, this one goes through a different execPredefinedQuery
            // overload that takes no parameters table.
            List rows = dbResp.getRootElement().getChild("rowset").getChildren("row");
            HashMap<String, SAPInstance> sapInstancesMap = new HashMap<String, SAPInstance>();
            SAPInstance spInstance;
            for (int rowsCount=0; rowsCount < rows.size(); rowsCount++ )
            {
                // The cast is outside the inner try, so a non-element row would escape to the
                // outer catch and abort the whole method.
                Element rowEl = (Element)rows.get(rowsCount);
                try {

                    spInstance = new SAPInstance();
                    spInstance.INSTANCE_ID = rowEl.getChildText("SAP_INSTANCE_ID");
                    spInstance.SAP_SYSTEM_ID = rowEl.getChildText("SAP_SYSTEM_ID");
                    spInstance.SAP_SERVER_NAME = rowEl.getChildText("SAP_SERVER_NAME");
                    spInstance.SAP_SID = rowEl.getChildText("SAP_SID");
                    // If two SAP rows share SAP_SINSTANCE_ID, the later one replaces the earlier
                    // in the map.
                    sapInstancesMap.put(spInstance.INSTANCE_ID, spInstance);
                }
                catch (Exception e)
                {
                    //a bad row is logged and the rest are still added
                    PsiLog.logError("3010347", e);
                }            
            }
           
            Hashtable parameters =  new Hashtable();
            // The SAP map is filled before this query because the instance loop below reads from
            // it.
            Document dbResponse = QueryUtil.execPredefinedQuery("getInstancesInfo",
                                                                "ps_is_predefined_queries.xml", "IS",
                                                                parameters, null, true, false, true);
            //check the error code before getting the data
            errorCode = QueryUtil.getQueryDbErrorCode(dbResponse);
            if (errorCode != 0)
            {
                throw new InsightException(StringUtils.replaceParam("3010404",
                    new String[] { QueryUtil.getQueryErrorMsg(dbResponse) }));
            }

            Element rowElement;

            //get the rows from "rowset" tag
            List rowsList = dbResponse.getRootElement().getChild("rowset").getChildren("row");
            for (int i=0; i < rowsList.size(); i++ )
            {
                rowElement = (Element) rowsList.get(i);
                try {

                   
                    String apptierId = rowElement.getChildText("APPTIER_ID");
                    String envId = rowElement.getChildText("ENV_ID");
                    // A row whose environment or apptier was not loaded yields null here, and the
                    // next dereference throws; the row is then logged and skipped.
                    Apptier apptier = Environments.get(envId).app_tiers.get(apptierId);
                    Instance instance = new Instance();
                    instance.INSTANCE_ID = rowElement.getChildText("INSTANCE_NUM");

                    //check for duplicated instances
                    if (apptier.instances.keySet().contains(instance.INSTANCE_ID))
                    {
                        //the instance is already known... so only add the collector info
                        instance = apptier.instances.get(instance.INSTANCE_ID);
                        // For a repeated INSTANCE_NUM only a collector is added; the name, server,
                        // WW flags and SAP details kept are those from the first row.
                        CollectorInfo collector = new CollectorInfo();
                        collector.COLLECTOR_SERVER_NAME = rowElement.getChildText("COL_SERVER_NAME");
                        collector.COLLECTOR_HOME_FOLDER = rowElement.getChildText("COL_HOME_FOLDER");
                        collector.COLLECTOR_SERVER_ID = rowElement.getChildText("COL_SERVER_ID");
                        instance.collectors.add(collector);
                    }
                    else 
                    {
                        //a new instance
                        instance.INSTANCE_NAME = rowElement.getChildText("INSTANCE_NAME");
                        instance.INSTANCE_SERVER_ID = rowElement.getChildText("SERVER_ID");
                        instance.INSTANCE_SERVER_NAME = rowElement.getChildText("SERVER_NAME");
                        instance.PRECISE_HOME_FOLDER = rowElement.getChildText("PRECISE_HOME_FOLDER");
                        instance.WW_DYN = rowElement.getChildText("WWDYN");
                        instance.WW_WEB = rowElement.getChildText("WWWEB");
                        instance.TECHNOLOGY_CODE = rowElement.getChildText("TECH_CODE");

                        // An instance seen once therefore has exactly one collector; each further
                        // row with the same INSTANCE_NUM in that apptier adds one more.
                        CollectorInfo collector = new CollectorInfo();
                        collector.COLLECTOR_SERVER_NAME = rowElement.getChildText("COL_SERVER_NAME");
                        collector.COLLECTOR_HOME_FOLDER = rowElement.getChildText("COL_HOME_FOLDER");
                        collector.COLLECTOR_SERVER_ID = rowElement.getChildText("COL_SERVER_ID");
                        instance.collectors.add(collector);
                        //SAP instance data
                        if (instance.TECHNOLOGY_CODE.equals("SP"))
                        {
                            // SAP rows are matched on SAP_INSTANCE_ID equal to this row's
                            // INSTANCE_NUM.
                            SAPInstance spInc = sapInstancesMap.get(instance.INSTANCE_ID);
                            //the SAP instance data may be missing
                            if (spInc != null)
                            {                            
                                instance.SAP_SERVER_NAME = spInc.SAP_SERVER_NAME;
                                instance.SAP_SYSTEM_ID = spInc.SAP_SYSTEM_ID;
                                instance.SAP_SID = spInc.SAP_SID;
                            }
                        }
                        //mark the apptier if wwweb or wwdyn are on
                        if( instance.WW_WEB.equals("T") )
                            apptier.WWWEB = new String("1");
                        // The apptier flags are only ever raised to "1", never lowered, so one
                        // instance with "T" is enough to mark the whole apptier.
                        if( instance.WW_DYN.equals("T") )
                            apptier.WWDYN = new String("1");

                        // The instance is stored only after every field and flag read above
                        // succeeds; for example, a null WWWEB throws before this line, so that
                        // instance is left out entirely.
                        apptier.instances.put(instance.INSTANCE_ID, instance); 
                    }


                }
                catch (Exception e)
                {
                    // Only the failing row is dropped; the loop continues with the next instance
                    // row.
                    PsiLog.logError("3010347", e);
                }            
            }
        }
        catch (Exception ex)
        {
            // Covers failures of either query or a missing rowset; the SAP map built so far is
            // discarded.
            PsiLog.logError("3010347", ex);
            throw new InsightException("3010336", ex); 
        }

    }



    // build the xml for Enviroment
    Element getEnviromentElement(Environment environment)
    {

        Element environmentElement;
        Element fatherElement;
        Element element;

        // Child elements are written in a fixed order, with app-tiers last, holding one app-tier
        // element per entry of app_tiers.
        environmentElement = new Element("environment");
        fatherElement = environmentElement;

        element = new Element("ENV_NAME");
        element.setText(environment.ENV_NAME );
        fatherElement.addContent(element);

        element = new Element("ENV_ID");
        element.setText(environment.ENV_ID );
        fatherElement.addContent(element);

        element = new Element("CORRELATION_TYPE");
        element.setText(environment.CORRELATION_TYPE);
        fatherElement.addContent(element);

        element = new Element("TAC_APPLICATION");
        element.setText(environment.TAC_APPLICATION );
        fatherElement.addContent(element);

        element = new Element("CSS");
        element.setText(environment.CSS );
        fatherElement.addContent(element);

        // CONNECTED_ENV_ID
        element = new Element("CONNECTED_ENV_ID");
        // CONNECTED_ENV_ID is never assigned in this class, so it carries its initial null here.
        element.setText(environment.CONNECTED_ENV_ID );
        fatherElement.addContent(element);

        //add the apptires
        element = new Element("app-tiers");
        // As with environments, apptiers follow HashMap order; APPTIER_ORDER and TAC_ORDER are
        // emitted as values, not used to sort.
        for (Apptier apptier : environment.app_tiers.values() )
        {
            element.addContent(getApptierElement(apptier));
        }
        fatherElement.addContent(element);

        return environmentElement;

    }


    // build the xml for Apptier
    Element getApptierElement(Apptier apptier)
    {
        Element apptierElement;
        Element fatherElement;
        Element element;

        apptierElement = new Element("app-tier");
        fatherElement = apptierElement;
        // The three WW attributes are "0" unless FillInstances raised WWDYN or WWWEB to "1"; WWINS
        // is not assigned in this class, so it stays "0".
        fatherElement.setAttribute("WWDYN", apptier.WWDYN );
        fatherElement.setAttribute("WWINS", apptier.WWINS );
        fatherElement.setAttribute("WWWEB", apptier.WWWEB );

        element = new Element("APPTIER_ID");
        element.setText(apptier.APPTIER_ID );
        fatherElement.addContent(element);


        element = new Element("APPTIER_NAME");
        element.setText(apptier.APPTIER_NAME);
        fatherElement.addContent(element);

        element = new Element("APPLICATION");
        element.setText(apptier.APPLICATION );
        fatherElement.addContent(element);

        element = new Element("APPTIER_FRONTEND");
        element.setText(apptier.APPTIER_FRONTEND );
        fatherElement.addContent(element);


        element = new Element("APPTIER_ORDER");
        // The int fields are turned into decimal text, for example 3 becomes "3".
        element.setText(String.valueOf(apptier.APPTIER_ORDER) );
        fatherElement.addContent(element);


        element = new Element("TAC_ORDER");
        element.setText(String.valueOf(apptier.TAC_ORDER) );
        fatherElement.addContent(element);


        element = new Element("APPTIER_TECHNOLOGY");
        element.setText(String.valueOf(apptier.APPTIER_TECHNOLOGY) );
        fatherElement.addContent(element);

        element = new Element("instances");
        // Instances are emitted from the apptier's map, keyed by INSTANCE_NUM, so each instance
        // number appears once per apptier.
        for (Instance inst : apptier.instances.values() )
        {
            element.addContent(getInstanceElement(inst));
        }
        fatherElement.addContent(element);

        return apptierElement;

    }

    // build the xml for Instance
       Element getInstanceElement(Instance instance)
       {
           Element InstanceElement;
           Element fatherElement;
           Element element;

           // INSTANCE_SERVER_HOME_FOLDER carries the PRECISE_HOME_FOLDER value read from the
           // query.
           InstanceElement = new Element("instance");
           fatherElement = InstanceElement;

           element = new Element("INSTANCE_ID");
           element.setText(instance.INSTANCE_ID );
           fatherElement.addContent(element);


           element = new Element("INSTANCE_NAME");
           element.setText(instance.INSTANCE_NAME);
           fatherElement.addContent(element);

           element = new Element("INSTANCE_SERVER_NAME");
           element.setText(instance.INSTANCE_SERVER_NAME );
           fatherElement.addContent(element);

           element = new Element("INSTANCE_SERVER_ID");
           element.setText(instance.INSTANCE_SERVER_ID );
           fatherElement.addContent(element);


           element = new Element("INSTANCE_SERVER_HOME_FOLDER");
           element.setText(instance.PRECISE_HOME_FOLDER );
           fatherElement.addContent(element);

           element = new Element("TECHNOLOGY_CODE");
           element.setText(instance.TECHNOLOGY_CODE );
           fatherElement.addContent(element);

           // add all instance collectors
           element = new Element("collectors");
           // Every collector attached while merging duplicate instance rows gets its own collector
           // element.
           for (CollectorInfo col : instance.collectors )
           {
               element.addContent(getCollectorElement(col));
           }
           fatherElement.addContent(element);

           //SAP instance data
           Element spElement = new Element("SAP_SERVER_NAME");
           // The three SAP elements are added for every instance, not only "SP" ones; for non-SAP
           // instances or unmatched SAP ids the fields are still null.
           spElement.setText(instance.SAP_SERVER_NAME );
           fatherElement.addContent(spElement);

           spElement = new Element("SAP_SYSTEM_ID");
           spElement.setText(instance.SAP_SYSTEM_ID );
           fatherElement.addContent(spElement);
           
           spElement = new Element("SAP_SID");
           spElement.setText(instance.SAP_SID );
           fatherElement.addContent(spElement);
           return InstanceElement;
       }

    // build the xml for Collector
       Element getCollectorElement(CollectorInfo collector)
       {
           Element collectorElement;
           Element fatherElement;
           Element element;

           // Writes the server id, name and home folder that came from the COL_ columns of an
           // instance row.
           collectorElement = new Element("collector");
           fatherElement = collectorElement;

           element = new Element("COLLECTOR_SERVER_ID");
           element.setText(collector.COLLECTOR_SERVER_ID );
           fatherElement.addContent(element);


           element = new Element("COLLECTOR_SERVER_NAME");
           element.setText(collector.COLLECTOR_SERVER_NAME);
           fatherElement.addContent(element);

           element = new Element("COLLECTOR_HOME_FOLDER");
           element.setText(collector.COLLECTOR_HOME_FOLDER );
           fatherElement.addContent(element);


           return collectorElement;
       }


    /**
     * Has an empty body, so running the class directly does nothing.
     */
    public static void main(String[] args)
    {
    }

    /**
     * Holds one environment row plus the apptiers attached to it by FillApptiers.
     */
    class Environment
    {

        String ENV_ID = null;
        String ENV_NAME = null;
        String TAC_APPLICATION = null;
        String CORRELATION_TYPE = null;
        String ACTIVE_NETWORK_AGENTS = null;
        String OS_INDICATOR = null;
        String CONNECTED_ENV_ID = null;
        /**
         * Holds the slice size as text, for example "60" when SliceSizeDataManager returns 60.
         */
        String CSS;
        //apptires of the env. HashMap <String APPTIER_ID, Apptier>
        HashMap <String, Apptier> app_tiers = new HashMap <String, Apptier> ();

        public String toString()
        {
            // Includes the apptiers map's toString, which in turn prints each Apptier and its
            // instances.
            return "Environment: " + ENV_ID + " " + ENV_NAME + " \n\tapptiers: " + app_tiers.toString();
        }
    }
    /**
     * Holds one apptier row plus its instances; the WW flags are derived from those instances.
     */
    class Apptier
    {
        /**
         * The flags start as "0" so an apptier with no flagged instance still emits "0"
         * attributes.
         */
        String WWWEB =  new String("0");
        String WWINS =  new String("0");
        String WWDYN =  new String("0");
        String APPTIER_ID; //INAP_ID
        String APPTIER_NAME; //INAP_NAME
        String APPTIER_TECHNOLOGY; //INAP_INTE_CODE
        int APPTIER_ORDER; // INAP_ORDER
        String APPTIER_FRONTEND; // INAP_FRONTEND_IND
        int TAC_ORDER; // INAP_TAC_ORDER
        String APPLICATION; // INAP_INAN_CODE
        int SPR_ORDER;
        String SPR_SUPPORT;
        /**
         * Keyed by INSTANCE_ID, which is how FillInstances detects a repeated instance row.
         */
        Map <String,Instance> instances = new HashMap <String,Instance> ();
        public String toString()
        {
            return "Apptier: " + APPTIER_ID + " " + APPTIER_NAME + " " + APPTIER_TECHNOLOGY + "\n\tInstances:" +  instances.toString();
        }
    }
    /**
     * Holds one instance's fields from the first row seen for its number, optional SAP details and
     * all its collectors.
     */
    class Instance
    {
        String INSTANCE_ID; // INSTANCE_NUM
        String INSTANCE_NAME; // INSTANCE_NAME
        String INSTANCE_SERVER_ID; // SERVER_ID
        String INSTANCE_SERVER_NAME; // SERVER_NAME
        String PRECISE_HOME_FOLDER; // PRECISE_HOME_FOLDER
        String TECHNOLOGY_CODE; // TECH_CODE
        String WW_DYN;
        String WW_WEB;
        //SAP instance data
        String SAP_SYSTEM_ID;
        String SAP_SERVER_NAME;
        String SAP_SID;
        /**
         * A HashSet relies on equals and hashCode, not compareTo; CollectorInfo overrides neither,
         * so each added collector stays a separate entry even when its fields match another's.
         */
        Set <CollectorInfo> collectors = new HashSet <CollectorInfo>();;

        public String toString()
        {
            return "Instance: " + INSTANCE_ID + " " + INSTANCE_NAME ;
        }
    }

    /**
     * One collector server for an instance, built from the COL_SERVER_ID, COL_SERVER_NAME and
     * COL_HOME_FOLDER columns.
     */
    class CollectorInfo implements Comparable<CollectorInfo>
    {
        String COLLECTOR_SERVER_ID; // COL_SERVER_ID
        String COLLECTOR_SERVER_NAME; // COL_SERVER_NAME
        String COLLECTOR_HOME_FOLDER; // COL_HOME_FOLDER



        public String toString()
        {
            return "CollectorInfo: " + COLLECTOR_SERVER_ID + " " + COLLECTOR_SERVER_NAME + " " + COLLECTOR_HOME_FOLDER;
        }

        /**
         * Returns 0 only when the server id, server name and home folder all match by equals; any
         * difference gives -1, so it reports equality but never an order.
         */
        public int compareTo(CollectorInfo o) {
          if(o.COLLECTOR_SERVER_ID.equals(this.COLLECTOR_SERVER_ID) &&
              o.COLLECTOR_SERVER_NAME.equals(this.COLLECTOR_SERVER_NAME ) &&
              o.COLLECTOR_HOME_FOLDER.equals(this.COLLECTOR_HOME_FOLDER))
          {
              return 0;
          }
          else
              return -1;
        }
    }
}
