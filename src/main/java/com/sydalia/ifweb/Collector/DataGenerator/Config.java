/*
 * Loads the data generator's settings from an XML file into typed fields that the rest of the
 * generator reads through getters. init parses the file once, walks a fixed set of child elements
 * of the root, and converts each with a small helper that returns a default (0, 0.0, "", false or
 * ' ') instead of throwing when an element is missing or malformed. The collector port is read
 * only when connecting to the collector is enabled, with a plain-text port file as a fallback.
 * init must run before the getters return file values. Until then they return Java field defaults.
 */
package com.sydalia.ifweb.Collector.DataGenerator;

import com.sydalia.ifweb.Collector.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

//-----------------------------------------------------------------------------------------------------------------------------
public class Config
{
	/**
	 * Names of the child elements of the XML root. init looks each one up once with the reader
	 * that matches its field type, so renaming a value here changes which element is read.
	 */
	private final String NUMBER_OF_INSTANCES = "NumberOfInstances";
	private final String INSTANCE_ID = "InstanceID";
	private final String SOCKETS_PER_INSTANCE = "SocketsPerInstance";
	private final String SLEEP_BETWEEN_RECORDS = "SleepBetweenRecords";
	private final String GENERATE_SERVER_SIDE = "GenerateServerSide";
	private final String GENERATE_CLIENT_SIDE = "GenerateClientSide";
	private final String GENERATE_NETWORK = "GenerateNetwork";
	private final String CS_CORRELATION_PERCENT = "CSCorrelationPercent";
	private final String SN_CORRELATION_PERCENT = "SNCorrelationPercent";
	private final String URL_ERROR_PERCENT = "URLErrorPercent";
	private final String IPS_URLS_RATIO = "IPsURLsRatio";
	private final String CLIENT_SESSIONS_PAGES_RATIO = "ClientSessionsPagesRatio";
	private final String CLIENT_WINDOWS_PER_SESSION = "WindowsPerSession";
	private final String ABANDONED_PERCENT = "AbandonedPercent";
	private final String URLS_PER_PAGE =  "URLsPerPage";
	private final String NUM_OF_RECORDS_IN_STATS = "NumOfRecordsInStats";
	
	/**
	 * Output and connection settings, read the same way as the generation settings above.
	 */
	private final String CONNECT_TO_COLLECTOR = "ConnectToCollector";
	private final String PRINT_EVERY_RECORD = "PrintEveryRecord";
	private final String PRINT_STATS = "PrintStats";
	private final String COLLECTOR_PORT = "CollectorPort";
	private final String COLLECTOR_HOST = "CollectorHost";
	private final String OUTPUT_DIR = "OutputDir";
	private final String LOGS_DIR = "LogsDir";
	private final String URL_PARAMS_DELIMITER = "URLParamsDelimiter";
	private final String DISTINCT_URLS = "DistinctURLs";
	private final String CREATE_URL_PARAMS = "CreateURLParams";
	private final String SAME_TITLE = "SameTitle";
	private final String TRANSACTION_TIME = "TransactionTime";
	
	private final String STS_ENABLED = "STSEnabled"; 
	
	/**
	 * Stays 0 unless ConnectToCollector is true, because init reads the port only in that case.
	 */
	private int nCollectorPort;
	private String sCollectorHost;
	private int nNumberOfInstances;
	/**
	 * init overwrites this with the XML value. Main treats 0 as "no filter" and starts generators
	 * for any instance IDs it finds.
	 */
	private int nInstanceID = 0; // the instance to generate data for
	private int nSocketsPerInstance;
	private int nSleepBetweenRecords;
	private boolean	bServerSide;
	private boolean	bClientSide;
	private boolean	bNetwork;
	/**
	 * Percentages are stored exactly as parsed, with no clamping to 0..100, so a value such as 150
	 * reaches the generator unchanged.
	 */
	private int	nCSCorrelationPercent; 
	private int	nSNCorrelationPercent;
	private int nURLErrorPercent;
	/**
	 * Ratios are parsed as doubles, so "0.5" is accepted here, while the integer readers would
	 * turn it into 0.
	 */
	private double fIPsURLsRatio;
	private double fClientSessionsPagesRatio;
	/**
	 * These long fields are filled through getInt, so a value outside the int range fails to parse
	 * and becomes 0 rather than a large long.
	 */
	private long nWindowsPerSession;
	private long nAbandonedPercent;
	private long nURLsPerPage;
	private long nNumOfRecordsInStats;
	
