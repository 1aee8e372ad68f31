/*
 * Walks "./infra/sts/failures" and "./infra/sts/backup" recursively and collects the parent path
 * of every file found. Each non-empty set is reported as one message listing its folders: 11764
 * for failures, 11765 for backup. The sets are instance fields filled by checkContent and read by
 * the report methods, so they keep their contents across calls on the same instance.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.util.HashSet;

public class AnalyzerStsFiles extends AbstractRemoteIvpAnalyzer
{
	/**
	 * Holds distinct folder paths, so several files in one folder give a single entry.
	 */
	private HashSet<String> failureFolders = new HashSet<String>();
	private HashSet<String> backupFolders = new HashSet<String>();
	
	private static final int STS_FAILURE_FILES_RESOURCE = 11764;
	private static final int STS_BACKUP_FILES_RESOURCE = 11765;
	
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		// check if sts failure folders exists
		checkContent(new File("./infra/sts" + File.separator + "failures"), failureFolders);
		if (failureFolders.size() > 0)
			reportFailuresError();
			
		
		// check for sts backup folders exists
		checkContent(new File("./infra/sts" + File.separator + "backup"), backupFolders);
		if (backupFolders.size() > 0)
			reportBackupError();

	}
	
	/**
	 * A missing path matches neither branch and adds nothing. Directories recurse, and only files
	 * add their parent folder, so empty directories are never reported.
	 */
	private void checkContent(File file, HashSet<String> foldersToReport)
	{
		if (file.isDirectory())
		{
			for (File internalFile : file.listFiles())
				checkContent(internalFile, foldersToReport);
		}
		else if (file.exists())
			foldersToReport.add(file.getParentFile().getPath());
	}
	
	private void reportFailuresError() throws PssInternalException
	{
		UiMessage message = new UiMessage(STS_FAILURE_FILES_RESOURCE);
		// Folders appear in HashSet.toString form, e.g. "[./infra/sts/failures/a]", in no fixed
		// order.
		message.setParameter("folders", failureFolders.toString());
		addMessage(message);
	}

	private void reportBackupError() throws PssInternalException
	{
		UiMessage message = new UiMessage(STS_BACKUP_FILES_RESOURCE);
		message.setParameter("folders", backupFolders.toString());
		addMessage(message);
	}
}
