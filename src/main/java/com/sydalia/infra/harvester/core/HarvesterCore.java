/*
 * Moves data files from one server to the local side in a fixed order and keeps a recovery record
 * while doing so. Callers register transfers with addFileTransfer, set the options, then call
 * harvest. harvest copies every file in one request batch and writes an XML list of the transfers
 * to a local lost-file. It then deletes the remote data and stamp files, creates empty local stamp
 * files, and finally removes the lost-file. If a step after the copy fails, the lost-file stays on
 * disk.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;

public class HarvesterCore 
{
    protected DbServer m_dbServer;
    /**
     * When true, deleteFiles also deletes each transfer's remote stamp file, and harvest creates
     * the local stamp files.
     */
    protected boolean m_handleStampFiles = true;
    protected boolean m_joinResultToOneFile = false;
    protected String m_joinedFileName;
    /**
     * A HashSet, so a transfer equal to one already added is kept once. Requests follow the set's
     * iteration order, not the order of the addFileTransfer calls.
     */
    private HashSet<HarvesterTransferDataInterface> m_transfers = new  HashSet<HarvesterTransferDataInterface>();
    private String m_uniqueName;
    /**
     * When false, harvest skips the delete step and leaves the remote files in place.
     */
    private boolean m_sendDeleteFilesRequest = true;
    private boolean m_zipCompressFaster;
    /**
     * Set to true by init and passed to Requests in harvest.
     */
    private boolean m_checkAllDone;
    /**
     * When true, transfers that report delete-only through
     * HarvesterTransferDataInterfaceHandleUpgrade get no copy and no local stamp file.
     */
    private boolean m_checkServerWasUpgraded = false;

    public HarvesterCore(String uniqueName,DbServer dbServer) throws PssInternalException 
    {
        init(uniqueName,dbServer);
    }
    /**
     * Looks the server up by name. MainThread.verifyNotMainThread runs first, so this constructor
     * must not be called on the main thread.
     */
    public HarvesterCore(String uniqueName,String serverName) throws PssInternalException 
    {
        MainThread.verifyNotMainThread();
        init(uniqueName, DbServer.loadByNameIfOnlyOne(serverName, true, false));
    }
    private void init(String uniqueName,DbServer dbServer) throws PssInternalException
    {
        m_uniqueName = uniqueName;
        m_dbServer = dbServer;
        m_checkAllDone = true;
        HarvesterLogger.logFine("instance of harvester created for server("+m_dbServer.getName()+") unique ("+m_uniqueName+")");
    }
    public void setCheckServerWasUpgraded(boolean checkServerWasUpgraded)
    {
        m_checkServerWasUpgraded = checkServerWasUpgraded;      
    }
    public DbServer getServer()
    {
        return m_dbServer;        
    }
    /**
     * Makes this one file the target of every copy, with each copy appended to it.
     */
    public void setAllResultToOneFile(String fileName)
    {
        m_joinResultToOneFile = true;
        m_joinedFileName = fileName;
    }
    public void addFileTransfer(HarvesterTransferDataInterface data)
    {
        m_transfers.add(data);        
    }
    public String getDirectUniqueName()
    {
        return m_uniqueName;
    }
    public void setDeleteFiles(boolean deletefiles)
    {
        m_sendDeleteFilesRequest = deletefiles;
    }
    public void setZipCompressFaster(boolean compressFaster)
    {
        m_zipCompressFaster = compressFaster;
    }
    public void setCheckAllDone(boolean checkAllDone)
    {
        m_checkAllDone  = checkAllDone;
    }
    /**
     * The batch starts with a request to delete old zip files, followed by one copy request per
     * transfer; one perform call sends them all. With the upgrade check on, delete-only transfers
     * are not copied, but deleteFiles still removes their remote files.
     */
    private void getFiles(HarvesterRequestor requestor,Requests requests) throws PssInternalException
    {
        requests.append(new RequestDeleteOldZipFiles());
        for (HarvesterTransferDataInterface data : m_transfers)
        {
            if (m_checkServerWasUpgraded)
            {
                if (data instanceof HarvesterTransferDataInterfaceHandleUpgrade)
                {
                    HarvesterTransferDataInterfaceHandleUpgrade upgradedData = (HarvesterTransferDataInterfaceHandleUpgrade)data; 
                    if (upgradedData.getNonUpgradedServerDeleteOnly())
                        continue; // older server, skip copying files, its obsolete server
                }         
            }
            addCopyRequest(requests, data);
        }
        requestor.perform(requests);
      }
    /**
     * In joined mode, each copy targets m_joinedFileName and appends to it, so the transfers end
     * up one after another in that file.
     */
    private void addCopyRequest(Requests requests,HarvesterTransferDataInterface data) throws PssInternalException
    {
        String targetFilename;
        if (m_joinResultToOneFile)
            targetFilename = m_joinedFileName;
        else
            targetFilename = data.getTargetDataFileName();
        RequestCopyRemoteFile copyRequest= new RequestCopyRemoteFile(data.getSourceDataFileName(), targetFilename);
        if (m_joinResultToOneFile)
            copyRequest.setAppendToLocalFile(true);
        copyRequest.setZipCompressFaster(m_zipCompressFaster);
        requests.append(copyRequest);
    }

    /**
     * Starts with a request to delete this harvest's own zip file. It then deletes each transfer's
     * remote data file and, if stamp handling is on, its stamp file. No upgrade check is made
     * here.
     */
    private void deleteFiles(HarvesterRequestor requestor,Requests requests) throws PssInternalException
    {
        requests.append(new RequestDeleteMyZipFile());
        for (HarvesterTransferDataInterface data : m_transfers)
        {
            requests.append(new RequestDeleteRemoteFile(data.getSourceDataFileName()));
            if (m_handleStampFiles)
                requests.append(new RequestDeleteRemoteFile(data.getSourceStampFileName()));
        }
        requestor.perform(requests);
    }
    
    private void createLocalStampFile(String fileName) throws PssInternalException 
    {        
        try
        {
            // Opening and closing at once leaves an empty file, or truncates an existing file to
            // empty.
            new FileOutputStream(fileName).close();            
        }
        catch (IOException e)
        {
            throw new InfraException(e,"cannot create stamp file ("+fileName+")");
        }
    }
    /**
     * Skips the same delete-only transfers that getFiles did not copy.
     */
    private void createLocalStampFiles() throws PssInternalException  
    {
        for (HarvesterTransferDataInterface data : m_transfers)
        {
            if (m_checkServerWasUpgraded)
            {
                if (data instanceof HarvesterTransferDataInterfaceHandleUpgrade)
                {
                    HarvesterTransferDataInterfaceHandleUpgrade upgradedData = (HarvesterTransferDataInterfaceHandleUpgrade)data; 
                    if (upgradedData.getNonUpgradedServerDeleteOnly())
                        continue; // older server, skip creating files, its obsolete server
                }         
            }
            createLocalStampFile(data.getTargetStampFileName());            
        }
    }
    /**
     * Writes a main element holding the server name and one XML block per transfer, taken from its
     * toXml.
     */
    private void writeUnCommittedData(PrintStream myFileOut) throws PssInternalException 
    {
        myFileOut.println("<main>");
        myFileOut.println("<server>"+m_dbServer.getName()+"</server>");
        myFileOut.println("<files>");
        for (HarvesterTransferDataInterface data : m_transfers)
        {
            try
            {
                new XmlPrinter(data.toXml()).print(myFileOut);
            } 
            catch (Exception e)
            {
                throw new InfraException(e,"cannot write data to commit data file");
            }   
        }
        myFileOut.println("</files>");
        myFileOut.println("</main>");
    }

    /**
     * The file goes under ./infra/harvester/lost/ and is named by server and id. Any failure,
     * including a missing folder, becomes InfraException.
     */
    private void saveUnCommittedData(String id) throws PssInternalException
    {
        String fileName = getCommitFileName(id);
        try
        {
            FileOutputStream fout= new FileOutputStream(fileName);
            writeUnCommittedData(new EnhancedOutputStream(fout).getUtf8PrintStream());
            fout.close();
        } 
        catch (Exception e) 
        {
            throw new InfraException(e,"cannot create commit data file");
        }
    }
    /**
     * File.delete returns false instead of throwing when it cannot delete, and that result is
     * ignored here.
     */
    private void deleteUnCommittedData(String id) throws PssInternalException
    {
        String fileName = getCommitFileName(id);
        File file = new File(fileName);
        file.delete();
    }

    /**
     * save and delete build the name the same way, so they must be given the same id to work on
     * one file.
     */
    private String getCommitFileName(String id) throws PssInternalException
    {
        return "./infra/harvester/lost/"+m_dbServer.getName()+"_"+id+".xml";
    }
    public void harvest() throws PssInternalException 
    {       
        // With no transfers, nothing is sent and no file is written.
        if (m_transfers.size() == 0)
            return;
        HarvesterRequestor requestor = new HarvesterRequestor(m_dbServer);
        Requests requests = new Requests(m_uniqueName,m_checkAllDone);
        
        /*
         * 1. get files from "side"
         */
        HarvesterLogger.logFine("getting files for server("+m_dbServer.getName()+") unique ("+m_uniqueName+")");
        getFiles(requestor,requests);
        // Empties the batch so the delete requests go into a fresh batch on the same Requests
        // object. Its id also names the commit file.
        requests.clear();
        
        /*
         * 2. save lost files info
         */
        saveUnCommittedData(requests.getId());
        
        // The commit file exists only between a successful copy and the end of the delete and
        // stamp steps. A failure in between leaves it on disk, and the thrown message names it.
        try
        {

            /*
             * 3. delete files on 'side'
             */
            HarvesterLogger.logFine("deleting files for server("+m_dbServer.getName()+") unique ("+m_uniqueName+")");
            if (m_sendDeleteFilesRequest )
                deleteFiles(requestor,requests);
            
            /*
             * 4. create stamp local files
             */
            if (m_handleStampFiles  )
                createLocalStampFiles();

            /*
             * 5. delete lost files info
             */
            deleteUnCommittedData(requests.getId()); 
        }
        catch (Exception e)
        {
            throw new InfraException(e,"error during harvesting. some data files might have been lost"
                    +"list of files is listed in file "+getCommitFileName(requests.getId()));
        }
        HarvesterLogger.logFine("done for server("+m_dbServer.getName()+") unique ("+m_uniqueName+")");
    }
    
}
