package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.SapBiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Singleton class to be used with the SMART ALERT API, it saves the results store temprarily untill being requested later by the GUI
 *
 */
public class SmartAlertMessage {
	
	private static SmartAlertMessage instance = null;
	
	private ConcurrentHashMap<String, String> mMsgMap = null;

	
	/**
	 * Class constructor
	 * @throws SapBiException
	 */
	@SuppressWarnings("unchecked")
	private SmartAlertMessage() throws SapBiException {
		
		// The path is relative to the working directory, so messages persist only across runs
		// started from that directory.
		File f = new File("products/sap/focalpoint/bi/smartalert/MessageMap.ser");
		if(f.exists()){
			try {
				FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis);
				mMsgMap =(ConcurrentHashMap<String, String>)ois.readObject();
				ois.close();
				fis.close();
				
			} catch (Exception e) {
				// If the file cannot be read, construction fails and getInstance throws; no empty
				// map is used instead.
				throw new SapBiException("Unable to read SmartAlertMessage object from file.",e);
			} 
		}else{
			mMsgMap = new ConcurrentHashMap<String, String>();
		}
		
	}
	
	/**
	 * Returns a singleton instance of the class
	 * @return instance
	 * @throws SapBiException
	 */
	public synchronized static SmartAlertMessage getInstance() throws SapBiException{
		// Lazy creation is safe only because the method is synchronized.
		if(instance == null){
			instance = new SmartAlertMessage();
		}
		return instance;
	}
	
	/**
	 * save string with related key
	 * @param key identify the massage to be fetched later
	 * @param val String message
	 * @throws SapBiException 
	 */
	public void put(String key, String val) throws SapBiException{
		// Locking the map keeps the update and the file write together, so two writers cannot save
		// interleaved states.
		synchronized (mMsgMap) {
			// the map does not accept null values; a missing message is stored as no entry
			if(val == null){
				mMsgMap.remove(key);
			}else{
				mMsgMap.put(key, val);
			}
			saveToFile();
		}
		
	}
	
	/**
	 * Get string that been saved with the provided key. 
	 * @param key identifies the string to return
	 * @return the string that has been saved with the specified key
	 */
	public String get(String key){
		// Reads take no lock and return whatever the concurrent map holds at that moment.
		return mMsgMap.get(key);
	}
	
	/**
	 * Remove message form memory. 
	 * @param key identifies the message to remove
	 * @throws SapBiException 
	 */
	public void remove(String key) throws SapBiException{
		synchronized (mMsgMap) {
			mMsgMap.remove(key);
			saveToFile();
		}
		
	}
	
	private void saveToFile() throws SapBiException {
		try {
			// The whole map is rewritten on every change, and the directory must already exist.
			FileOutputStream fos = new FileOutputStream("products/sap/focalpoint/bi/smartalert/MessageMap.ser");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mMsgMap);
			oos.close();
			fos.close();
		} catch (Exception e) {
			throw new SapBiException("Unable to save SmartAlertMessage object to file",e);
		}

	}

}
