/*
 * Loads the stored SmartAlert for a log id and returns its analysis results as root-cause rows
 * (object id, result and test type). An empty log id, or one with path parts, is rejected. When no
 * stored file exists, the model has an empty list rather than an error.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.AlertAnalysisResult;
import com.sydalia.sap.bi.BIBusinessLogic.SmartAlert;
import com.sydalia.sap.bi.BIBusinessLogic.SmartAlertResponse;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_root_cause_analysis;

public class SmartAlertRootCauseAnalysisHandler implements RequestHandlerAPI {

	public sapui_processchains__dataModel handle(Parameters params)	throws SapBiException {

		ArrayList<sapui_processchains_root_cause_analysis> rca = new ArrayList<sapui_processchains_root_cause_analysis>();		
		
		String logId = params.getParamByKey("logID");	
		
		if (logId.length() < 1) {
			throw new SapBiException("LogID is empty.");
		}
		
		// The log id must be a plain file name part, without any path elements
		if (!new File(logId).getName().equals(logId)) {
			throw new SapBiException("Invalid LogID. logId=" + logId);
		}
		
		// The -F file is looked up first, and the -B file only if the -F file is absent; both
		// paths are relative to the working directory.
		File f = new File("products/sap/focalpoint/bi/smartalert/" + logId + "-F.ser");
		if (!f.exists()) {
			f = new File("products/sap/focalpoint/bi/smartalert/" + logId + "-B.ser");
			if (!f.exists()) {
				// Neither file exists, so a model with an empty root-cause list is returned.
				sapui_processchains__dataModel model = new sapui_processchains__dataModel();
				model.setRoot_cause_analysis(rca);
				return model;
			} 
		}
		
		try {
			FileInputStream fis = new FileInputStream(f);
			ObjectInputStream ois = new ObjectInputStream(fis);
			SmartAlert sa = (SmartAlert)ois.readObject();
			ois.close();
			fis.close();
			
			SmartAlertResponse sar = sa.getResponse();
			List<AlertAnalysisResult> rList = sar.getResults();
			for (AlertAnalysisResult result : rList) {
				sapui_processchains_root_cause_analysis model = new sapui_processchains_root_cause_analysis();
				model.setInfoPackageName(result.getObjectID());
				model.setResult(result.getResult());
				model.setTestType(result.getTest());
				rca.add(model);
			}		
		} catch (Exception e) {
			// Any failure while opening, deserializing, casting or mapping is wrapped together
			// with the log id.
			throw new SapBiException("Unable to read SmartAlert object from file. logId="+logId, e);
		}		

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
		dataModel.setRoot_cause_analysis(rca);
		return dataModel;
	}
}
