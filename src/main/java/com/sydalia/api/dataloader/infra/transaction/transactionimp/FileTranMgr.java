/*
 * Two-phase file persistence for serializable state, keyed per saver object. Every file path comes
 * from getFileName: the configured directory, the saver's class name with dots replaced by
 * underscores, and the key that keyGenerator gives for that saver, which subscribe registers.
 * prepare serializes the value into a file with the prepare extension, commit renames it to the
 * commit extension, rollback deletes the prepare file, and load deserializes the committed file,
 * returning null when it is absent. With verify-enable set, prepare and commit re-read the file
 * and turn any read failure into TransSaveException.
 */
package com.sydalia.api.dataloader.infra.transaction.transactionimp;

import com.sydalia.api.dataloader.infra.transaction.TransLoadException;
import com.sydalia.api.dataloader.infra.transaction.TransSaveException;
import com.sydalia.api.dataloader.infra.transaction.TransactionManagerIntrface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.GlobalInstanceInterface;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileTranMgr implements TransactionManagerIntrface,Configurable,GlobalInstanceInterface{
	
	final static String DOT=".";
	protected String  prepareExt;
	protected String  commitExt;
	protected String  directory;
	/**
	 * When true, prepare and commit read back what they wrote; it defaults to false.
	 */
	protected boolean verify;
	protected UniqueKeyGenerator keyGenerator;
	
	public FileTranMgr(){
	}
	
	@Override
	public void init(Conf conf) throws Exception {
		Logger.trace (Logger.FINE, "FileTranMgr::init");
		keyGenerator = new UniqueKeyGenerator();
		prepareExt = conf.getString("prepare-ext");
		commitExt = conf.getString("commit-ext");
		directory = conf.getString("directory");
		verify = conf.getBoolean("verify-enable", false);
		
		File dir = new File(directory);
		
		// Missing directories, parents included, are created at startup, and a failure aborts init
		// with ApiRTException.
		if (!dir.exists()) {			
			if (!dir.mkdirs()) {
				throw new ApiRTException("Cannot create directory :\""+directory+"\" ");
			}
		}
	}
	
	@Override
	public synchronized void subscribe(Object transactionUser){
		keyGenerator.subscribe(transactionUser);
	}
	
	@Override
	public synchronized void prepare(Object saver, Serializable info) throws TransSaveException {
		// For directory /data, a saver of class com.x.Foo, key 7 and prepare-ext pre, this gives
		// /data/com_x_Foo_7.pre.
		String fileName = getFileName(saver)+ DOT + prepareExt;
		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "FileTranMgr::prepare, file name=\""+fileName+"\", Saver="+saver);
	
		FileOutputStream fileOutputStream=null;
		ObjectOutputStream objectOutputStream=null;
		File preFile = new File(fileName);		
		// A leftover prepare file is removed first; if deletion fails it is only traced, and
		// opening the output stream truncates it anyway.
		if (preFile.exists()) {
			if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "FileTranMgr::prepare, file name=\""+fileName+"\", Saver="+saver+", File already exists and be deleted.");
			if (!preFile.delete() && Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "FileTranMgr::prepare, file name=\""+fileName+"\", Saver="+saver+", Deleting file failed.");
		}
		
		try{
				fileOutputStream =new FileOutputStream(preFile);
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				// Exactly one object is written per file, and load reads it back with a single
				// readObject.
				objectOutputStream.writeUnshared(info);						
		}  catch (IOException ioex) {
			Logger.severe("9010013", fileName, ioex);
			if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, ioex, "FileTranMgr:Faild to prepare file \""+fileName+"\", Saver="+saver);
			throw new TransSaveException(ioex);
		}  finally {
			try {
				// The object stream is closed first so its buffered bytes reach the file stream
				// before that stream closes; a close failure is reported like a write failure.
				if (objectOutputStream!=null)   objectOutputStream.close();
				if (fileOutputStream!=null)   fileOutputStream.close();
				
			} catch (IOException ioex) {
				Logger.severe("9010013", fileName, ioex);
				if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, ioex, "FileTranMgr:Faild to prepare file \""+fileName+"\", Saver="+saver);
				throw new TransSaveException(ioex);
			}
		}
			
		// Verification runs only after both streams are closed, so it reads the complete file.
		verify (fileName,saver,"FileTranMgr::prepare().verify ");
	} 
	
	@Override
	public synchronized void commit(Object saver) throws TransSaveException {
		// Committing replaces any earlier committed file for this saver; verification then reads
		// the renamed file.
		File newFile = rename( commitExt, prepareExt , saver);
		verify (newFile.getAbsolutePath(),saver,"FileTranMgr::commit().verify ");
	}
	
	@Override
	public synchronized void rollback(Object saver) {
		File file = new File(getFileName(saver) + DOT + prepareExt);
		boolean res = file.delete();
		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "FileTranMgr::rollback, delete file \""+file.getName()+"\" "+(res?"(succeeded)":"(failed)")+", Saver="+saver);
	}
	
	@Override
	public synchronized Object load(Object loader)throws TransLoadException {
		// Only the committed file is read, so data that was prepared but not committed is not
		// visible to load.
		String fileName = getFileName(loader) + DOT + commitExt;
		return load (fileName,loader,"FileTranMgr::load()");
	}
	
	/**
	 * Shared by load and verify: returns null when the file does not exist, and wraps any read or
	 * deserialization exception, including a missing class, in TransLoadException.
	 */
	protected synchronized Object load(String fileName,Object loader,String announcement)throws TransLoadException {
		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, announcement+", file name \""+fileName+"\", Loader="+loader);
		   	
    	FileInputStream fileInputStream=null;
    	ObjectInputStream objectInputStream=null;
    	
		Object res=null;
		if ( !(new File(fileName)).exists()) {
			if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, announcement+", file \""+fileName+"\" was not found, Loader="+loader);
			return null;
		}
    	try{
    		fileInputStream =new FileInputStream(fileName);
    		objectInputStream = new ObjectInputStream(fileInputStream);
    		res = objectInputStream.readObject();    			
    	}  catch (Exception ioex) {
    		Logger.severe("9010014", fileName, ioex);
    		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, ioex, announcement+",Faild to load file \""+fileName+"\", Loader="+loader);
    		throw new TransLoadException(ioex);
    	} finally {
    		try {
    			if (objectInputStream!=null)   objectInputStream.close();
				if (fileInputStream!=null)   fileInputStream.close();
				
			} catch (IOException ioex) {
				Logger.severe("9010014", fileName, ioex);
				if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, ioex, announcement+",Faild to load file \""+fileName+"\", Loader="+loader);
				throw new TransLoadException(ioex);
			}
    	}
		return res;
	}
	
	protected void verify(String fileName,Object saver,String announcement) throws TransSaveException {
		// The loaded object is discarded and only the ability to read it is checked; a load
		// failure becomes TransSaveException for the caller of prepare or commit.
		if (verify) {
			try {
				load (fileName,saver,announcement); 
			} catch (TransLoadException ex) {
				throw new TransSaveException(ex);
			}
		}
	}

	protected String getFileName(Object saver) {
		StringBuffer sb = new StringBuffer(directory);
		sb.append(File.separator);
		sb.append(saver.getClass().getName().replace('.', '_'));
		sb.append("_");
		// Two savers of the same class need distinct keys, or they share one file.
		sb.append(keyGenerator.getKey(saver));
		return sb.toString();
	}
	
	/**
	 * Renames this saver's file from the prepare extension to the commit extension and returns the
	 * renamed file; note that the target extension is the first parameter.
	 */
	protected File rename( String commitExtention,String prepareExtention , Object saver) throws TransSaveException{
		String fileName = getFileName(saver);
		File newFile = new File(fileName + DOT + commitExtention);
		File file = new File(fileName + DOT + prepareExtention);
		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "FileTranMgr::commit, \""+file+"\" into \""+newFile+"\", Saver="+saver);
		if (!file.exists() && !file.isFile() ) {
			throw new TransSaveException("FileTranMgr:Commit failed. file:\""+file.getAbsolutePath()+"\" file was not found, Saver="+saver);
		} else {
			// An existing target is removed first because File.renameTo may fail when the
			// destination exists; the delete result is ignored, so a target that cannot be deleted
			// surfaces as a rename failure.
			newFile.delete();
			if (!file.renameTo(newFile)) { 
				throw new TransSaveException("FileTranMgr::Commit failed. can not change file:\""+file.getAbsolutePath()+"\" to file:\""+newFile.getAbsolutePath()+"\", Saver="+saver);
			}
			return newFile;
		}
	}

	

}
