package com.sydalia.sap.bi.BIBusinessLogic;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Response object for Smart Alert analysis
 * The object also contains a summary message 
 *
 */
public class SmartAlertResponse implements Serializable{
	
	private static final long serialVersionUID = -2435784359431264057L;
	
	private String mShortMsg = null;
	private List<AlertAnalysisResult> mResultsList;
	
	/**
	 * Class constructor
	 */
	public SmartAlertResponse() {
		mResultsList = new ArrayList<AlertAnalysisResult>();
	}
	
	/**
	 * Return the summary message of all performed tests
	 * @return String message
	 */
	public String getShortMessage() {
		return mShortMsg;
	}
	/**
	 * Set the alert summary message
	 * @param msg message to show in the summary 
	 */
	public void setShortMessage(String msg) {
		mShortMsg = msg;
	}
	
	/**
	 * Return the whole list of results for alert analysis
	 * @return list of results
	 */
	public List<AlertAnalysisResult> getResults(){
		return mResultsList;
	}
	
	
	/**
	 * Add an alert test to the list of results
	 * @param ObjectID identifier of the analysed object
	 * @param test type of test
	 * @param result test result
	 */
	public void addTest(String ObjectID,String test, String result){
		
		// Duplicates are dropped using AlertAnalysisResult.equals, so repeated identical alerts
		// appear once and do not touch the summary.
		AlertAnalysisResult resultSet = new AlertAnalysisResult(ObjectID, test, result); 
		
		for(int i = 0; i<mResultsList.size();i++){
			if(resultSet.equals(mResultsList.get(i))){
				return;
			}
		}
		
		mResultsList.add(resultSet);
		
		//determine alert message short description 
		if(test.equals("Connectivity") && !result.equalsIgnoreCase("OK")){
			mShortMsg= result;
		}else if(mShortMsg==null && !test.equals("Connectivity")){
			mShortMsg = result;	
		}
		
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		in.defaultReadObject();
	}




}
