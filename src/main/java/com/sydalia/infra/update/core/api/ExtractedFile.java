/*
 * Records one extracted file and whether it was extracted with rollback support; both rollback
 * operations do nothing unless that flag is set.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;

import java.io.File;

public class ExtractedFile
{
    private File m_file;
    private boolean m_isRollback;

    public ExtractedFile(File file, boolean isRollback)
    {
        m_file = file;
        m_isRollback = isRollback;
    }

    public String getName()
    {
        return m_file.getName();
    }

    /**
     * Deletes the file at its path through the handler, then restores the backup that is looked up
     * by the file's bare name.
     */
    public void rollback(FilesHandler handler) throws PssInternalException
    {
        if (!m_isRollback)
            return;
        
        handler.deleteFilesBeforeRollback(m_file.getPath(),
                                          FileExtractEventType.UPDATE);
        handler.restoreFromBackup(m_file.getName());
    }

    public void rollbackRemove(FilesHandler handler) throws PssInternalException
    {
        if (!m_isRollback)
            return;

        // Removes the backup copy kept under infra/rollback, addressed by file name.
        handler.deleteFile("infra/rollback/"+m_file.getName());
    }

	public String getPath() 
	{
		return m_file.getPath();
	}

}
