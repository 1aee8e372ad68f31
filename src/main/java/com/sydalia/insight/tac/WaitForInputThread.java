package com.sydalia.insight.tac;

import java.io.File;
import java.util.ArrayList;

/**
 *  Polls the input directory until the expected files appear
 *  or the wait time runs out.
 */
public class WaitForInputThread extends Thread
{
	private static int TIME_TO_SLEEP_BETWEEN_CHECKS= 2;

	/**
	 * Both arrays are indexed 0 for TAC files and 1 for FWR files.
	 */
	private ArrayList [] filesToWaitFor = new ArrayList[2]; //# = 0 tac files, # = 1 fwr files
	private ArrayList [] locatedFiles = new ArrayList [] { new ArrayList(),new ArrayList() };
	private int numberOfChecks;
	private String inputFilesPath;

   /**
    *  Constructor
    *
    *  @param inputFilesPath directory the files are expected in
    *  @param aFilesToWaitFor expected file names, 0 - tac, 1 - fwr
    *  @param timeTowaitForFile time to wait in seconds
    */
   public WaitForInputThread(String inputFilesPath,ArrayList [] aFilesToWaitFor,int timeTowaitForFile)
   {
      // The lists are cloned because run() swaps in new lists and the caller's lists must not
      // change.
      this.filesToWaitFor[0] =(ArrayList) aFilesToWaitFor[0].clone();
      this.filesToWaitFor[1] =(ArrayList) aFilesToWaitFor[1].clone();

     	// Integer division: a 25-second wait with 2-second checks gives 12, or 13 checks counting
     	// the first.
     	numberOfChecks=timeTowaitForFile/TIME_TO_SLEEP_BETWEEN_CHECKS;
     	this.inputFilesPath=inputFilesPath;

   }

    @Override
    public void run()
   {     int checkNumber=0;

   	   // The check count starts at zero and the test is <=, so there is always at least one check,
   	   // even with a zero wait.
   	   while((filesToWaitFor[0].size() > 0 || filesToWaitFor[1].size() > 0) && checkNumber<=numberOfChecks) {
   			ArrayList [] temp = new ArrayList [] {new ArrayList(),new ArrayList()};

   			for (int i=0; i<filesToWaitFor[0].size(); i++)
			{
				String currFile=(String) filesToWaitFor[0].get(i);
				File currFileObj=new File(inputFilesPath+currFile);

				//Check if the file has arrived.
				if (currFileObj.exists())
					locatedFiles[0].add(currFile);
				else
					temp[0].add(currFile);
			}
   			for (int i=0; i<filesToWaitFor[1].size(); i++)
   			{
   				String currFile=(String) filesToWaitFor[1].get(i);
   				File currFileObj=new File(inputFilesPath+currFile);

   				//Check if the file has arrived.
   				if (currFileObj.exists())
   					locatedFiles[1].add(currFile);
   				else
   					temp[1].add(currFile);
			}
			//Wait another while.
			filesToWaitFor=temp; //replace with the files that were not updated yet (also if empty)
			checkNumber++;
			// No sleep once everything is found, so the loop ends at once.
			if (filesToWaitFor[0].size() > 0  || filesToWaitFor[1].size() > 0)
			try {Thread.sleep(TIME_TO_SLEEP_BETWEEN_CHECKS*1000);} catch (Exception ex) {};
		}
   }

   /**
    *  Returns the founded files
    *
    *  @return ArrayList [] , 0 - tac, 1 - fwr.
    */
   public ArrayList[] getFoundedFilesList()
   {
      // Files are listed in the order they arrived, not in the order they were expected.
      return (locatedFiles);
   }


}  // WaitForInputThread
