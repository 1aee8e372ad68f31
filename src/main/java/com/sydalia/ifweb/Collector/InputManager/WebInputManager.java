/*
 * Assembles the socket listener settings that the collector's input layer starts from, then
 * registers itself with the control manager. init creates a fresh logger, reads the collector
 * registry, and fills the static InputManagerUtils state (user agents, logger, charset). It adds a
 * web listener when the registry exists and instances run on this server, and a DotNet listener in
 * remote mode. Both listeners read the same delimited-record registry keys, but they differ in
 * defaults, record factory, counters file and port file writer.
 */
package com.sydalia.ifweb.Collector.InputManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.InputManager.AbstractInputManager;
import com.sydalia.end2end.collector.InputManager.SocketListenerSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.CollectorRecords.DotNetRecordFactory;
import com.sydalia.ifweb.Collector.CollectorRecords.WebRecordFactory;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.UserAgent;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class WebInputManager extends AbstractInputManager
{
	/**
	 * Only suppresses the version banner on later init calls; nothing here sets it back to true.
	 */
	private boolean bFirstInit = true;
	
	/**
	 * Called only from init after the collector registry was found non-null, which is why it
	 * dereferences getCollectorRegistry() without a check.
	 */
	private SocketListenerSettings createSocketListenerSettings() throws Exception
	{
		String regSep = "\\";
		WebConfigurationManager webConfManager = (WebConfigurationManager) confManager.getSpecificConfManager();

		// Delimited record input parameters:
		// web-collector\input\delimited-record\field-separator
		// web-collector\input\delimited-record\record-separator
		// web-collector\input\delimited-record\readable-field-separator

		String fieldSeparatorStr = webConfManager.getCollectorRegistry().getString(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "field-separator", "\n");
		String recordSeparatorStr = webConfManager.getCollectorRegistry().getString(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "record-separator",
				"\n@\n");
		String debugFieldSeparatorStr = webConfManager.getCollectorRegistry().getString(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "readable-field-separator",
				",");

		// Only the first character of each separator reaches the record factory, e.g. a configured
		// "||" splits fields on '|', while the full strings go into the listener settings.
		WebRecordFactory recordFactory = new WebRecordFactory(Constants.RECORD_TYPE_UNDEFINED, Constants.INPUT_FORMAT_DELIMITED_VALUES,
				fieldSeparatorStr.charAt(0), debugFieldSeparatorStr.charAt(0), logger);

		int socketType = 0;

		// default data port 20999
		int port = (int) webConfManager.getCollectorRegistry().getNumber("web-collector" + regSep + "preferred-data-port",
				Constants.DEFAULT_PREFERRED_DATA_PORT);
		String portFilePath = webConfManager.getCollectorRegistry().getString("web-collector" + regSep + "data-port-file",
				Constants.DEFAULT_DATA_PORT_FILE);
		File portFile = new File(portFilePath);

		int recordLengthSize = (int) webConfManager.getCollectorRegistry().getNumber(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "length-field-size", 5);
		int initialRecordMaxLength = (int) webConfManager.getCollectorRegistry().getNumber(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "initial-max-record-size",
				Constants.DEFAULT_INITIAL_MAX_RECORD_SIZE);
		int readTimeout = (int) webConfManager.getCollectorRegistry().getNumber(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "read-timeout-ms", Constants.DEFAULT_READ_TIMEOUT_MS);

		// Falls back to the platform charset rather than the UTF-8 that init hands to
		// InputManagerUtils, so without this key the listener and user-agent decoding can use
		// different charsets.
		String charsetName = webConfManager.getCollectorRegistry().getString(
				"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "charset-name",
				Charset.defaultCharset().name());

		String countersLogName = Constants.COUNTERS_DIR + "psww_socklisten" + ".count";
		// WebPortFileWriter publishes the chosen port as a plain file at portFilePath.
		SocketListenerSettings socketSettings = new SocketListenerSettings(socketType, port, portFile, recordFactory,
				fieldSeparatorStr, debugFieldSeparatorStr, recordSeparatorStr, recordLengthSize,
				initialRecordMaxLength, readTimeout, countersLogName, new WebPortFileWriter());
		socketSettings.setCharsetName(charsetName);

		return socketSettings;
	}

	/**
	 * Unlike the web variant this tolerates a missing collector registry, since init calls it in
	 * remote mode even when the registry is null; every value then comes from the local defaults
	 * below.
	 */
	private SocketListenerSettings createDotNetSocketListenerSettings() throws Exception
	{
		String regSep = "\\";
		
		final String SEPARATOR = "###";
		final String DEFAULT_PORT_FILE_PATH = "products/dotnet/config/sslModeConfig.xml";
		final int DEFAULT_PORT = 20888;
		
		WebConfigurationManager webConfManager = (WebConfigurationManager) confManager.getSpecificConfManager();

		
		String fieldSeparatorStr = SEPARATOR;
		String recordSeparatorStr = "\n@\n";
		String debugFieldSeparatorStr = SEPARATOR;
		
		// These defaults stand whenever the registry is null, e.g. the listener then uses port
		// 20888, splits fields on "###" and records on "\n@\n", with a 5-character length field,
		// an initial max record size of 2000 and a read timeout of 2000.
		int port = DEFAULT_PORT;
		String portFilePath = DEFAULT_PORT_FILE_PATH;
		int recordLengthSize = 5;
		int initialRecordMaxLength = 2000;
		int readTimeout = 2000;
		String charsetName = Charset.defaultCharset().name();
		if (webConfManager.getCollectorRegistry() != null)
		{
			fieldSeparatorStr = webConfManager.getCollectorRegistry().getString(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "field-separator", SEPARATOR);
			recordSeparatorStr = webConfManager.getCollectorRegistry().getString(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "record-separator",
					"\n@\n");
			debugFieldSeparatorStr = webConfManager.getCollectorRegistry().getString(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "readable-field-separator",
					SEPARATOR);
			
			// These are the same registry keys as the web listener, so they are only read when the
			// web listener is not created; otherwise the defaults apply.
			if (!confManager.instances().hasInstancesOnServer())
			{
				port = (int) webConfManager.getCollectorRegistry().getNumber("web-collector" + regSep + "preferred-data-port",
						DEFAULT_PORT);
				portFilePath = webConfManager.getCollectorRegistry().getString("web-collector" + regSep + "data-port-file",
						DEFAULT_PORT_FILE_PATH);
			}
			// The current values are passed as fallbacks, so an absent key keeps 5, 2000 and 2000.
			recordLengthSize = (int) webConfManager.getCollectorRegistry().getNumber(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "length-field-size", recordLengthSize);
			initialRecordMaxLength = (int) webConfManager.getCollectorRegistry().getNumber(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "initial-max-record-size",
					initialRecordMaxLength);
			readTimeout = (int) webConfManager.getCollectorRegistry().getNumber(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "read-timeout-ms", readTimeout);

			charsetName = webConfManager.getCollectorRegistry().getString(
					"web-collector" + regSep + "input" + regSep + "delimited-record" + regSep + "charset-name",
					Charset.defaultCharset().name());
		}
		// The DotNet factory receives the whole separator string, whereas the web factory gets
		// only its first character.
		DotNetRecordFactory recordFactory = new DotNetRecordFactory(fieldSeparatorStr, logger);
		
		int socketType = 0;

		
		// By default this is the XML config file whose collector-port element DotNetPortFileWriter
		// rewrites, not a plain port file.
		File portFile = new File(portFilePath);

		String countersLogName = "products/dotnet/support/psdn_socklisten" + ".count";
		SocketListenerSettings socketSettings = new SocketListenerSettings(socketType, port, portFile, recordFactory,
				fieldSeparatorStr, debugFieldSeparatorStr, recordSeparatorStr, recordLengthSize,
				initialRecordMaxLength, readTimeout, countersLogName, new DotNetPortFileWriter());
		socketSettings.setCharsetName(charsetName);

		return socketSettings;
	}
	
	
	@Override
	public boolean init() throws Exception
	{
		// Repeated calls do nothing until bAlreadyInit is cleared, so settings are built once per
		// init cycle.
		if (bAlreadyInit)
		{
			return true;
		}
		
		// The logger is created first because the record factories, InputManagerUtils and the log
		// calls below all use this field.
		setLogger();
		
		if(bFirstInit)
			logger.info("6530402", "i4w input manager version: 9.6.3.98 (05/13/2015)", "I4W input manager",
					"9.6.3.98 (05/13/2015)");
		
		WebConfigurationManager webConfManager = (WebConfigurationManager) confManager.getSpecificConfManager();


		Registry collectorRegistry = webConfManager.getCollectorRegistry();
		
		String charsetName = "UTF-8"; // default
		// Replaced on each init so settings from an earlier cycle are dropped; it can end with
		// zero, one or two entries.
		socketSettings = new ArrayList<SocketListenerSettings>(1);

		if(collectorRegistry != null)
		{		
			charsetName = collectorRegistry.getString("web-collector\\input\\delimited-record\\charset-name", "UTF-8");		
			
			// Seeding the user agents here spares InputManagerUtils its lazy load on first use;
			// with no registry that lazy load still happens.
			UserAgent[] userAgents = WebConfigurationManager.getConfManager().getUserAgentsList();

			InputManagerUtils.setUserAgents(userAgents);

			// The same condition keeps the DotNet listener on its default port and port file.
			if (confManager.instances().hasInstancesOnServer())
			{
				socketSettings.add(createSocketListenerSettings());
			}
		}
		else
		{
			logger.config("web is not installed");
		}
				
		// set utils members
		InputManagerUtils.setLogger(logger);
		//set charset
		InputManagerUtils.setCharset(charsetName);

		// Depends only on remote mode, not on whether the registry exists.
		if (BasicConfigurationManager.isRemoteMode())
		{
			socketSettings.add(createDotNetSocketListenerSettings());
		}
		
		// Registration happens only after the settings list is complete.
		CollectorRunTime.getControlManager().addControllable(this);

		bFirstInit = false;
		
		bAlreadyInit = true;
		return bAlreadyInit;
	}



	@Override
	public void setLogger()
	{
		logger = new AppLogger("input");
	}
}
