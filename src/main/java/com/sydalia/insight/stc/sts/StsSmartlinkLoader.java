package com.sydalia.insight.stc.sts;

import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderInternal;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.sts.StsEntryProperties;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This writes the STS data to the processor_files folder
 */
public class StsSmartlinkLoader extends StsLoaderInternal 
{

	private StsEntryProperties m_properties;
	private List<String> m_smartLinkData;
	private String m_processorFolder;
	private boolean m_filesMode;
	private String m_serverName;

	public StsSmartlinkLoader(StsEntryProperties properties) throws PssInternalException {
		super(false);
		m_properties = properties;
		m_smartLinkData = new ArrayList<String>(1024);
		m_filesMode = true;
		m_processorFolder = Env.get("stc.smartlink-sts-processor-folder",
				"products/insight/FocalPoint/data_files/sts/processor_files"); 

		createProcessorFolder();
	}

	private void createProcessorFolder() {
		if(!m_filesMode)
			return;
		File file = new File(m_processorFolder);
		if(!file.exists())
			file.mkdirs();
	}

	@Override
	public void addRow(String[] data) throws PssInternalException {
		// Only the first column of each row is kept; smartlink rows are written one line per row.
		m_smartLinkData.add(data[0]);
	}


	/**
	 * 
	 * writes data of STS owner entry point to a file in processor_files folder
	 * and adds the file name to the mapping of which server deliver him. and so 
	 * later the consolidation layer will handle only it's file
	 */
	@Override
	public void commitRows() throws PssInternalException {
		try {

			writeToFile();


		} catch(Exception e) {
			throw new PssInternalException(e,"failed commiting smartlink data");
		}
	}

	private void writeToFile() throws Exception {

		String filePath = m_processorFolder + "/" + m_properties.getSmartLinkFileName();
		StsParseFileName parseFileName = new StsParseFileName(m_properties.getSmartLinkFileName());
		// The timeslice is in seconds and I3Time is in milliseconds, hence the *1000; files older
		// than the recovery window are never written.
		if (parseFileName.getTimeslice() * 1000l + StsDataSingleton.getInstance().maxTimeToRecover < I3Time.getTime()){
			StsDataSingleton.getInstance().logger.config("Won't create file older than 24 hours, file: " +
					m_properties.getSmartLinkFileName() + " timeslice in seconds: " + parseFileName.getTimeslice() +
					" time now in milis: " + I3Time.getTime());
			return ;   //we don't create files for timeslices older than the recovery period
		}
		
		new EnhancedFile(filePath).createFoldersForFile();
		// The file is opened in append mode, so several commits for the same smartlink file add to
		// one file.
		FileOutputStream out = new FileOutputStream(filePath,true);
		try {
			for (String data : m_smartLinkData) {
				out.write((data + "\n").getBytes("UTF-8"));
			
			}
		} finally {
			out.close();
		}
		m_smartLinkData.clear();

		// The name is recorded only after a successful write, so reportEndOfStream processes only
		// files that exist.
		StsSmartlinkFiles.addServerFile(m_serverName, m_properties.getSmartLinkFileName());
	}

	@Override
	public boolean isSmartlink() {
		return true;
	}

	public String getDataFileName() {
		return m_properties.getSmartLinkFileName();
	}

	/**
	 * the end of stream marked via server name, so that the consolidation layer will know
	 * what files to process of the server.
	 */
	@Override
	public void reportEndOfStream(String server) {
		LinkedList<String> files = StsSmartlinkFiles.getServerFiles(server);

		if ( (files != null) && (!files.isEmpty()) ){
			StsDataRetriver m_smartLinkstsProcessor = new StsDataRetriver();
			m_smartLinkstsProcessor.processData(files);
			// The list is cleared only after processData returns, so files added during processing
			// are dropped with it.
			StsSmartlinkFiles.cleanServerFiles(server);
		}
	}

	public void setServerName(String serverName){
		this.m_serverName = serverName;
	}
}
