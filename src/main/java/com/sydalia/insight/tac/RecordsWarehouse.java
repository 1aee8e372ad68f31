package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

/**
 * This class holds all the records from the incomming files
 * in the current process.
 *
 */

public class RecordsWarehouse 
{
	/**
	 * Holds the records, one list per tier.
	 */
	private List[] recordsList;
	
	/**
	 * The current time slice
	 */
	private int currentTimeSlice;
	
	/**
	 * where to find the incomming load files
	 */
	private String inputFilesPath;
	
	/**
	 * The current environment id
	 */
	private int envId;
	
	private int numberOfTiers;

	private RecordParser recordParser; 

	
	
	/**
	 * CTOR
	 * 
	 * @param currentTimeSlice The current time slice to proccess.
	 * @param envId The environment
	 */
	public RecordsWarehouse(int currentTimeSlice,int envId) throws Exception
	{
		recordParser =  new RecordParser();
		this.envId = envId;	
		
		numberOfTiers = TacSingleton.getNumberOfTiers(envId);
		
		// One list per tier, indexed by the tier number that callers pass to addRecordToList.
		recordsList = new List[numberOfTiers];
		for(int i=0; i<numberOfTiers; i++)
		{
			recordsList[i] = new Vector();
		}		
		
		this.currentTimeSlice = currentTimeSlice;
		
		inputFilesPath =  Env.get("tac-input-files-path","products/insight/FocalPoint/data_files/tac/"); 

	}
	
	
	/**
	 * This method returns the warehouse list for records
	 * @return
	 */
	public List[] getRecordsList()
	{
		return recordsList;
	}
	
	
	/**
	 * This method adds record to recordList.
	 * 
	 * @param currCounterRecord
	 */
	public void addRecordToList(CounterRecord currCounterRecord, int tier)
	{
		// The tier must be in 0..numberOfTiers-1, otherwise an ArrayIndexOutOfBoundsException is
		// thrown.
		recordsList[tier].add(currCounterRecord);
	}
	
	
	/**
	 * This method adds all records to recordsList
	 * 
	 * @param recordsList
	 */
	public void addRecordsToList(List[] recordsList )
	{
		// Iterates the argument's length, so an argument with more tiers than this warehouse
		// throws an ArrayIndexOutOfBoundsException.
		for (int i = 0; i < recordsList.length; i++)
		{
			for(int j=0; j<recordsList[i].size(); j++)
			{
				this.recordsList[i].add(recordsList[i].get(j));
			}
		}
		
	}
	
	
	
	/**
	 * This method gets the tac file and parses its content.
	 * The method reads records line by line and parses each one
	 * by the tech of the file.
	 * Each valid record is added to the records list of its tier.
	 * In case of an invalid record, the error is reported.
	 * 
	 * @param fileName The filename
	 * @throws Exception
	 */
	public boolean loadFileToRecordsWarehouse(String fileName) throws Exception
	{
		BufferedReader in=null;
		String line = "";
		CounterRecord currCounterRecord[] = null;
		boolean validFile = true;
		
		try
		{
			// The file name is expected as TECH_INSTANCE_TIMESLICE.ext, for example
			// "ab_3_1200.tac" gives tech AB, instance 3 and time slice 1200. A name without "_" or
			// "." fails here and is reported as an InsightException.
			String tech = EnhancedString.upper(fileName.substring(0,fileName.indexOf("_")));  
			String techInst = fileName.substring(0,fileName.lastIndexOf("_"));  
			int instance = Integer.parseInt(fileName.substring(fileName.indexOf("_")+1, fileName.lastIndexOf("_")));
			// The time slice starts just after the last underscore, because techInst ends at that
			// underscore.
			int timeSlice = Integer.parseInt(fileName.substring(techInst.length()+1, fileName.indexOf(".")));
			
			// Records are stored under the tier index of this tech and instance, not under the
			// instance number itself.
			int instanceIndex =  TacSingleton.getTechIndex(envId,tech,instance);
			int tacOrder = TacSingleton.getTacOrder(envId,tech,instance);
			
			TacField[] additionalIds = TacDictionary.getInstance().getAdditionalIds(envId,tech,tacOrder);

			
			in = new BufferedReader(new InputStreamReader(new FileInputStream(inputFilesPath+fileName)));  
			
			while((line = in.readLine()) != null)  
			{ 
				
				// Comment lines and empty lines are skipped without being counted as errors.
				if (line.startsWith("#") || line.equals(""))
				{
					continue;
				}
				
				try
				{
					currCounterRecord = CounterRecordFactory.getCounterRecord(tech, instanceIndex, envId, line,instance,timeSlice,additionalIds,recordParser);
					for(int i=0; i<currCounterRecord.length; i++)
					{
						if (currCounterRecord[i].isValid(timeSlice))
						{
							recordsList[instanceIndex].add(currCounterRecord[i]); 
						}
						else
						{
							// Whether a bad record marks the whole file invalid depends on
							// errorInTACRecord, which returns false only when debug logging is on.
							validFile = errorInTACRecord(line, fileName);
						}
					}

				}
				catch(Exception e1)
				{
					// A parse failure on one line does not stop the file; the remaining lines are
					// still read.
					validFile = errorInTACRecord(line, fileName);
				}
									
			}//end of while
			in.close();
			
			return validFile;
		}
		catch(Exception e)
		{
			if(in != null)// make sure that 'in' got something
				GeneralUtil.safeClose(in);
			
			validFile = false;	
			// Any failure outside the per-line handling, such as a bad name or an unreadable file,
			// is rethrown, so the caller gets an exception instead of false.
			throw new InsightException(StringUtils.replaceParam("3010014",fileName), e); 
		}
		
	}
	/**
	 * This methid returns whetther there is any FrontEnd records in system.
	 * 
	 * @return
	 */
	public boolean isThereFrontEndRecords()
	{
		// Tier 0 holds the front-end records.
		if (recordsList[0].isEmpty())
			return false;
		else
			return true;
		
	}
	
	/**
	 * Returns false (file invalid) only when debug flag 131072 is enabled, after logging the line;
	 * otherwise it logs a generic info message and returns true.
	 */
	public boolean errorInTACRecord(String line, String fileName)
	{
		if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG))
		{
			PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG,"3010320",line,fileName);
			return false;
		}
		else
		{
			PsiLog.logInfo("3010321");
			return true;
		}
	}
}
