/*
 * Extends the file transaction manager with a human-readable companion file for each saved object.
 * Each operation first runs the base version, then repeats it on a second file whose extension is
 * the base extension plus .dbg unless configured otherwise. prepare writes the debug text next to
 * the serialized file, commit renames it alongside, and rollback deletes it. Loading is inherited
 * unchanged, so debug files are never read back.
 */
package com.sydalia.api.dataloader.infra.transaction.transactionimp;

import com.sydalia.api.dataloader.infra.transaction.TransSaveException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class DebugFileTranMgr extends FileTranMgr {
	protected String prepareDebugExt;
	protected String commitDebugExt;
	
	public DebugFileTranMgr() {
	}
	
	@Override
	public void init(Conf conf) throws Exception {
		super.init(conf);
		// With prepare-ext set to pre and no override, the debug prepare file is name.pre.dbg;
		// super.init must run first so that prepareExt and commitExt are set.
		prepareDebugExt = conf.getString("prepare-debug-ext", prepareExt+".dbg");
		commitDebugExt = conf.getString("commit-debug-ext",commitExt+".dbg");
	}	

	@Override
	public synchronized void prepare(Object saver, Serializable info) throws TransSaveException {
		// The serialized file is written and optionally verified before the debug copy; if that
		// step throws, no debug file is made.
		super.prepare(saver, info);
		String fileName = getFileName(saver) + DOT + prepareDebugExt;
		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "DebugFileTranMgr::prepare, file name=\""+fileName+"\", Saver="+saver);
	
		FileOutputStream fileOutputStream = null;
		File preFile = new File(fileName);		
		if (preFile.exists()) {
			if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "DebugFileTranMgr::prepare, file name=\""+fileName+"\", Saver="+saver+", File already exists and be deleted.");
			if (!preFile.delete() && Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "DebugFileTranMgr::prepare, file name=\""+fileName+"\", Saver="+saver+", Deleting file failed.");
		}
	
		try{
			fileOutputStream =new FileOutputStream(preFile);
			if (info instanceof OpenFileDebugable) {
				((OpenFileDebugable)info).write(fileOutputStream);				
			} else {
				// The no-argument getBytes uses the platform default charset.
				fileOutputStream.write(info.toString().getBytes());
			}
		
		}  catch (IOException ioex) {
			Logger.severe("9010013", fileName, ioex);
			if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, ioex, "DebugFileTranMgr:Faild to prepare file \""+fileName+"\", Saver="+saver);
			throw new TransSaveException(ioex);
		} finally {
			try {
				if (fileOutputStream!=null) fileOutputStream.close();
				
			} catch (IOException ioex) {
				Logger.severe("9010013", fileName, ioex);
				if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, ioex, "DebugFileTranMgr:Faild to prepare file \""+fileName+"\", Saver="+saver);
				throw new TransSaveException(ioex);
			}
		}
	}
	
	@Override
	public synchronized void commit(Object saver) throws TransSaveException {
		// If the main commit throws, the debug file keeps its prepare name; if the main commit
		// succeeds but no debug prepare file exists, rename still throws after the main file was
		// committed.
		super.commit(saver);
		 rename( commitDebugExt, prepareDebugExt , saver);		 
	}
	
	@Override
	public synchronized void rollback(Object saver) {
		// The serialized prepare file is removed by the base class, then the debug prepare file.
		super.rollback(saver);
		File file = new File(getFileName(saver) + DOT + prepareDebugExt);
		// A failed delete is only traced, because rollback declares no exception.
		boolean res = file.delete();
		if (Logger.isLoggerLevelEnabled(Logger.FINE)) Logger.trace (Logger.FINE, "DebugFileTranMgr::rollback, delete file \""+file.getName()+"\" "+(res?"(succeeded)":"(failed)")+", Saver="+saver);
	}
}
