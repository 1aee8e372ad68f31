/*
 * Stores accepted recommendations as XML files under a done folder, with one subfolder per proxy
 * instance id, and reads them back. markAsDone names each file from the technology code, server
 * name and recommend name, so writing an identical recommendation again replaces the same file.
 * getRecommendations parses every file in every subfolder back into a Recommendation.
 */
package com.sydalia.infra.setup.core.recommend.api;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.LinkedList;

import org.jdom.Element;

public class RecommendCache
{
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private String RECOMMEND_FOLDER_DONE = "./infra/recommend" + File.separator + "done";
	
	public RecommendCache()
	{
		// Creating the folder up front gives getDoneRecommendations a folder to list on the first
		// run.
		if(!new File(RECOMMEND_FOLDER_DONE).exists())
		{
			new File(RECOMMEND_FOLDER_DONE).mkdirs();
		}
	}
	
	public void markAsDone(Recommendation recommendation) throws PssInternalException
	{
		String recommendFilePath=RECOMMEND_FOLDER_DONE + File.separator + recommendation.getProxyInstanceId();
				
		File recommendFile = new File(recommendFilePath);
		// mkdirs returns false when the folder already exists, and that result is ignored.
		recommendFile.mkdirs();
		
		recommendFilePath+=File.separator + getFileName(recommendation); 
		
		new XmlPrinter(recommendation.toXml()).print(recommendFilePath);
	}


	private String getFileName(Recommendation recommendation)
	{
		// For example, tech code T, server srv1 and name vm-server give T_srv1_vm-server.xml.
		return recommendation.getRecommendTechnologyCode() + "_" +recommendation.getRecommendServerName() + "_" +recommendation.getRecommendName()+ ".xml";
	}
		
	public LinkedList<Recommendation> getDoneRecommendations() throws PssInternalException
	{
		return getRecommendations(RECOMMEND_FOLDER_DONE);
	}
	
	public LinkedList<Recommendation> getRecommendations(String path) throws PssInternalException 
	{
		LinkedList<Recommendation> recommendations = new LinkedList<Recommendation>();
		File files[]= new File(path).listFiles();
		for(File instanceFolder : files)
		{
			// Loose files at the top level are skipped.
			if(!instanceFolder.isDirectory())
			{
				continue;
			}
			
			// Every file inside an instance folder is parsed, whatever its extension.
			for(File file : instanceFolder.listFiles())
			{
				Element root = new XmlBuilder(file).getRoot();
				Recommendation recommendation = new Recommendation(root);
				recommendations.add(recommendation);
			}
		}
		
		return recommendations;
	}

}
