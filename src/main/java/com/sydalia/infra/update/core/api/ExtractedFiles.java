/*
 * Ordered list of extracted files gathered from transferred files, used to roll extractions back
 * or to discard their rollback copies on a server. Each transferred file adds one entry per file
 * it extracted. A rollback-capable add is refused when an entry with the same name already exists,
 * since backups are addressed by bare file name.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class ExtractedFiles extends LinkedList<ExtractedFile>
{
    public void add(TransferredFile file, boolean rollbackSupport) throws PssInternalException
    {
        verifyNotExtractedTwice(file, rollbackSupport);

        for (File extracted : file.getExtractedFiles())
        {
            add(new ExtractedFile(extracted, rollbackSupport));
        }
    }

    private void verifyNotExtractedTwice(TransferredFile file, boolean rollbackSupport) throws PssInternalException
    {
        // Without rollback support, duplicate names are allowed and no check runs.
        if(!rollbackSupport)
            return;
        
        for (ExtractedFile extractedFile : this)
        {
            // The transferred file's name is compared with the names of entries already extracted;
            // a match raises an InfraException carrying that file name as a parameter.
            if(extractedFile.getName().equals(file.getFileName()))
            {
                InfraException e = new InfraException(null, "cannot extract twice for rollback");
                e.setErrorNumber(21343);
                e.setParameter("file", file.getFileName());
                throw e;
            }
        }
    }

    public void rollback(DbServer dbServer) throws PssInternalException
    {
        FilesHandler handler = new FilesHandler(dbServer);
        
        for (ExtractedFile extractedFile : this)
        {
            extractedFile.rollback(handler);
        }
    }
    
    public void packagesRollbackRemove(DbServer dbServer) throws PssInternalException
    {
        FilesHandler handler = new FilesHandler(dbServer);
        
        Iterator<ExtractedFile> files = iterator();
        
        while (files.hasNext())
        {
            // Each entry is removed only after its rollback copy is deleted, so if a delete
            // throws, that entry and all later ones stay in the list.
            ExtractedFile file = files.next();
            file.rollbackRemove(handler);
            files.remove();
        }
    }

	public String getAddtionalForLog() throws PssInternalException 
	{
		String files = "";
		for (ExtractedFile extractedFile : this)
		{
			files += "   "+ extractedFile.getPath() +"\n";
		}
		return files;
	}

}
