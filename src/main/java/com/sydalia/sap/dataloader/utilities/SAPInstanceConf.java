package com.sydalia.sap.dataloader.utilities;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.configuration.RefreshableConf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.sap.dataloader.DataLoaderConstants;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;

/**
 * This class take care of building a 'SapInstanceRecord' that
 * Will contain the Instance in the current SAP Collection.
 *
 * Properties :
 * ============
 * - the object contain multiple records
 * - the object can eliminate or add instances according to the XML configurations
 * - the object can refresh it self when the configurations change.
 * - the object make a call for certain recode for a certain instance-id. note - the Object can be null.
 * - each record contain the following parameters :
 * -- instance-id
 * -- instance-name
 * -- tech-code
 * -- server
 * -- treshold
 * -- install flag per product code (true/false)
 * -
 * Notes:
 * =====
 * - It is extracting relevant 'records' from this xml message and create Records for it
 * - When getRecord does not find an instance, we check if the internal configuration was changed.
 * - if so reInit is called to refresh the internal data structure
 * 
 */

public class SAPInstanceConf implements InstanceConf {
	protected RefreshableConf smartPdqRefreshableConf; // xml configurations for smart
	protected RefreshableConf puPdqRefreshableConf; //  xml configurations for performance agent
	protected RefreshableConf fltRefreshableConf; // xml configurations for filter

	/**
	 * Template cloned for every filter row; records are keyed by instance id as Long in
	 * instanceRecordMap.
	 */
	protected Record instanceRec; // empty record template

	protected String fieldInstanceID; // The instance id
	protected String fieldInstanceName; // The instance name
	protected String fieldTechCode; // The technology code
	protected String fieldServerName; // The server name
	protected String fieldTrashold; // The Transaction running time treshold
	protected String fieldProductCodeInst; // is install flag (product code) field

	/**
	 * Set after a failed reload and cleared after a successful one or in init.
	 */
	protected boolean forceChange;

    protected HashMap instanceRecordMap = null;


    public SAPInstanceConf (){
                  
    }



    /**
     * Init for the first time.
     * Make Conf for all filter - Aka ...  some sort of a Refreshable Conf that will eventually
     * change. on each getter we ask the Conf if changed (internally not expensive) if it did -
     * we will initiate our Conf again.
	 * 
     * @param conf
     */
    public void init(Conf  conf ) {
	    Logger.trace(Logger.FINEST,"SAPInstanceConf->start init");

	    instanceRecordMap = new HashMap();

	    Conf smartPdqConf = conf.getConf("pdqSmart");
	    smartPdqRefreshableConf = smartPdqConf.getRefreshableConf();

	    Conf puPdqConf = conf.getConf("pdqAlerts");
	    puPdqRefreshableConf = puPdqConf.getRefreshableConf();


	    Conf fltConf = conf.getConf("flt");
	    fltRefreshableConf = fltConf.getRefreshableConf();

	    // Get the conf also for Record
	    this.instanceRec = (Record) InstanceFactory.newInstance(conf.getConf("record")); ;

	    this.fieldInstanceID = conf.getString("instance-id");
	    this.fieldInstanceName = conf.getString("instance-name");
	    this.fieldTechCode = conf.getString("tech-code");
	    this.fieldServerName = conf.getString("server");
	    this.fieldTrashold = conf.getString("treshold");
        this.fieldProductCodeInst = conf.getString("product-code-install");

		// Order matters: the filter rows must create the records before either PDQ rowset can set
		// install flags on them.
		buildInstanceConfFlt(fltConf);
	    buildInstanceConfPdq(smartPdqConf);
	    buildInstanceConfPdq(puPdqConf);


	    forceChange = false;

        Logger.trace(Logger.FINEST,"SAPInstanceConf->finished init");

    }


 

	/**
     * reInit after the configurations were changed
     *
     */
     public void reInit(Conf fltConf, Conf smartPdqConf, Conf puPdqConf){

		 Logger.trace(Logger.FINEST,"SAPInstanceConf->start reInit");
		 
		 try {
			 
			if(fltConf != null){
				// A filter change discards every record, so the filter rows decide which instances
				// exist; each PDQ conf can only flag instances already in the map.
				instanceRecordMap.clear();
			    buildInstanceConfFlt(fltConf);
				if(smartPdqConf == null){
					smartPdqConf = smartPdqRefreshableConf.forceGetConf();
				}
				if(puPdqConf == null){
					puPdqConf = puPdqRefreshableConf.forceGetConf();
				}
			}
			if(smartPdqConf != null){
				buildInstanceConfPdq(smartPdqConf);
			}

			if(puPdqConf != null){
				buildInstanceConfPdq(puPdqConf);
			}
		}
		catch(Exception e){
			// on error rebuild the records from the filter only
			// fltConf is null when only a PDQ conf changed; the existing records are kept then.
			if(fltConf != null){
				instanceRecordMap.clear();
				buildInstanceConfFlt(fltConf);
			}
			
		}

		Logger.trace(Logger.FINEST,"SAPInstanceConf->finished reInit");
            
    }

