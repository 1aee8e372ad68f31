/*
 * Verifies that a JavaScript agent served by a web server instance answers as expected. init reads
 * the script name, an optional comparison file and an optional required substring. check(Object)
 * builds a FilterControl for the instance and loads its start data. For WebSphere it switches to
 * the .djs name, then loads and normalizes the comparison file from the instance folder. The
 * connector's performJsCheck then judges the response. On failure, the result gets Agent and Ext
 * parameters naming the script and the reason; check() without an instance always passes.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.filterControl.FilterControl;
import com.sydalia.ifweb.filterControl.IConnector;
import com.sydalia.ifweb.ivp.Result;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CheckJsAgents extends AbstractFunction 
{
    
    private static final String TAG_JS_FILE_NAME = "js-file-name";
    private static final String TAG_COMPARE_FILE_NAME = "compare-response-to-file";
    private static final String TAG_CONTAINS_STRING = "response-must-contain";
    
    private String jsFileName;
    private String compareFileName;
    private String containsStr;
    
	@Override
	public void init(Conf conf) throws Exception 
	{
		super.init(conf);
		
		// js-file-name has no default, while the other two fall back to null, and a null is handed
		// on as is to performJsCheck.
		jsFileName = conf.getString(TAG_JS_FILE_NAME);
		compareFileName = conf.getString(TAG_COMPARE_FILE_NAME, null);
		containsStr = conf.getString(TAG_CONTAINS_STRING, null);
	}

	/**
	 * Always succeeds; the actual check needs an instance name
	 */
	@Override
    public Result check() 
	{
    	return processResult(true);
	}
	
	/**
	 * Reads the file content.<br>
	 * WARNING: the method does NOT Check the content length.<br>
	 * Limiting the size of the file that should be read is up to you!
	 * 
	 * @return file content as string
	 * @throws IOException
	 */
	private static String readFileToString (String name) throws IOException
	{
	    RandomAccessFile raf = null;
	    String fileContent = null;
	    try {
	        raf = new RandomAccessFile(name, "r");

	        // The whole file is read into one array sized by its length, and new String decodes it
	        // with the platform default charset.
	        byte[] data = new byte[(int)raf.length()];
	        raf.readFully(data);

	        fileContent = new String(data);
	    }
	    finally {
	        try {
	            if (raf != null)
	                raf.close();
	        } catch (IOException ioe) {
	            System.err.println("Error closing file");
	            ioe.printStackTrace(System.err); // keep the original exception
	        }
	    }
	    return fileContent;
	}

	@Override
	public Result check(Object param) 
	{
        String instanceName = (String) param;
        String jsFileName = this.jsFileName;
        String compareFileName = this.compareFileName;

		Logger.trace(Logger.CONFIG, "Instance '" + instanceName + "', Starting Check: CheckJsAgents" +
				", jsFileName=" + jsFileName + ",compareFileName = " + compareFileName + 
				", containsStr = '" + containsStr + "'");
		
	    
        try 
        {
            FilterControl filterControl = null;
            IConnector connector = null;

            try {
            	filterControl = new FilterControl(instanceName, false);
            	
                connector  = filterControl.getConnector();
                connector.retrieveStartData();

                // Only a trailing .js is replaced, so "agent.js" becomes "agent.djs" while
                // "agent.js.bak" stays unchanged.
                if (AbstractSpecificWebserverFunction.getWebServerType(filterControl.getInstanceInfo()).equalsIgnoreCase("WebSphere")) 
                {
                    // Rewrites the local copy only, so later calls on the same object see the
                    // configured name.
                    jsFileName = jsFileName.replaceAll("\\.js$", ".djs");
                }
            } 
            catch (Exception connectEx) 
            {
                String[] args = new String[]{instanceName, connectEx.getMessage()};
                Logger.severe("6570030", args, exceptionToArr(connectEx));
                processResult(false);
                // Agent reports the name as it stood when the failure happened, which is the
                // unrewritten name if the connector failed before the WebSphere test.
                this.result.addParam("Agent", jsFileName);
                this.result.addParam("Ext", "Unable to retreive connection data from registry");
   			   	return this.result; 
            }
            
            String compFileStr = null;
            
            if (compareFileName != null)
            {
            	
            	// Prefixes the local copy only, so each call starts from the configured file
            	// name.
            	compareFileName = AbstractSpecificWebserverFunction.getInstanceFolderPath(instanceName) + compareFileName;
            	
            	Logger.fine("Will check if the response of the request for '" + jsFileName +
            			"' equals to the content of the file '" + compareFileName + "'.");
            	try 
            	{
            		
            		// An unreadable file is only logged at config level; compFileStr stays null
            		// and the check goes on without a comparison text.
            		compFileStr = readFileToString(compareFileName);
						
            		// Line endings are normalized in two passes. First, runs of \n collapse to
            		// one; then any run of \r and \n becomes a single \r\n. So "a\n\nb\r\nc" ends
            		// as "a\r\nb\r\nc", and blank lines are dropped as well.
            		compFileStr = compFileStr.replaceAll("[\n]+", "\n");
            		compFileStr = compFileStr.replaceAll("[\r\n]+", "\r\n");
            	} 
            	catch (IOException compareEx) 
            	{
            		Logger.config("6570032",  new String[] {compareFileName, compareEx.getMessage()},  
            				exceptionToArr(compareEx));
            	}
            }

            // Check if agent is up
            if (connector.performJsCheck(jsFileName, compFileStr, containsStr))
            {
                // yes
                String[] args = new String[]{instanceName, jsFileName};
                Logger.config("6570034", args);
                return processResult(true);
            }
            else 
            {
                // no
                String [] args = new String[]{instanceName, jsFileName};
                Logger.severe("6570033", args);
                processResult(false);
                this.result.addParam("Agent", jsFileName);
                this.result.addParam("Ext", "JS response failed verification");
                return this.result;
            }
        }
        catch (Exception ex) 
        {
            // This outer handler catches failures after setup, such as those from
            // getInstanceFolderPath or performJsCheck, and puts the raw exception message in Ext
            // instead of a fixed text.
            Logger.severe("6570031", new String[]{instanceName, ex.getMessage()}, exceptionToArr(ex));
            processResult(false);
            this.result.addParam("Agent", jsFileName);
            this.result.addParam("Ext", ex.getMessage());
            return this.result;
        }
        
	}
	

}
