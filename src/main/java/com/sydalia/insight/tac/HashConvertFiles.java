/*
 * Keeps a two-generation cache that maps int hashes (j2eeHash) to long hashes (oraHash) for one
 * instance ID, and saves it on disk between runs. The constructor reads a serialized
 * JHDoubleBuffer from the memory file, then from the backup file, or else starts empty.
 * addNewEntry writes into the buffer's writable map and, when that map is full, flips to the other
 * map and clears it. Both lookups read the same shared buffer. persist serializes the whole buffer
 * to the memory file, and backupMemoryFile copies that file's bytes to the backup name.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

// This class provides persistence to the JHDoubleBuffer object 
// which keeps the Java-Hash to Oracle-Hash conversion logic using hashmaps.
// 
// Its responsibility is to keep the hash conversion objects in persistent disk space (serialize them).  
// There are 2 types of files that are maintained:
// 	1)  memory_[JEInstanceId].dat - this file holds the serialized hash 
// 			conversion objects of that instance.
// 	2)  memory_[JEInstanceId]_backup.dat - this file holds a copy of the 
// 			memory file that will be loaded if the current copy is 
// 			corrupted.  

class HashConvertFiles {
	
	/**
	 * Holds both maps and the index (0 or 1) of the map being written; this single object is what
	 * persist writes and the constructor reads back.
	 */
	private JHDoubleBuffer jHDoubleBuffer;
	/**
	 * Used to build the names memory_<id>.dat and memory_<id>_backup.dat, and in debug and error
	 * messages.
	 */
	private Integer JeInstanceID;

	public HashConvertFiles(Integer JeInstanceID) throws InsightException {
		this.JeInstanceID = JeInstanceID;
		ObjectInputStream ois = null;
		File memoryFile =  new File(PsiConstants.TAC_HASH_CONVERT_DIR + "/memory_" + JeInstanceID.toString() + ".dat");
		File memoryFileBackup =  new File(PsiConstants.TAC_HASH_CONVERT_DIR + "/memory_" + JeInstanceID.toString() + "_backup.dat"); 
		// The primary file is tried first even when only the backup exists; opening the missing
		// primary throws, which is logged and leads into the backup attempt.
		if (memoryFile.exists() || memoryFileBackup.exists()) {
			try {
				ois = new ObjectInputStream(new FileInputStream(memoryFile));
				jHDoubleBuffer = (JHDoubleBuffer)((ois).readObject());
				ois.close();
				return;
			} catch (Exception e) {
				GeneralUtil.safeClose(ois);
				PsiLog.logError(StringUtils.replaceParam("3010343", memoryFile.toString()), e);
				try {
					// Reached only after the primary read failed; a good backup read returns
					// early, so the empty buffer below is built only when both reads fail or
					// neither file exists.
					ois = new ObjectInputStream(new FileInputStream(memoryFileBackup));
					jHDoubleBuffer = (JHDoubleBuffer)((ois).readObject());
					ois.close();
					return;
				} catch (Exception e2) {
					GeneralUtil.safeClose(ois);
					PsiLog.logError(StringUtils.replaceParam("3010344", memoryFileBackup.toString()), e2);
				}
			}
		}
		// No memory file could be loaded: start with empty hash maps
		jHDoubleBuffer = new JHDoubleBuffer();

	}

	/**
	 * Looks only in the map currently being written and returns 0 on a miss, so a stored hash of 0
	 * reads the same as an absent key.
	 */
	public long getOracleHashFromWritableHashMap(int j2eeHash) throws InsightException {
		if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG)) 
			PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG, "HashConvert: Start getOracleHashFromWritableHashMap(Integer,int): JeInstanceID: " + JeInstanceID + " j2eeHash: " + j2eeHash);
		// The key is boxed because addNewEntry stores Integer keys and Long values; lookup relies
		// on Integer equality.
		Integer j2eeHashObj = new Integer(j2eeHash);
		if (jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].containsKey(j2eeHashObj)) {
			long oraHash = ((Long)jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].get(j2eeHashObj)).longValue();
			if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG))
				PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG, "HashConvert: End getOracleHashFromWritableHashMap: Entry found in HashMap #" + jHDoubleBuffer.getWritableHashMap() + ". Oracle hash is: " + oraHash);
			return oraHash;
		}
		return 0L;
	}
	
	public long getOracleHashFromBothHashMaps(int j2eeHash) throws InsightException {
		if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG)) 
			PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG, "HashConvert: Start getOracleHashFromBothHashMaps(Integer,int): JeInstanceID: " + JeInstanceID + " j2eeHash: " + j2eeHash);
		Integer j2eeHashObj = new Integer(j2eeHash);
		if (jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].containsKey(j2eeHashObj)) {
			long oraHash = ((Long)jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].get(j2eeHashObj)).longValue();
			if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG))
				PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG, "HashConvert: End getOracleHashFromBothHashMaps: Entry found in HashMap #" + jHDoubleBuffer.getWritableHashMap() + ". Oracle hash is: " + oraHash);
			return oraHash;
		}
		// Falls back to the older map, where 1 - index turns 0 into 1 and 1 into 0; the writable
		// map is checked first, so a key present in both maps returns its newer value.
		if (jHDoubleBuffer.getHashMapArray()[(1 - jHDoubleBuffer.getWritableHashMap())].containsKey(j2eeHashObj)) {
			long oraHash = ((Long)jHDoubleBuffer.getHashMapArray()[(1 - jHDoubleBuffer.getWritableHashMap())].get(j2eeHashObj)).longValue();
			if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG))
				PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG, "HashConvert: End getOracleHashFromBothHashMaps: Entry found in HashMap #" + (1 - jHDoubleBuffer.getWritableHashMap()) + ". Oracle hash is: " + oraHash);
			return oraHash;
		}
		return 0L;
	}
	
	public void addNewEntry(int j2eeHash, long oraHash) throws InsightException {
		// With a limit of 3 and map 0 holding 3 entries, the next call makes map 1 writable,
		// clears it and stores the entry there. Map 0 stays readable through
		// getOracleHashFromBothHashMaps until the next switch clears it. The limit is read from
		// Env on every call.
		if (jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].size() >= Env.get("tac-hash-memory-entries", EnvDefaults.TAC_HASH_MEMORY_ENTRIES)) {
			jHDoubleBuffer.setWritableHashMap(1- jHDoubleBuffer.getWritableHashMap());
			jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].clear();
			if (PsiLog.idDebug(PsiConstants.PSI_TAC_LEVEL1_DBG))
				PsiLog.logDebug(PsiConstants.PSI_TAC_LEVEL1_DBG, "HashConvert: Current writable HashMap is full, switching to HashMap #" + jHDoubleBuffer.getWritableHashMap() + ".");
		}
		jHDoubleBuffer.getHashMapArray()[jHDoubleBuffer.getWritableHashMap()].put(new Integer(j2eeHash), new Long(oraHash));
	}

	public void persist() throws InsightException {
		
		File tacHashDir =  new File(PsiConstants.TAC_HASH_CONVERT_DIR);
		// Failing to create the directory is the only error this method throws; write failures
		// below are logged and not rethrown.
		if (!tacHashDir.exists() && !tacHashDir.mkdir()) 
			throw new InsightException(StringUtils.replaceParam("3010392", PsiConstants.TAC_HASH_CONVERT_DIR));
		
		ObjectOutputStream s = null;
		try {
			// Overwrites the memory file in place, so backupMemoryFile must run before this call
			// for the backup to keep the previous state.
			FileOutputStream out = new FileOutputStream(tacHashDir.toString() + "/memory_" + JeInstanceID + ".dat");
			s = new ObjectOutputStream(out);
			s.writeObject(jHDoubleBuffer);
			s.flush();
			s.close();
		} catch (Exception e) {
			GeneralUtil.safeClose(s);
			PsiLog.logError(StringUtils.replaceParam("3010345", JeInstanceID.toString()), e);
		}
	}

	public void backupMemoryFile() throws InsightException {
		File src = new File(PsiConstants.TAC_HASH_CONVERT_DIR + "/memory_" + JeInstanceID + ".dat");
		// With no memory file present, any existing backup is left unchanged.
		if (!src.exists())
			return;
		try {
		      InputStream in = new FileInputStream(src);
		      OutputStream out = new FileOutputStream(PsiConstants.TAC_HASH_CONVERT_DIR + "/memory_" + JeInstanceID + "_backup.dat");

		      // Transfer bytes from in to out
		      byte[] buf = new byte[1024];
		      int len;
		      // read returns -1 at end of file, which ends the loop; each chunk of up to 1024
		      // bytes is written as it is read.
		      while ((len = in.read(buf)) > 0)
		        	 out.write(buf, 0, len);
		      in.close();
		      out.close();
		} catch (Exception e) {
			PsiLog.logError(StringUtils.replaceParam("3010346", src.toString()), e);
			// Unlike persist, a copy failure is logged and also rethrown to the caller.
			throw new InsightException(new PsiLogMsg(StringUtils.replaceParam("3010346", src.toString()).toString()), e);
		}
	}
	
	/**
	 * Reads the memory file named by args[0] and prints both maps as (Java hash, Oracle hash)
	 * pairs; any error, including a missing argument, is only printed.
	 */
	public static void main(String[] args) {

		try {
    	
	      	File memoryFile; 
	      	ObjectInputStream ois;
    		JHDoubleBuffer jHDoubleBuffer;
	      	HashMap[] hashMapArrayLoaded = {new HashMap(),new HashMap()};
         
	      	// Load the memory file data. 
    		memoryFile =  new File(args[0]);
    		ois = new ObjectInputStream(new FileInputStream(memoryFile));
    		jHDoubleBuffer = (JHDoubleBuffer)((ois).readObject());
    		hashMapArrayLoaded = jHDoubleBuffer.getHashMapArray();
			System.out.println("Memory file " + args[0] + " contains:");
			System.out.println("Java hash buffer 1 (JH,OH): " + hashMapArrayLoaded[0].toString()); 
			System.out.println("Java hash buffer 2 (JH,OH): " + hashMapArrayLoaded[1].toString());
            ois.close();
		} 
		catch (Exception e) {System.out.println(e);}
	}
}
