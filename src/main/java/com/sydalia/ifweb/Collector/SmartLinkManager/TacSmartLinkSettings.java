/*
 * Reads the TAC SmartLink settings of one instance from its registry: a record separator, a buffer
 * size limit and a file output settings object for each of server-side and client-side records.
 * Each value is looked up with a built-in default passed alongside the key. equals compares all
 * four values, which lets TacSmartLinkManager skip reconfiguring when nothing changed.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class TacSmartLinkSettings extends AbstractSmartLinkSettings
{
	/**
	 * The server and client defaults differ only in the file-name prefix (WS_ against WC_) and the
	 * last argument. That last argument is read back through getRecType and copied unchanged into
	 * the settings built from the registry.
	 */
	private static final FileOutputManagerSettings defaultServerOutputSettings = new FileOutputManagerSettings(Constants.I4W_TAC_RAW_DIR,
			1440,10000,1000000,10*1024*1024,0,"WS_(instance-id)_(slice-start-time)_(time)","rtac","rtok",null,1);

	private static final FileOutputManagerSettings defaultClientOutputSettings = new FileOutputManagerSettings(Constants.I4W_TAC_RAW_DIR,
			1440,10000,1000000,10*1024*1024,0,"WC_(instance-id)_(slice-start-time)_(time)","rtac","rtok",null,2);

	private final FileOutputManagerSettings serverOutputSettings;
	private final FileOutputManagerSettings clientOutputSettings;

	private final String recordSeperator;
	private final int maxBufSize;


	public TacSmartLinkSettings(WebInstanceInfo instanceInfo) throws Exception
	{
		super(instanceInfo);

		Registry reg = instanceInfo.getRegistry(); 

		// In the Java literal "\\" is a single backslash, so keys are backslash-separated registry
		// paths.
		recordSeperator = reg.getString("web-collector\\smartlink\\tac\\record-separator","--------------------");

		// The registry number is cast to int; TacSmartLinkManager passes it on as the buffer
		// length limit.
		maxBufSize =(int) reg.getNumber("web-collector\\smartlink\\tac\\max-buf-size-bytes",10000);

		serverOutputSettings = getOutputSettings(reg, "web-collector\\smartlink\\tac\\server-side", defaultServerOutputSettings);
		clientOutputSettings = getOutputSettings(reg, "web-collector\\smartlink\\tac\\client-side", defaultClientOutputSettings);
	}

	/**
	 * Each key is the prefix, a backslash and a name; for example the server-side prefix plus
	 * "max-files" gives "...\tac\server-side\max-files". Every value defaults to the matching
	 * field of defaultSettings, except the charset, which defaults to "UTF-8". The record type is
	 * always copied from defaultSettings and cannot be set in the registry.
	 */
	private FileOutputManagerSettings getOutputSettings(Registry reg, String regPathPrefix, FileOutputManagerSettings defaultSettings)
	{
		long maxFiles = reg.getNumber(regPathPrefix+"\\"+"max-files", defaultSettings.getMaxFiles());
		long maxRecordsInFile = reg.getNumber(regPathPrefix+"\\"+"max-recs-in-file", defaultSettings.getMaxRecsInFile());
		long maxRecordsInTimeSlice = reg.getNumber(regPathPrefix+"\\"+"max-recs-in-timeslice", defaultSettings.getMaxRecsInSlice());
		long maxFileSize = reg.getNumber(regPathPrefix+"\\"+"max-file-size", defaultSettings.getMaxFileSize());
		long maxTimeToWriteFile = reg.getNumber(regPathPrefix+"\\"+"max-time-to-write-file", defaultSettings.getMaxTimeToWriteFile());

		String outputDir = reg.getString(regPathPrefix+"\\"+"files-path", defaultSettings.getOutputDir());
		String fileNameFormat = reg.getString(regPathPrefix+"\\"+"file-name-format", defaultSettings.getFileNameFormat());
		String fileExt = reg.getString(regPathPrefix+"\\"+"data-file-ext", defaultSettings.getDataFileExtension());
		String sigFileExt = reg.getString(regPathPrefix+"\\"+"signature-file-ext", defaultSettings.getSigFileExtension());
		String charsetName = reg.getString(regPathPrefix+"\\"+"charset-name", "UTF-8");

		FileOutputManagerSettings settings = new FileOutputManagerSettings(
				outputDir,maxFiles,maxRecordsInFile,maxRecordsInTimeSlice,maxFileSize,maxTimeToWriteFile,
				fileNameFormat,fileExt,sigFileExt,null,defaultSettings.getRecType()
		);
		
		// The charset is applied through a setter, not the constructor.
		settings.setCharsetName(charsetName);
		
		return settings;
	}

	@Override
	public String toString()
	{
		return "recordSeperator = "+recordSeperator+Constants.NEW_LINE_STR+
				"maxBufSize = "+maxBufSize+Constants.NEW_LINE_STR+
				"server-side output settings: "+serverOutputSettings.toString()+Constants.NEW_LINE_STR+
				"client-side output settings: "+clientOutputSettings.toString();
	}

	/**
	 * Only these four fields are compared, and && stops at the first difference. Anything held by
	 * AbstractSmartLinkSettings does not take part.
	 */
	@Override
	public boolean equals(Object settings)
	{
		//check by hierarchical order and stop when found a difference
		if (settings !=null && settings instanceof TacSmartLinkSettings)
		{
			TacSmartLinkSettings tacSsettings =(TacSmartLinkSettings) settings;

			return (serverOutputSettings.equals(tacSsettings.serverOutputSettings)
					&&
					clientOutputSettings.equals(tacSsettings.clientOutputSettings)
					&&
					recordSeperator.equals(tacSsettings.recordSeperator)
					&&
					maxBufSize == tacSsettings.maxBufSize);
		}
		else
			return false;
	}

	@Override
	public boolean isSmartLinkEnabled()
	{
		// The enabled flag is read live from instanceInfo rather than stored here, so it plays no
		// part in equals and does not trigger a reload.
		return instanceInfo.isSmartLinkTACEnabled();
	}

	public String getRecordSeparator() {
		return recordSeperator;
	}

	public int getMaxBufSize() {
		return maxBufSize;
	}

	public FileOutputManagerSettings getServerOutputSettings() {
		return serverOutputSettings;
	}

	public FileOutputManagerSettings getClientOutputSettings() {
		return clientOutputSettings;
	}

}
