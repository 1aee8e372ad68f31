/*
 * Starts the storage agent: main builds a logging thread group and runs this class on a thread
 * inside it. run first points console output at a log path. On Unix it then requires the root.sh
 * check to pass, and only after that starts the extension manager singleton. Last, it opens a
 * server for the product code and starts its listeners. Each failure ends the process with status
 * -1, and a listener failure first shuts the already started extension manager down.
 */
package com.sydalia.storage.agent;

import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.StorageExtensionManager;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Title: StorageAgent
 */
public class StorageMain extends PreciseServer implements Runnable {

    private final static String PRODUCT_CODE = "ST";

    /**
     * The product code goes to the PreciseServer superclass, whose constructor can throw
     * CommunicationException.
     */
    public StorageMain(final String product) throws CommunicationException {
        super(product);

    }

    /**
     * Main
     *
     * @param args
     * @exception Exception
     */
    public static void main(final String[] args) throws Exception {
        // The group is built from PRODUCT_CODE, giving the same "ST" and "STCOL" values that
        // MainDriver writes out literally.
        ThreadGroup threadGroup = new LogThreadGroupExtension( "storage.collector", PRODUCT_CODE, PRODUCT_CODE + "COL", null, PRODUCT_CODE );
        new Thread(threadGroup, new StorageMain( PRODUCT_CODE )).start();

    }

    /**
     * run the main thread
     */
    public void run() {
        StorageExtensionManager extensionManager = null;

        try {
            ProductJavaLog.setOutLogPath("storage.collector.main.out");

            // The check runs before startup, so a failed check exits with -1 before any extension
            // has started.
            if(!checkRootSh())
            {
            	AspectLogger.getLogger(AspectLogger.LoggerType.MAIN, null).severe("7990015");
            	System.exit(-1);
            }
            
            extensionManager = StorageExtensionManager.getInstance();
            extensionManager.startup();

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // extensionManager is non-null here, because any failure in the block above has already
        // called System.exit.
        try {
            PreciseServer server = new PreciseServer("ST");
            server.startListeners();
        } catch (Exception e) {
            extensionManager.shutDown();
            e.printStackTrace();
            System.exit(-1);
        }

    }
    
    /**
     * Returns true on non-Unix machines without running anything. On Unix it reads only the first
     * line of the script's stdout, and only the exact text "0" counts as a pass.
     */
    public boolean checkRootSh() throws Exception
    {
    	LocalOsDetails localOsDetails = new LocalOsDetails();
        if (localOsDetails.isUnixMachine()) 
        {
        	final Command command = new Command(Util.STORAGE_INSTALL_FOLDER + File.separator + "root.sh -check");
        	command.setWorkingFolder(Util.I3_ROOT_FOLDER);     
            command.run();
            InputStream streamFromC = command.getStdoutStream();
            DataInputStream in = new DataInputStream(streamFromC);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String returnLine = br.readLine();
            if(!returnLine.equals("0"))
            {
            	return false;
            }
        }
        
        return true;
    	
    }
}
