/*
 * Timer task that writes statistics once per run: the summarized file if enabled, else the XML
 * file if enabled, else nothing.
 */
package com.sydalia.db.shared;

import java.util.TimerTask;

public class WriteStatsTask extends TimerTask{

             public void run()
             {
            	 if ( FpServerStatistics.isSumFormatEnabled() )
            		 FpServerStatistics.writeSummarizedStatsFile();
            	 else if (FpServerStatistics.isXMLFormatEnabled())
            		 FpServerStatistics.writeXMLStatsFile();
             }


}
