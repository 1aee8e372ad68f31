/*
 * Runs a polling loop that gathers dimension files from the configured file list builders once per
 * cycle period. Each file is loaded by the DimFileInputManager whose dim key matches the file's
 * extension. Before loading, the loop runs the configured stop command and waits for it to finish.
 * A finally block then runs the start command, so the external data loader is down only while
 * files are loaded. init builds the builders, the input managers and their output managers from
 * configuration, and run loops until shutdown clears the running flag.
 */
package com.sydalia.sap.focalpoint.dimloader;

import com.sydalia.api.dataloader.inputmanagement.FileListBuilder;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * a ServiceTask thread that is responsible to iterate over various dimensions
 * files
 * 
 */
public class DimLoader implements ServiceTask
{
	private volatile boolean running = true;

	/**
	 * Milliseconds to sleep after every cycle. init replaces it with cycle-period, which defaults
	 * to one minute.
	 */
	private long cyclePeriod = 60 * 1000;
	private String dataloaderStartCmd = null;
	private String dataloaderStopCmd = null;
	private List<FileListBuilder> fileListBuilders = null;
	private HashMap<String, DimFileInputManager> inputMgrToDim = null;

	public void init( Conf configuration ) throws Exception
	{
	    cyclePeriod = configuration.getLong( DimConfConstants.CYCLE_PERIOD_CONF, 60 * 1000 );
		dataloaderStartCmd = configuration.getString( DimConfConstants.DL_START_CMD_CONF );
        dataloaderStopCmd = configuration.getString( DimConfConstants.DL_STOP_CMD_CONF );
        
        fileListBuilders = new ArrayList<FileListBuilder>();
        Iterator fileBuilderIterator = configuration.getConfs( DimConfConstants.FILE_BUILDER_CONF );
        while (fileBuilderIterator.hasNext())
        {
            Conf builderConf = (Conf) fileBuilderIterator.next();
            FileListBuilder fileListBuilder = (FileListBuilder) InstanceFactory.newInstance( builderConf );
            fileListBuilders.add(fileListBuilder );
        }

        inputMgrToDim = new HashMap<String, DimFileInputManager>();
        Iterator inputIterator = configuration.getConfs( DimConfConstants.INPUT_MGR_CONF );
        while (inputIterator.hasNext())
        {
            Conf inputManagerConf = (Conf) inputIterator.next();
			DimFileInputManager inputManager = (DimFileInputManager) InstanceFactory
					.newInstance( inputManagerConf );
			// Input managers are keyed by dim key, so a second input manager with the same key
			// replaces the first.
			inputMgrToDim.put( inputManager.getDimKey(), inputManager );
        }

        Iterator outputIterator = configuration.getConfs( DimConfConstants.OUTPUT_MGR_CONF );
        while (outputIterator.hasNext())
        {
            Conf outputManagerConf = (Conf) outputIterator.next();
			DimOutputManager outputManager = (DimOutputManager) InstanceFactory
					.newInstance( outputManagerConf );
            // Every output manager is attached to the input manager with its dim key, so an input
            // manager with that key must be configured.
            DimFileInputManager inputManager = inputMgrToDim.get(outputManager.getDimKey());
            inputManager.setOutputManager(outputManager);
        }

	}

	public void run()
	{
	    
	    while(running)
	    {
	        try
            {
	            List files = getFiles();
	            // With no files, the data loader is neither stopped nor restarted and the cycle
	            // only sleeps.
	            if( !files.isEmpty() )
				{
					// stop the data loader
	                Process process = Runtime.getRuntime().exec(dataloaderStopCmd);
	                process.waitFor();
	
		            Logger.trace(Level.FINE, "DimLoder: stopped the data loader");

					// run file inorder
	                try
	                {
	                // Files are loaded in list order and the loop checks running before each file,
	                // so shutdown stops further files after the current one.
	                for (int i=0; i<files.size() && running; i++)
	                {
	                    File file = (File)files.get(i);
	                    String fileName = file.getName();
                        Logger.trace(Level.FINE, "DimLoder: starting load file: "
								+ fileName );
	                    DimFileInputManager inputManager = getInputManager(fileName);
	                    // A file whose extension matches no input manager makes getInputManager
	                    // return null and is skipped.
	                    if (inputManager == null)
	                    {
	                        Logger.trace(Level.SEVERE, "DimLoder: no input manager for file: " + fileName);
	                        continue;
	                    }
	                    inputManager.manage( file );
	                }
	                }
	                finally
	                {
					// restart the data loader
	                process = Runtime.getRuntime().exec(dataloaderStartCmd);
	                process.waitFor();
	                
		            Logger.trace(Level.FINE, "DimLoder: restart the data loader");
	                }
				}
            }
            catch (IOException e)
            {
                // If the stop or start command fails, the rest of this cycle, except the sleep,
                // is skipped.
                Logger.trace(Level.SEVERE, e ,"cant stop\\start the dataloader");
            }
            catch (RuntimeException e)
            {
                // A runtime failure aborts the remaining files of this cycle, and the start
                // command still runs from the inner finally if the stop command had already run.
                Logger.trace(Level.SEVERE, e ,"DimLoder: failed to load the dimension files");
            }
	        catch (InterruptedException e)
            {
	        }
	        finally
	        {
	            try
	            {
	                // Runs after every cycle, whether or not it succeeded, so the next scan starts
	                // a full cycle period later. Interruptions are ignored, and only the running
	                // flag ends the loop.
	                Thread.sleep(cyclePeriod);
	            }
	            catch (InterruptedException e)
	            {
	            }
	        }
	    }
		
	}

	private List getFiles() 
	{
		List files = new ArrayList();
		for (int i = 0; i < fileListBuilders.size(); i++) 
		{
			FileListBuilder fileListBuilder = fileListBuilders
					.get( i );
			// Lists are concatenated in builder order, so a file returned by two builders is
			// loaded twice.
			files.addAll( fileListBuilder.getFiles() );
		}
		return files;
	}

	// the dimension key is the file name's extension
	private DimFileInputManager getInputManager( String fileName )
	{
	    // For ABC.ext the key is ext, and a name without a dot yields the whole name.
	    String dimKey = fileName.substring(fileName.lastIndexOf('.')+1);
		return inputMgrToDim.get(dimKey);
	}

	public void shutdown() throws Exception
	{
		// Clearing the flag ends run after its current sleep, and each input manager stops after
		// its current record.
		running = false;
		Iterator<DimFileInputManager> iter = inputMgrToDim.values().iterator(); 
		while(iter.hasNext())
		{
			DimFileInputManager inputMgr = iter.next();
			inputMgr.shutDown();
		}
	}

}