    /**
     * Set the given install flag to false on all records
     *
     * @param Code install flag field
     */
    protected void resetInstallFlag(String Code)
    {
        // Go over All Records and set install flag to false
        Iterator itr = this.getAllRecords().iterator();

        while (itr.hasNext())
        {
            // Get current record
            Record instanceRec = (Record) itr.next();
            instanceRec.setStringValue(Code,DataLoaderConstants.FALSE_CHAR);
        }
    }



	/**
	 * Set the install flag of the Pdq product code to TRUE on the listed instances
	 * 
	 * @param pdqConf
	 * @throws ConfigurationException
	 */
	protected void  buildInstanceConfPdq(Conf pdqConf)
	  	throws ConfigurationException {
		boolean first = true; // is first entry in Pdq
		Record instanceRec; // Instance record
		long instanceID;  // Instance ID
		 
		String productCodeInst = null;  // The install Code, taken from the first row

		// Go Over the Instances and update install flag
		Iterator pdqIterator = pdqConf.getConf("rowset").getConfs("row");

		while (pdqIterator.hasNext()) {

			pdqConf = (Conf)pdqIterator.next();
			
			// An empty rowset never enters the loop, so the flags of its product code are left
			// unchanged.
			if (first) // Get first row Get FLAG for install 
			{
				productCodeInst = pdqConf.getString(fieldProductCodeInst);
                // Only the first row's product code is read, so every row of one rowset must share
                // the same install code. Its flag is cleared on all records before the listed
                // instances are set back to true.
                resetInstallFlag(productCodeInst); // Reset install flag of the Rowset 
				first = false;
			}

			// From Rows get Nodes and find Instance
			instanceID = pdqConf.getLong(fieldInstanceID); 
			// The long is autoboxed to a Long key, matching the Long keys put by
			// buildInstanceConfFlt; a row with an unknown id is logged and skipped.
			instanceRec  = (Record)instanceRecordMap.get(instanceID); 

			if (instanceRec == null)
			{
				Logger.trace(Logger.WARNING,"SAPInstanceConf: Cannot find record in instanceRecordMap, instance key: " + instanceID + ", This instance is not defined for Precise for SAP in HSQL");  
				continue;
			} 

			// Set Record Install Flag TRUE
			instanceRec.setStringValue(productCodeInst,DataLoaderConstants.TRUE_CHAR);
		}
	}


	protected void buildInstanceConfFlt(Conf fltConf){
		Record newRec; 


		// Go Over rows from filter and copy basic record + the right filed values
		Iterator filterIterator = fltConf.getConf("rowset").getConfs("row");

		Logger.trace(Logger.FINEST,"SAPInstanceConf:flt conf= "  + logConf(fltConf));

		while (filterIterator.hasNext()) {

			Conf filterConf = (Conf)filterIterator.next();
			
			// Construct the Instance Record
			// Copy the empty record to new Rec
			newRec = (Record) this.instanceRec.clone();

			// Set all relevant field (instance on)
			newRec.setStringValue(fieldInstanceID,filterConf.getString(fieldInstanceID));
			newRec.setStringValue(fieldInstanceName,filterConf.getString(fieldInstanceName));
			newRec.setStringValue(fieldTechCode,filterConf.getString(fieldTechCode));
			newRec.setStringValue(fieldServerName,filterConf.getString(fieldServerName));
			// A row without a threshold gets 0.
			newRec.setDoubleValue(fieldTrashold,filterConf.getDouble(fieldTrashold,0));

			// The key is parsed from the raw string, so a non-numeric instance id throws
			// NumberFormatException. A duplicate id replaces the earlier record.
			instanceRecordMap.put(new Long(filterConf.getString(fieldInstanceID)) ,newRec);

			Logger.trace(Logger.FINEST,"SAPInstanceConf: new record="  + newRec.toString());  
		}
	}



