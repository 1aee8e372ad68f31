/*
 * Runs SmartlinkSummaryOnline on a file. main builds the test with fixed ids, a timestamp and a
 * directory. JEDNLoadFile then parses the .dsa file named from those values into JEDNLine records,
 * and after that FinishTS is called.
 */
package com.sydalia.insight.shared.stc;

import java.io.BufferedReader;
import java.io.FileReader;

public class SmartlinkSummaryJEDNTest
{
	SmartlinkSummaryOnline smartlinkSummary;
	long ts;
	String instanceId;
	String techId;
	public boolean isDebugMode = false;
	String stcPath;
	double filterThreshold;
	String summaryFileName;
	int fileType;

	SmartlinkSummaryJEDNTest(String techId, String instanceId, long ts, String path)
	{
		this.techId = techId;
		this.instanceId = instanceId;
		this.ts = ts;
		stcPath = path;
		summaryFileName = stcPath + techId + "_" + instanceId + "_" + String.valueOf(ts) + ".ssa";
		smartlinkSummary = new SmartlinkSummaryOnline(techId, instanceId, ts, path, new SmartlinkLoggerTest(), 30);

	}

	public static void main(String args[])
	{
		SmartlinkSummaryJEDNTest summary = new SmartlinkSummaryJEDNTest("DN", "1045", 1205414100L, "c:\\tmp\\");
		summary.JEDNLoadFile();
		summary.smartlinkSummary.FinishTS();
	}


	void JEDNLoadFile()
	{
		try
		{
		BufferedReader in = new BufferedReader(new FileReader(stcPath + techId + "_" + instanceId + "_" + String.valueOf(ts) + ".dsa"));
		String line;
		boolean getNextLine = false;
		line = in.readLine();
		while (line != null)
		{
			// getNextLine is false when the inner loop stopped on a line that AddInvokedLine
			// rejected, so that line starts the next record instead of being skipped.
			if (getNextLine)
				line = in.readLine();
			getNextLine = true;
			JEDNLine jEDNLine = new JEDNLine(line);
			// A line without a color is dropped, and the next pass reads a fresh line.
			if (jEDNLine.currentColor == null)
				continue;
			// Collect the invoked lines until a line that starts a new record
			while ((line = in.readLine()) != null)
			{
				if (jEDNLine.AddInvokedLine(line) == false)
				{
					getNextLine = false;
					break;
				}
			}

			smartlinkSummary.addRecord(jEDNLine);
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
