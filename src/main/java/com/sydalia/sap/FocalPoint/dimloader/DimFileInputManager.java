/*
 * Loads one dimension file at a time into the database, reading records through a cache-file state
 * wrapper and passing each record to the attached DimOutputManager. For each file, manage calls
 * preLoad on the output manager and feeds it records. Whenever the output manager asks, it commits
 * both the database and the wrapper. It then finishes with postLoad and marks the file loaded.
 * init must run first and setOutputManager must be called before manage, and DimLoader does both.
 * shutDown lets a load stop after the current record.
 */
package com.sydalia.sap.focalpoint.dimloader;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.InputManagementException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.dataloader.parsers.CacheStreamFileStateWrapper;
import com.sydalia.shared.util.logger.Level;

import java.io.File;

public class DimFileInputManager implements Configurable
{    
	protected volatile boolean running = true;
	/**
	 * Sixteen characters: the length of the timestamp prefix that getSidName skips.
	 */
	private static final int PREFIX_LENGTH = "YYYYMMDD.HHMMSS.".length();

	private CacheStreamFileStateWrapper fileWrapper = null;
    private DimOutputManager outputManager = null;	
    private String dimKey = null;
    
    public void init( Conf configuration ) throws Exception
    {
    	fileWrapper = (CacheStreamFileStateWrapper) InstanceFactory.newInstance( configuration
    			.getConf( DimConfConstants.FILE_STATE_WRAPPER_CONF ) );
        dimKey = configuration.getString(DimConfConstants. DIM_KEY_CONF );
    }	
	
    public void manage(File file)
    {
		try
		{
			// Each file is read through a new wrapper obtained from the current one's createNew.
			fileWrapper = (CacheStreamFileStateWrapper) fileWrapper.createNew();
			
			fileWrapper.manage( file );
			
			// The record number the wrapper reports after manage is passed on as the starting
			// count, and DimOutputManager treats zero as a fresh load that first deletes the
			// instance's old rows.
			int recordNumber = fileWrapper.getRecordNumber();
			String sidName = getSidName(file.getName());
			outputManager.preLoad(recordNumber,sidName);
			
			boolean shouldCommit = false;
			Record record = null;
			
			while( keepRunning() && fileWrapper.hasNext() )			
			{                   
				try
                {
				    record = fileWrapper.process();
                }
                catch (Exception e)
                {
                    fileWrapper.handleError();
                    Logger.trace(Level.SEVERE,e,"DimLoader(" + dimKey + "):Record number "+ fileWrapper.getRecordNumber() + " could not be read from cache file.");
                    // A read failure ends the record loop, and the code still goes on to postLoad
                    // and markLoaded.
                    break;
                }

				try
				{
				
					shouldCommit = outputManager.manage( record );
				}
				catch ( Exception e )
				{
					fileWrapper.handleError();
                    Logger.trace(Level.SEVERE, e,"DimLoader(" + dimKey + "):Rocord number: "+fileWrapper.getRecordNumber()+"could not be insert to the DB");
				}
				if( shouldCommit )
				{
				    try
				    {
    					outputManager.commit();
    					fileWrapper.doCommit();
				    } catch (Exception e) {
                        fileWrapper.handleError();
					    Logger.trace(Level.SEVERE,e,"DimLoader(" + dimKey + "):Commit faild. data may be lost");
					    // The file position stays at the last commit, so the next cycle loads this
					    // batch again.
					    fileWrapper.close();
					    outputManager.handleError();
					    return;
				    }
				}
			}
			
			outputManager.postLoad();
			
            fileWrapper.markLoaded();
			fileWrapper.close();
			fileWrapper.doCommit();
		}
		catch ( Exception e )
		{
			// Any other failure in this file, including an unknown SID in preLoad, closes the
			// wrapper, releases the database connection and commits the wrapper's error state
			// without marking the file loaded.
			Logger.trace(Level.SEVERE,e,"DimLoader(" + dimKey + "):Loading " + fileWrapper.getFileName()+" failed.");
			fileWrapper.close();
            fileWrapper.handleError();
			outputManager.handleError();
            try {
                fileWrapper.doCommit();
            } catch (InputManagementException e1) {
                Logger.trace(Level.SEVERE,e1,"DimLoader(" + dimKey + "):Error file" + fileWrapper.getFileName()+" failed.");
            }
		}
    }

    // the SID name lies between the timestamp prefix and the last '.'
    private String getSidName(String fileName) 
	{
		// For a name like YYYYMMDD.HHMMSS.ABC.ext, the characters from 16 up to the last dot give
		// ABC.
		return fileName.substring(PREFIX_LENGTH, fileName.lastIndexOf('.'));
	}

	private boolean keepRunning()
	{
		return running;
	}
	
	public void shutDown()
	{
		running = false;
	}

	public void setOutputManager( DimOutputManager outputManager )
	{
		this.outputManager = outputManager;
	}

	public String getDimKey()
	{
		return dimKey;
	}	


}