	/**
	 * Rebuilds the conf tree as a single XML-like string for tracing only. A leaf writes its value
	 * between its header tags, and other nodes recurse into their children.
	 */
	protected String logConf(Conf conf){

		Iterator itr = conf.getConfs();
		String ret = "<" +conf.getHeader() + ">";
		if (itr.hasNext() == false){
			ret += conf.getValue() + "</" +conf.getHeader() + ">";
			return ret;
		}

		while (itr.hasNext()) {
			Conf son= (Conf)itr.next();
			ret += logConf(son);
		}
		return ret + "</" +conf.getHeader() + ">";
	}



	/**
     * Return all records of filtered instance
     * @return collection with records of filtered instance
     */
	public Collection getAllRecords(){

		// This is a live view of the map, so a later clear or rebuild changes what callers see.
		return  instanceRecordMap.values(); 
	}



    /** Return record based on instance id.
     *
     * @param instance instance id
     * @return recod base on instance id
     */
     public ReadOnlyRecord getRecord(java.lang.Long instance) {

		Record instRec = (Record)instanceRecordMap.get(instance); 

		// On a miss, the confs are reloaded with the forced check and the lookup is tried once
		// more. Every miss pays for this check, and null is returned if the instance is still
		// absent.
		if (instRec == null && isForcedChangedConf() == true)
		{
           instRec = (Record)instanceRecordMap.get(instance); 
		   if (instRec == null)
		   {
			  Logger.trace(Logger.SEVERE,"SAPInstanceConf: Instance " + instance.toString()+ " does not exit in InstanceConf, if this instance was deleted ignore this message");       
		}
		}

		return instRec;
	}


	/**
	 * From InstanceConf interface - reload the records if any configuration changed
	 *
	 * @return true if change occur.
	 */
    public boolean isChangedConf() {

		try {

			Conf smartPdqConf;

			// After a failed reload, the smart conf is fetched unconditionally so the next call
			// rebuilds even if no change is reported.
			if (this.forceChange)
			{
				smartPdqConf = smartPdqRefreshableConf.forceGetConf();
			}
			else
			{                                             
				smartPdqConf = smartPdqRefreshableConf.getChangedConf();
			}


			Conf puPdqRConf = puPdqRefreshableConf.getChangedConf();

			Conf fltConf = this.fltRefreshableConf.getChangedConf();
												   
			// Returns false only when none of the three confs changed; any single change triggers
			// reInit with the others passed as null.
			if (fltConf == null && smartPdqConf == null && puPdqRConf == null) {
				return false;
			}
			else{
				//Reload all Objects
				this.reInit(fltConf,smartPdqConf, puPdqRConf);
				this.forceChange = false;
				return true;
			}
			}
			catch(Exception ex)  {

				// The failure leaves forceChange set, so the next check forces a full smart
				// reload.
				this.forceChange = true;
				
				Logger.severe("6510043",ex);
			}

			return false;


	}


    /**
	 * Reload the records using the forced configurations of smart and filter
	 *
	 * @return true if change occur.
     */
    public boolean isForcedChangedConf() {

		try {

			Conf smartPdqConf;
			if (this.forceChange)
			{
				smartPdqConf = smartPdqRefreshableConf.forceGetConf();
			}
			else
			{                                             
				smartPdqConf = smartPdqRefreshableConf.getForcedChangedConf();
			}

			Conf puPdqRConf = puPdqRefreshableConf.getChangedConf();

			// on Filter - use Forced
			Conf fltConf = this.fltRefreshableConf.getForcedChangedConf();

			if (fltConf == null && smartPdqConf == null && puPdqRConf == null) {
				return false;
			}
			else{

				//Reload all Objects
				this.reInit(fltConf,smartPdqConf, puPdqRConf);
				this.forceChange = false;
				return true;
			}
			}
			catch(Exception ex)  {

				// As in isChangedConf, a failure makes the next call force the smart conf.
				this.forceChange = true;
				
				Logger.severe("6510043",ex);
			}

			return false;

	}

	/**
	 * Prints the process parameters
	 *
	 * @param args Input parameters
	 */
	public static void main(String[] args) {

	  try {

		 // Exceptions are swallowed, so a failure prints nothing.
		 Document doc = InstanceParamsManager.getProcessParameters(2);
		 System.out.println(XMLUtil.XMLStructureToString(doc));

	  }
	  catch (Exception e) {}

	}



}
