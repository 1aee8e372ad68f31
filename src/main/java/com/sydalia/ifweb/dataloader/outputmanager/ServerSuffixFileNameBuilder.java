package com.sydalia.ifweb.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.DefaultFileNameBuilder;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserInterface;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

/**
 * 
 * Used to generate fileName pattern using field values of different fields from the record received.
 * First the prefix specified in the conf is put in the fileName. Afterwards, values from different fields of the External
 * Table Record are taken and appended to the fileName and then the server name of the record's instance is appended to the fileName.
 * 
 */

public class ServerSuffixFileNameBuilder extends DefaultFileNameBuilder{

	protected InstanceConf instanceConf;
	protected String instanceIDFileld;
	
	/**
	 * The Constructor for the ServerSuffixFileNameBuilder class
	 */
	public ServerSuffixFileNameBuilder(){
		
	}
	
	/**
	 * The Constructor for the ServerSuffixFileNameBuilder class
	 * @param dataFileExt Extension of the data file.
	 * @param signatureFileExt Extension of the signature file.
	 */
	public ServerSuffixFileNameBuilder(String signatureFileExt ,String dataFileExt){
		super(signatureFileExt,dataFileExt);
	
	}
	
	
	
	public void init(Conf conf) {
		super.init(conf);
		// The instance conf is cast to InstanceConf, so the configured class must be of that
		// type.
		instanceConf = (InstanceConf) InstanceFactory.newInstance(conf.getConf("instance-conf"));
		instanceIDFileld = conf.getString("instance-id-field");
	}
	
	
	/**
	 * The name is the prefix, then each field value followed by "_", then the server name, then
	 * "." and the extension. Example: prefix "a_", fields {timestamp} gives "a_ts1700_srv.gz".
	 */
	public String getFileName(Record keyRecord ,String fileExt){
	
		String fileName = fileNamePrefix;
		
		for (int i = 0 ; i < fileNamefields.length ; i++){
			String curField = fileNamefields[i];
			if (curField.equalsIgnoreCase("timestamp")){
				// A field named "timestamp" in any case uses the current time, so two calls give
				// different names.
				fileName+= "ts" + System.currentTimeMillis() + "_";
			}
			else{
				OutputParserInterface opi = opm.getParser(curField);
				fileName+= opi.parse(keyRecord) + "_";
			}
		}
		
		// The instance id from the key record selects the instance conf record whose SERVER_NAME
		// ends the name; an unknown id leaves no record to read.
		Long instanceID = new Long(keyRecord.getLongValue(instanceIDFileld));
		String serverName = instanceConf.getRecord(instanceID).getStringValue("SERVER_NAME");
		fileName+=serverName;
		
		return fileName + "." + fileExt;
	}
	
	
	
}