	private boolean bConnectToCollector;
	private boolean bPrintEveryRecord;
	private boolean bPrintStats;
	private String sOutputDir;
	private String sLogsDir;
	/**
	 * Holds only the first character of the element text, or ' ' when the element is missing or
	 * empty.
	 */
	private char cURLParamsDelimiter;
	private int nDistinctURLs;
	private boolean bUseDomainsFromCollectorSettings;
	private boolean bCreateURLParams;
	private boolean bSameTitle;
	private int nTransactionTime;
	
	private boolean bSTS;

	//-------------------------------------------------------------------------------------------------------------------------
	private char getChar(Element eRoot, String name)
	{
		try
		{
			// A missing element makes getChild return null, and an empty value makes charAt(0)
			// throw. Both land in the catch, so "&" yields '&' and "" yields ' '.
			return eRoot.getChild(name).getValue().charAt(0);
		}
		catch (Exception e)
		{
			return ' ';
		}
	}
	//-------------------------------------------------------------------------------------------------------------------------
	private int getInt(Element eRoot, String name)
	{
		try
		{
			// parseInt accepts no surrounding spaces or decimals, so "250" gives 250 while " 250"
			// or "2.5" fall to the catch and give 0. This means a zero here cannot be told apart
			// from a missing element.
			return Integer.parseInt(eRoot.getChild(name).getValue());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	//-------------------------------------------------------------------------------------------------------------------------
	private double getDouble(Element eRoot, String name)
	{
		try
		{
			// Any failure, including a missing element, yields 0.0. For example, "1.75" gives 1.75
			// and "abc" gives 0.0.
			return Double.parseDouble(eRoot.getChild(name).getValue());
		}
		catch (Exception e)
		{
			return 0.0;
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	private String getString(Element eRoot, String name)
	{
		try
		{
			// The text is returned as written, with no trimming, so surrounding whitespace in the
			// XML is kept. A missing element yields "".
			return eRoot.getChild(name).getValue();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	//-------------------------------------------------------------------------------------------------------------------------
	private boolean getBool(Element eRoot, String name)
	{
		try
		{
			// Only "true" in any letter case or exactly "1" counts as true. "yes", "0", "TRUE "
			// with a trailing space, or a missing element all give false.
			String sBoolVal = eRoot.getChild(name).getValue(); 
			return sBoolVal.equalsIgnoreCase("true") || sBoolVal.equals("1");
		}
		catch (Exception e)
		{
			return false;
		}
	}	
	
	//-------------------------------------------------------------------------------------------------------------------------
	public void init(String sFilePath) throws JDOMException, IOException
	{
		// Failures to open or parse the file propagate as JDOMException or IOException to the
		// caller, unlike per-element problems, which the helpers turn into defaults.
		File file = new File(sFilePath); 
		
		SAXBuilder sBuilder = new SAXBuilder();
		// external entities are not resolved
		sBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sBuilder.build(file);
		Element eRoot = doc.getRootElement();
		// Each setting is independent, so the order of these reads does not matter. A bad value
		// affects only its own field.
		nNumberOfInstances = getInt(eRoot, NUMBER_OF_INSTANCES);
		nInstanceID = getInt(eRoot, INSTANCE_ID);
		nSocketsPerInstance = getInt(eRoot, SOCKETS_PER_INSTANCE);
		nSleepBetweenRecords = getInt(eRoot, SLEEP_BETWEEN_RECORDS);
		bServerSide = getBool(eRoot, GENERATE_SERVER_SIDE);
		bClientSide = getBool(eRoot, GENERATE_CLIENT_SIDE);
		bNetwork = getBool(eRoot, GENERATE_NETWORK);
		nCSCorrelationPercent = getInt(eRoot, CS_CORRELATION_PERCENT);
		nSNCorrelationPercent = getInt(eRoot, SN_CORRELATION_PERCENT); 
		nURLErrorPercent = getInt(eRoot, URL_ERROR_PERCENT);
		fIPsURLsRatio = getDouble(eRoot, IPS_URLS_RATIO);
		fClientSessionsPagesRatio = getDouble(eRoot, CLIENT_SESSIONS_PAGES_RATIO);
		nWindowsPerSession = getInt(eRoot, CLIENT_WINDOWS_PER_SESSION);
		nAbandonedPercent = getInt(eRoot, ABANDONED_PERCENT);
		nURLsPerPage = getInt(eRoot, URLS_PER_PAGE);
		nNumOfRecordsInStats = getInt(eRoot, NUM_OF_RECORDS_IN_STATS);
		
		// Host, output and log directories become "" when absent. Callers get no signal that a
		// value was missing.
		bConnectToCollector = getBool(eRoot, CONNECT_TO_COLLECTOR); 
		bPrintEveryRecord = getBool(eRoot, PRINT_EVERY_RECORD);
		bPrintStats = getBool(eRoot, PRINT_STATS);
		sCollectorHost = getString(eRoot, COLLECTOR_HOST);
		sOutputDir = getString(eRoot, OUTPUT_DIR);
		sLogsDir = getString(eRoot, LOGS_DIR);
		cURLParamsDelimiter = getChar(eRoot, URL_PARAMS_DELIMITER);
		nDistinctURLs = getInt(eRoot, DISTINCT_URLS);
		bCreateURLParams = getBool(eRoot, CREATE_URL_PARAMS);
		bSameTitle = getBool(eRoot, SAME_TITLE);
		nTransactionTime = getInt(eRoot, TRANSACTION_TIME);
		bSTS = getBool(eRoot, STS_ENABLED);
		
		// The port is looked up only when connecting, so with ConnectToCollector false,
		// getCollectorPort keeps returning the field default 0.
		if (bConnectToCollector)
		{
			nCollectorPort = getInt(eRoot, COLLECTOR_PORT);
			// Zero is the helper's failure value, so a missing, unparsable or literal 0 port in
			// the XML all trigger the port-file fallback.
			if (nCollectorPort == 0)
			{
				System.out.println("failed to read data port from configuration file. trying " + Constants.I4W_DEFAULT_PORT_FILE);
				nCollectorPort = getCollectorPortFromFile(Constants.I4W_DEFAULT_PORT_FILE);
			}
		}

		// This is reached with port 0 only after both the XML and the port file failed. init then
		// just prints and returns normally, leaving 0 for callers to handle.
		if (nCollectorPort == 0 && bConnectToCollector)
		{
			System.out.println("can't get port number from conf xml or collector file: '" + Constants.I4W_DEFAULT_PORT_FILE + "'");
		}	
	}
	// ------------------------------------------------------------------------------------------------------------------------------
	private int getCollectorPortFromFile(String file)
	{
		// The file is opened relative to the working directory unless Constants gives an absolute
		// path.
		File f = new File(file);
	
		// A missing file returns 0 without printing a stack trace, so init's own message is the
		// only output in that case.
		if (!f.exists())
		{
			return 0;
		}

		try
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			// Only the first line is used. For example, a file whose first line is "5600" gives
			// 5600. An empty file makes readLine return null, parseInt then throws, and the catch
			// leads to 0.
			String sPort = br.readLine();
			
			return Integer.parseInt(sPort);			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return 0;
	}
	//-------------------------------------------------------------------------------------------------------------------------
	public int getInstanceID()
	{
		// 0 means generate for any instance, and any other value restricts Main to that one
		// instance ID.
		return nInstanceID;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public boolean isClientSide()
	{
		return bClientSide;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public void setClientSide(boolean clientSide)
	{
		bClientSide = clientSide;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public int getCSCorrelationPercent()
	{
		return nCSCorrelationPercent;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public void setCSCorrelationPercent(int correlationPercent)
	{
		nCSCorrelationPercent = correlationPercent;
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	public double getIPsURLsRatio()
	{
		return fIPsURLsRatio;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setIPsURLsRatio(double psURLsRatio)
	{
		fIPsURLsRatio = psURLsRatio;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean isNetwork()
	{
		return bNetwork;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setNetwork(boolean network)
	{
		bNetwork = network;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public int getNumberOfInstances()
	{
		return nNumberOfInstances;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setNumberOfInstances(int numberOfInstances)
	{
		nNumberOfInstances = numberOfInstances;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public int getSocketsPerInstance()
	{
		return nSocketsPerInstance;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	public int getTransactionTime()
	{
		return nTransactionTime;
	}
	//-------------------------------------------------------------------------------------------------------------------------
	public void setSocketsPerInstance(int socketPerInstance)
	{
		nSocketsPerInstance = socketPerInstance;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean isServerSide()
	{
		return bServerSide;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setServerSide(boolean serverSide)
	{
		bServerSide = serverSide;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public int getSNCorrelationPercent()
	{
		return nSNCorrelationPercent;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setSNCorrelationPercent(int correlationPercent)
	{
		nSNCorrelationPercent = correlationPercent;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public int getURLErrorPercent()
	{
		return nURLErrorPercent;
	}


	//----------------------------------------------------------------------------------------------------------------------
	public void setURLErrorPercent(int errorPercent)
	{
		nURLErrorPercent = errorPercent;
	}


	//----------------------------------------------------------------------------------------------------------------------
	public double getClientSessionsPagesRatio()
	{
		return fClientSessionsPagesRatio;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setClientSessionsPagesRatio(double clientSessionsPages)
	{
		fClientSessionsPagesRatio = clientSessionsPages;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public long getWindowsPerSession()
	{
		return nWindowsPerSession;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void setWindowsPerSession(long windowsPerSession)
	{
		nWindowsPerSession = windowsPerSession;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean shouldConnect()
	{
		// Gates whether init looked up a collector port at all.
		return bConnectToCollector;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean shouldPrintEveryRecord()
	{
		return bPrintEveryRecord;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean shouldPrintStats()
	{
		return bPrintStats;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public long getNumOfRecordsInStats()
	{
		return nNumOfRecordsInStats;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public int getSleepBetweenRecords()
	{
		return nSleepBetweenRecords;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public long getAbandonedPercent()
	{
		return nAbandonedPercent;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public long getURLsPerPage()
	{
		return nURLsPerPage;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public int getCollectorPort()
	{
		return nCollectorPort;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public String getOutputDir()
	{
		return sOutputDir;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public String getLogsDir()
	{
		return sLogsDir;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public char getURLParamsDelimiter()
	{
		return cURLParamsDelimiter;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public int getDistinctURLs()
	{
		return nDistinctURLs;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean isUseDomainsFromCollectorSettings()
	{
		// Returns the field default false, because init assigns no value to this field.
		return bUseDomainsFromCollectorSettings;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean isCreateURLParams()
	{
		return bCreateURLParams;
	}


	//----------------------------------------------------------------------------------------------------------------------
	public boolean isSameTitle()
	{
		return bSameTitle;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public String getCollectorHost()
	{
		return sCollectorHost;
	}

	//----------------------------------------------------------------------------------------------------------------------
	public boolean isSTS()
	{
		// Read from the STSEnabled element. It is false when the element is missing or is neither
		// "true" nor "1".
		return bSTS;
	}
}
