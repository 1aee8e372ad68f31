package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TAC computation engine of one environment.
 * Loads the tac files of a time slice into a RecordsWarehouse, links each record to its
 * activator through the ConnectionMatrix, builds the CAAs (one per chain from a front-end
 * record down to the deepest record reached), splits each tier's time among its CAAs and
 * writes the front-end and back-end output files. Front-end records that end after the
 * current time slice are kept, with their CAAs and records, in TacSavedData and are
 * correlated again with the files of the next time slice.
 * 
 */

public class TacCe 
{
	/**
	 * The environment id
	 */
	private int envId;
	
	/**
	 * CAAs and records kept for the next time slice.
	 */
	private TacSavedData tacSavedData;
	
	/**
	 * The time slice of the last run, used for the name of the flushed file.
	 */
	private int lastTimeSlice = 0;
	
	
	/**
	 * CTOR
	 * 
	 * @param environmentNumber The environment
	 * @throws Exception
	 */
	public TacCe(int environmentNumber) throws Exception
	{
		this.envId = environmentNumber;
		tacSavedData = new TacSavedData(TacSingleton.getNumberOfTiers(envId));
	}
	
	
	/**
	 * This method drops all the CAAs and records kept for the next time slice.
	 */
	public void clearSavedData()
	{
		tacSavedData = new TacSavedData(TacSingleton.getNumberOfTiers(envId));
	}
	
	
	/**
	 * This method returns whether there are CAAs kept for the next time slice.
	 * 
	 * @return boolean
	 */
	public boolean isThereSavedData()
	{
		return tacSavedData.getCaasList().size() > 0;
	}
	
	
	/**
	 * This method correlates the saved records again, without new files, and writes all
	 * their front-end records to a front-end "flush" file of the last time slice.
	 * 
	 * @return the status of the front-end file, fileName is "" when nothing was written.
	 */
	public LoadingStatus flushSavedData() throws Exception
	{
		if (!isThereSavedData())
		{
			return new LoadingStatus("", false);
		}
		
		RecordsWarehouse recordsWarehouse = new RecordsWarehouse(lastTimeSlice, envId);
		recordsWarehouse.addRecordsToList(tacSavedData.getRecordsList());
		tacSavedData = new TacSavedData(recordsWarehouse.getRecordsList().length);
		
		buildCaas(recordsWarehouse.getRecordsList(), lastTimeSlice);
		List frontEndRecords = recordsWarehouse.getRecordsList()[0];
		int numberOfTiers = recordsWarehouse.getRecordsList().length;
		
		ArrayList frontEndLines = new ArrayList();
		for (int i = 0; i < frontEndRecords.size(); i++)
		{
			frontEndLines.add(getFrontEndLine((FrontEndCounterRecord)frontEndRecords.get(i), numberOfTiers));
		}
		
		String frontEndHeader = TacDictionary.getFieldsAliases(new ArrayList[] {TacDictionary.getInstance().getFrontEndFields(envId)});
		return writeOutputFile(TacFileUtils.createOutputFile(envId, lastTimeSlice, true, true, false), frontEndHeader, frontEndLines);
	}
	
	
	/**
	 * This method runs the algorithm on the back-end files of one time slice.
	 * The records saved from the previous run are correlated together with the new ones.
	 * 
	 * @param backEndFileNames the names of the tac files (in the tac input folder)
	 * @param timeSlice the time slice of the files
	 * @return the status of each file and of the front-end and back-end output files
	 * @throws Exception
	 */
	public TacAlgoStatus runAlgo(ArrayList backEndFileNames, int timeSlice) throws Exception
	{
		TacAlgoStatus tacAlgoStatus = new TacAlgoStatus(backEndFileNames.size());
		lastTimeSlice = timeSlice;
		
		RecordsWarehouse recordsWarehouse = new RecordsWarehouse(timeSlice, envId);
		recordsWarehouse.addRecordsToList(tacSavedData.getRecordsList());
		
		for (int i = 0; i < backEndFileNames.size(); i++)
		{
			String fileName = (String)backEndFileNames.get(i);
			try
			{
				tacAlgoStatus.filesStatus[i] = recordsWarehouse.loadFileToRecordsWarehouse(fileName);
			}
			catch (Exception e)
			{
				PsiLog.logError("3010328", fileName, e);
				tacAlgoStatus.filesStatus[i] = false;
			}
		}
		
		List[] recordsList = recordsWarehouse.getRecordsList();
		int numberOfTiers = recordsList.length;
		// The saved records are now in the warehouse; what is still open after this run is saved again.
		tacSavedData = new TacSavedData(numberOfTiers);
		
		// Without front-end records no CAA can be built and nothing is written.
		if (!recordsWarehouse.isThereFrontEndRecords())
		{
			tacAlgoStatus.frontEndFileStatus = new LoadingStatus("", false);
			tacAlgoStatus.backEndFileStatus = new LoadingStatus("", false);
			return tacAlgoStatus;
		}
		
		ArrayList frontEndPaths = buildCaas(recordsList, timeSlice);
		
		ArrayList[] backEndFields = TacDictionary.getInstance().getBackEndFields(envId);
		ArrayList frontEndLines = new ArrayList();
		ArrayList backEndLines = new ArrayList();
		
		for (int i = 0; i < recordsList[0].size(); i++)
		{
			FrontEndCounterRecord frontEndRecord = (FrontEndCounterRecord)recordsList[0].get(i);
			ArrayList paths = (ArrayList)frontEndPaths.get(i);
			
			// A front-end record that ends after this time slice belongs to the next one.
			if (frontEndRecord.getEndTime() > timeSlice)
			{
				saveFrontEndRecord(frontEndRecord, paths);
				continue;
			}
			
			frontEndLines.add(getFrontEndLine(frontEndRecord, numberOfTiers));
			for (int j = 0; j < paths.size(); j++)
			{
				CounterRecord[] path = (CounterRecord[])paths.get(j);
				backEndLines.add(getBackEndLine(path, backEndFields));
			}
		}
		
		String frontEndHeader = TacDictionary.getFieldsAliases(new ArrayList[] {TacDictionary.getInstance().getFrontEndFields(envId)});
		String backEndHeader = TacDictionary.getFieldsAliases(backEndFields);
		tacAlgoStatus.frontEndFileStatus = writeOutputFile(TacFileUtils.createOutputFile(envId, timeSlice, false, true, false), frontEndHeader, frontEndLines);
		tacAlgoStatus.backEndFileStatus = writeOutputFile(TacFileUtils.createOutputFile(envId, timeSlice, false, false, false), backEndHeader, backEndLines);
		
		return tacAlgoStatus;
	}
	
	
	/**
	 * This method links the records to their activators, builds the CAAs of each front-end
	 * record and sets the time of each tier in each CAA.
	 * 
	 * @param recordsList the records, one list per tier
	 * @param timeSlice the current time slice
	 * @return per front-end record (same index as recordsList[0]), the list of its chains
	 * (CounterRecord[] indexed by tier, null below the deepest record reached), one per CAA.
	 */
	private ArrayList buildCaas(List[] recordsList, int timeSlice) throws Exception
	{
		int numberOfTiers = recordsList.length;
		double[] samplingRateList = TacSingleton.getSamplingRateList(envId);
		
		ConnectionMatrix connectionMatrix = new ConnectionMatrix(timeSlice, numberOfTiers);
		connectionMatrix.loadRecordsToMatrix(recordsList);
		
		// Each record gets one activator: the one that covers its time and was activated the fewest times.
		HashMap calledRecordsMap = new HashMap();
		for (int i = 1; i < numberOfTiers; i++)
		{
			for (int j = 0; j < recordsList[i].size(); j++)
			{
				CounterRecord currCounterRecord = (CounterRecord)recordsList[i].get(j);
				if (currCounterRecord.getActivaorList() == null)
					continue;
				
				CounterRecord activator = currCounterRecord.getActivatorRecord(currCounterRecord.getStartTime(), currCounterRecord.getEndTime(), samplingRateList[i]);
				if (activator == null)
					continue;
				
				activator.addCalledRecord();
				ArrayList calledRecords = (ArrayList)calledRecordsMap.get(activator);
				if (calledRecords == null)
				{
					calledRecords = new ArrayList();
					calledRecordsMap.put(activator, calledRecords);
				}
				calledRecords.add(currCounterRecord);
			}
		}
		
		ArrayList frontEndPaths = new ArrayList();
		for (int i = 0; i < recordsList[0].size(); i++)
		{
			ArrayList paths = new ArrayList();
			addCaas((CounterRecord)recordsList[0].get(i), 0, new CounterRecord[numberOfTiers], calledRecordsMap, paths);
			frontEndPaths.add(paths);
		}
		
		// From the deepest tier up, since each tier's time is split by the time of the tiers below it.
		for (int i = numberOfTiers - 2; i >= 0; i--)
		{
			for (int j = 0; j < recordsList[i].size(); j++)
			{
				CounterRecord currCounterRecord = (CounterRecord)recordsList[i].get(j);
				if (currCounterRecord.isPartOfCaa())
				{
					CaaManager caaManager = new CaaManager(currCounterRecord.getCaaList(), i);
					caaManager.normalizeTimes();
					caaManager.updateCaasTotalTime(currCounterRecord.getStartTime(), currCounterRecord.getEndTime());
				}
			}
		}
		
		return frontEndPaths;
	}
	
	
	/**
	 * This method adds a CAA for every chain from the record down to a record that called
	 * nothing. Each record of the chain gets the CAA.
	 */
	private void addCaas(CounterRecord counterRecord, int tier, CounterRecord[] path, HashMap calledRecordsMap, ArrayList paths)
	{
		path[tier] = counterRecord;
		ArrayList calledRecords = (ArrayList)calledRecordsMap.get(counterRecord);
		
		if (calledRecords == null || tier == path.length - 1)
		{
			CounterRecord[] caaPath = new CounterRecord[path.length];
			CaaTimes[] caaTimes = new CaaTimes[path.length];
			for (int i = 0; i < path.length; i++)
			{
				if (i <= tier)
				{
					caaPath[i] = path[i];
					caaTimes[i] = new CaaTimes(path[i].getStartTime(), path[i].getEndTime());
				}
				else
				{
					caaTimes[i] = new CaaTimes();
				}
			}
			
			Caa caa = new Caa(caaTimes);
			for (int i = 0; i <= tier; i++)
			{
				caaPath[i].addToCaasList(caa);
			}
			paths.add(caaPath);
			return;
		}
		
		for (int i = 0; i < calledRecords.size(); i++)
		{
			addCaas((CounterRecord)calledRecords.get(i), tier + 1, path, calledRecordsMap, paths);
		}
	}
	
	
	/**
	 * This method keeps the CAAs of a front-end record and all the records of its chains
	 * for the next time slice.
	 */
	private void saveFrontEndRecord(CounterRecord frontEndRecord, ArrayList paths)
	{
		List caasList = frontEndRecord.getCaaList();
		for (int i = 0; i < caasList.size(); i++)
		{
			tacSavedData.addCaaToList((Caa)caasList.get(i));
		}
		
		for (int i = 0; i < paths.size(); i++)
		{
			CounterRecord[] path = (CounterRecord[])paths.get(i);
			for (int tier = 0; tier < path.length && path[tier] != null; tier++)
			{
				tacSavedData.addRecordToList(path[tier], tier);
			}
		}
	}
	
	
	/**
	 * Front-end line: the front-end fields in header order, the SLA and the net time
	 * of each tier.
	 */
	private String getFrontEndLine(FrontEndCounterRecord frontEndRecord, int numberOfTiers) throws Exception
	{
		ArrayList frontEndFields = TacDictionary.getInstance().getFrontEndFields(envId);
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < frontEndFields.size(); i++)
		{
			TacOrderedField currField = (TacOrderedField)frontEndFields.get(i);
			line.append(getFieldValue(frontEndRecord, 0, currField.order));
			line.append(",");
		}
		line.append(frontEndRecord.getSLA());
		line.append(",");
		line.append(CaaManager.calcNetTimeForEachTierString(frontEndRecord.getCaaList(), numberOfTiers));
		return line.toString();
	}
	
	
	/**
	 * Back-end line of one CAA: the back-end fields of each tier in header order (empty
	 * when the chain does not reach the tier) and the time of the CAA in each tier.
	 */
	private String getBackEndLine(CounterRecord[] path, ArrayList[] backEndFields) throws Exception
	{
		StringBuffer line = new StringBuffer();
		for (int tier = 0; tier < backEndFields.length; tier++)
		{
			if (backEndFields[tier] == null)
				continue;
			
			for (int j = 0; j < backEndFields[tier].size(); j++)
			{
				TacOrderedField currField = (TacOrderedField)backEndFields[tier].get(j);
				if (path[tier] != null)
				{
					line.append(getFieldValue(path[tier], tier, currField.order));
				}
				line.append(",");
			}
		}
		
		// The deepest record of a chain called nothing, so its only CAA is the CAA of the chain.
		int deepestTier = 0;
		while (deepestTier < path.length - 1 && path[deepestTier + 1] != null)
			deepestTier++;
		Caa caa = (Caa)path[deepestTier].getCaaList().get(0);
		CaaTimes[] caaTimes = caa.getCaaTimes();
		for (int i = 0; i < caaTimes.length; i++)
		{
			if (i > 0)
				line.append(",");
			line.append(caaTimes[i].getTotalTime());
		}
		return line.toString();
	}
	
	
	/**
	 * Returns an additional id of a record in the form it is read in: a number for
	 * IDENTITY-SEQ fields, base64 for the others.
	 */
	private String getFieldValue(CounterRecord counterRecord, int tier, int order) throws Exception
	{
		TacField[] additionalIds = TacDictionary.getInstance().getAdditionalIds(envId, TacSingleton.getTech(envId, tier), TacSingleton.getTacOrder(envId, tier));
		long value = counterRecord.getAdditionalIdsHash()[order];
		if (additionalIds[order].getType() == TacField.SEQUENCE_TYPE_CODE)
			return String.valueOf(value);
		else
			return Base64.encodeLong(value);
	}
	
	
	/**
	 * This method writes the header and the lines to the output file, then moves it to the
	 * load folder where its stamp file is created.
	 * 
	 * @return the file name and whether it was written.
	 */
	private LoadingStatus writeOutputFile(String outputFileName, String header, ArrayList lines)
	{
		File outputFile = new File(outputFileName);
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile)));
			out.write(header);
			out.write(System.getProperty("line.separator"));
			for (int i = 0; i < lines.size(); i++)
			{
				out.write((String)lines.get(i));
				out.write(System.getProperty("line.separator"));
			}
			out.close();
			
			File loadFile = new File(Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/") + outputFile.getName());
			if (loadFile.exists())
				loadFile.delete();
			
			return new LoadingStatus(outputFile.getName(), outputFile.renameTo(loadFile));
		}
		catch (Exception e)
		{
			GeneralUtil.safeClose(out);
			PsiLog.logError("3010331", outputFileName, e);
			return new LoadingStatus(outputFile.getName(), false);
		}
	}
}
