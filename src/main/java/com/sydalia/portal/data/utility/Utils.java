/*
 * Shared static helpers for the import and export tools: absolute paths built from the
 * catalina.home system property, recursive copy and delete of folder trees, XML and properties
 * file I/O, zip extraction that refuses entries resolving outside the target folder, and a rename
 * table for WAR name fragments. One static FileAppender field serves both import and export
 * logging. Whichever init method runs while it is null decides the log file, and later init or
 * reset calls return that same appender. Only closeAppender clears it, so the next run opens a new
 * file.
 */
package com.sydalia.portal.data.utility;

import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Utils {
	
	private static final Logger m_loggerUtils = Logger.getLogger(Utils.class.getName());

	public static final String ADAPTERS_FOLDER_NAME = "adapter";
	public static final String DATA_SOURCES_FOLDER_NAME = "data_sources";
	public static final String DB_ADAPTER_JARS_FOLDER_NAME = "db_adapter_jars";
	public static final String DB_DATA_FOLDER_NAME = "dbData";
	
	/**
	 * Archive names returned by the export subclasses' getZipFileName; Export.init deletes the
	 * file of that name from the export folder before each run.
	 */
	public static final String EXPORT_V22_ZIP_FILE_NAME = "asd_v22_export.zip";
	public static final String EXPORT_V9_ZIP_FILE_NAME = "asd_v9_export.zip";
	
	//String normalization
	public static final String BEGIN_INSERT = "$BEGIN_INSERT$";
	public static final String END_INSERT = "$END_INSERT$";
	
	//Log files names
	public static final String IMPORT_LOG_FILE_NAME = "import.log";
	public static final String EXPORT_LOG_FILE_NAME = "export.log";

	//DB Types
	public static final String STRINGTYPE = "String";
	public static final String DOUBLETYPE = "Double";
	public static final String TIMESTAMPTYPE = "Timestamp";
	public static final String INTEGERTYPE = "Integer";
	public static final String BOOLEANTYPE = "Boolean";
	public static final String NULLTYPE = "NULL";

	public static final  String SPACETAB = "!~space~!";
	/**
	 * The one appender behind both import.log and export.log; null means none is open. It is set
	 * by the init methods, read by getAppender and cleared only by closeAppender.
	 */
	private static FileAppender appender = null;

	/**
	 * Read once at class load. If catalina.home is unset this is null, and every path below starts
	 * with the text "null", e.g. "null/asd_conf".
	 */
	public static final String ABS_SERVER_PATH = System.getProperty("catalina.home");
	
	public final static String STR_ABS_PRECISE_DATA_DIR_PATH = ABS_SERVER_PATH + "/asd_conf";
	public final static String STR_ABS_CRYPTE_DIR_PATH = STR_ABS_PRECISE_DATA_DIR_PATH + "/data-sources-crypt";
	public final static String STR_ABS_ADTAPTER_DATA_DIR_PATH = STR_ABS_PRECISE_DATA_DIR_PATH + "/adapters_data";
	public final static String STR_ABS_ADTAPTER_DATA_FILE_PATH = STR_ABS_ADTAPTER_DATA_DIR_PATH + "/adapters.xml";

	// Absolute path to import folders
	public final static String STR_ABS_PRECISE_IMPORT =	ABS_SERVER_PATH + "/import";
	// Absolute path to export folders
	public final static String STR_ABS_PRECISE_EXPORT =	ABS_SERVER_PATH + "/export";
	// Absolute path to import history folder
	public final static String STR_ABS_PRECISE_IMPORT_HISTORY = STR_ABS_PRECISE_IMPORT + "/history";
	public final static String STR_ABS_PRECISE_IMPORT_TEMP = STR_ABS_PRECISE_IMPORT	+ "/temp";
	public final static String STR_ABS_PRECISE_IMPORT_CRYPTE_DIR_PATH = STR_ABS_PRECISE_IMPORT_TEMP + "/" + DATA_SOURCES_FOLDER_NAME;
	public final static String STR_ABS_PRECISE_IMPORT_ADAPTERS_FILE_PATH = STR_ABS_PRECISE_IMPORT_TEMP + "/" + ADAPTERS_FOLDER_NAME +"/adapters.xml";
	public final static String STR_ABS_PRECISE_DBAADAPTERS_JARS_DIR_PATH = ABS_SERVER_PATH	+ "/webapps/DBAdapter/WEB-INF/lib";
	public final static String STR_ABS_PRECISE_IMPORT_DBAADAPTERS_JARS_DIR_PATH = STR_ABS_PRECISE_IMPORT_TEMP + "/" + DB_ADAPTER_JARS_FOLDER_NAME;
	public final static String STR_ABS_PRECISE_IMPORT_TABLE_SQL_DIR_PATH = STR_ABS_PRECISE_IMPORT_TEMP + "/" + DB_DATA_FOLDER_NAME;
	public static final String TEMP_FOLDER_NAME = "temp";
	/**
	 * Parent of the per-run working folders that Export creates, e.g.
	 * <home>/temp/ASD_export_<millis>.
	 */
	public static final String STR_ABS_PRECISE_TEMP_DIR_PATH = ABS_SERVER_PATH + "/" + TEMP_FOLDER_NAME;
	
	//Remove directory and all directories under it
	public static boolean deleteDirectory(File path) {
		// Children are removed first because File.delete only removes empty folders; path is
		// expected to be a folder whenever it exists. A child that cannot be removed is not
		// reported directly: it leaves the folder non-empty, so the final delete fails.
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// False when the path did not exist or something inside it could not be removed.
		return (path.delete());
	}

	/**
	 * Walks the source tree depth first, creating each missing target folder and copying every
	 * file over any existing one. A missing source is not a folder, so it reaches copyBinaryFile,
	 * which returns without copying.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
			}
			
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		} else {
			
			copyBinaryFile(sourceLocation, targetLocation);
		}
	}

	
	/**
	 * Same walk as copyDirectory, but files already present in the target are kept, so only new
	 * files are added.
	 */
	public static void copyDirectoryWithoutOverrideFiles(File sourceLocation, File targetLocation) throws IOException {
		
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
			}
			
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectoryWithoutOverrideFiles(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		} else {
			
			copyBinaryFile(sourceLocation, targetLocation, false);
		}
	}
	
	
	public static void copyBinaryFile(File source, File destination, Boolean override) throws IOException {

		if(override){
			copyBinaryFile(source, destination);
		} else if(!destination.exists() || !destination.isFile()){
			copyBinaryFile(source, destination);
		}
	}
	/**
	 * Copies one byte per read and write call, with no buffering. A missing source returns
	 * quietly. An IOException while opening or copying is logged at debug and swallowed, so the
	 * method returns normally after a failed copy; only an exception from close reaches the
	 * caller.
	 */
	public static void copyBinaryFile(File source, File destination) throws IOException {

		if (!source.exists()) {
			return;
		}

		FileInputStream fSource = null;
		FileOutputStream fDestination = null;
		try {
			int c;
			fSource = new FileInputStream(source);
			fDestination = new FileOutputStream(destination);

			while ((c = fSource.read()) != -1) {
				fDestination.write(c);
			}
		} catch (IOException e) {
		m_loggerUtils.debug("Faild to copy File " + source.getAbsolutePath() + " To " + destination.getAbsolutePath());

		} finally {
			if (fSource != null) {
				fSource.close();
			}
			if (fDestination != null) {
				fDestination.close();
			}
		}
	}

	/**
	 * Returns the root element of the parsed file, or null for any Throwable, including a missing
	 * file or malformed XML, so callers must check for null.
	 */
	public static Element getXmlElementFromFile(final String strPath) {
		Element xmlElem = null;
		try {
			XmlBuilder xb = null;
			xb = new XmlBuilder(new File(strPath));
			xmlElem = xb.getDocument().getRootElement();
		} catch (Throwable e) {
			return null;
		}
		return xmlElem;
	}

	/**
	 * Does nothing if either argument is null.
	 */
	public static void writeXMLToFile(Element xmlElement, String fileName) throws Exception {
		
	
		if (fileName != null && xmlElement != null) {

			// Default XMLOutputter format; FileWriter creates or truncates the file and writes in
			// the platform default encoding.
			XMLOutputter xmlOutput = new XMLOutputter();

			FileWriter fw = new FileWriter(fileName);
			xmlOutput.output(xmlElement, fw);
			fw.close();

		}
	}
	
	 /**
	  * Errors, including a missing file, are logged and the same exception is rethrown; the stream
	  * is closed in finally either way.
	  */
	 public static Properties loadPropertiesFile(String propsName) throws Exception {
		 
		 FileInputStream fis = null;
		 Properties props = new Properties();
		   
		 try {
			File file = new File(propsName);
			fis = new FileInputStream(file);
			props.load(fis);
		 }
		 catch(Exception e) {
			 m_loggerUtils.error("Failed to load properties file from: " + propsName, e);
			 throw e;
		 }
		 finally {
			 if(fis != null) {
				 fis.close();
			 }
		 }
		 
		 return props;
	 }
	 
	 public static final void unzip(File zip, File extractTo) {
		    try {
		        ZipFile archive = new ZipFile(zip);
		        Enumeration e = archive.entries();
		        while (e.hasMoreElements()) {
		            ZipEntry entry = (ZipEntry) e.nextElement();
		            File file = new File(extractTo, entry.getName());
		            // Guards against entry names such as "../x" or absolute paths. With extractTo
		            // /data/out, entry "../evil.txt" resolves to /data/evil.txt and is rejected.
		            // The exception ends extraction in the catch below, and entries already
		            // written stay in place.
		            if (!isInsideFolder(extractTo, file)) {
		                throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
		            }
		            // A directory entry only creates its folder, and an existing folder is left
		            // as it is.
		            if (entry.isDirectory()) {
		                file.mkdirs();
		            } else {
		                // Needed when a file entry comes before its folder entry, or when the
		                // archive has no folder entries at all.
		                if (!file.getParentFile().exists()) {
		                    file.getParentFile().mkdirs();
		                }

		                InputStream in = archive.getInputStream(entry);
		                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

		                byte[] buffer = new byte[8192];
		                int read;

		                // read returns -1 at the end of the entry; each chunk of up to 8192 bytes
		                // is written as it is read.
		                while (-1 != (read = in.read(buffer))) {
		                    out.write(buffer, 0, read);
		                }

		                in.close();
		                out.close();
		            }
		        }
		        archive.close();
		    } catch (Exception e) {
		        // Every failure, including a rejected entry, is only logged. The caller gets no
		        // result or exception that tells a partial extraction from a full one.
		        m_loggerUtils.error(e);
		    }
		}

	 /**
	  * Canonical paths resolve "..", "." and symbolic links before the comparison, so the test is
	  * made on real locations.
	  */
	 private static boolean isInsideFolder(File folder, File file) throws IOException {
		 String folderPath = folder.getCanonicalPath();
		 String filePath = file.getCanonicalPath();
		 // The separator is added so a sibling folder with the same prefix fails: /data/outside/a
		 // does not start with /data/out/. A folder path that already ends with the separator,
		 // such as a root, is used as it is.
		 return filePath.equals(folderPath) || filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
	 }
	 
	 	
	 /**
	  * Doubles every single quote, so it's becomes it''s. replaceAll treats the pattern as a
	  * regex, but a single quote has no special meaning there.
	  */
	 public static String getXmlValidDataString(String text) {

	 		text =	text.replaceAll("'", "''");
     		
		return text;
	 }

	 /**
	  * Creates the appender only when none is open. Because the field is shared, a call while the
	  * export appender is open returns that one, and import logging then goes to export.log. If
	  * creation fails, the field stays null and null is returned.
	  */
	 public static FileAppender initImportAppender(){
		
		 if (appender == null) {
			PatternLayout layout = new PatternLayout();
			// Each line holds the level, the last part of the logger name, a timestamp and the
			// message.
			String conversionPattern = "[%p][%c{1}] [%d{yyyy.MM.dd HH:mm:ss}] %m%n";

			layout.setConversionPattern(conversionPattern);
			try {
				// Same folder as STR_ABS_PRECISE_IMPORT; the two-argument FileAppender appends to
				// an existing file.
				appender =	new FileAppender(layout, ABS_SERVER_PATH + "/import/" + IMPORT_LOG_FILE_NAME);

			} catch (Exception e) {
				m_loggerUtils.error("Faild to create appender");

			}
		}
		return appender;
	 }
	 
	 /**
	  * Same as initImportAppender but for export.log under the export folder, sharing the same
	  * single field.
	  */
	 public static FileAppender initExportAppender(){
			
		 if (appender == null) {
			PatternLayout layout = new PatternLayout();
			String conversionPattern = "[%p][%c{1}] [%d{yyyy.MM.dd HH:mm:ss}] %m%n";

			layout.setConversionPattern(conversionPattern);
			try {
				appender =	new FileAppender(layout, STR_ABS_PRECISE_EXPORT + "/" + EXPORT_LOG_FILE_NAME);

			} catch (Exception e) {
				m_loggerUtils.error("Faild to create appender");

			}
		}
		return appender;
	 }
	 
    /**
     * Creates an appender only when none is open; an open one is not replaced.
     */
    public static void resetImportAppender(){
	
		if (appender == null) {
			initImportAppender();
		}
	}
    
    public static void resetExportAppender(){
    	
		if (appender == null) {
			initExportAppender();
		}
	}
    
	/**
	 * Does nothing when no appender is open. Clearing the field lets the next init call open a new
	 * file.
	 */
	public static void closeAppender(){
		
		if(appender != null){
			appender.close();
		}
		
		appender = null;
	}
	
	
	/**
	 * May be null when no appender is open or its creation failed.
	 */
	public static FileAppender getAppender(){
		return appender;
	}

	/**
	 * Applies the rules in order, and each replaceAll treats its first argument as a regex, so the
	 * dot in WAR_siebel_8.5 matches any character. The numeric-prefixed rules must run before the
	 * bare ones. If WAR_i3v8_Base ran first, 200765112934_WAR_i3v8_Base would become
	 * 200765112934_WAR_precise_Base. The prefixed rule, which yields
	 * 2007651129340_WAR_precise_Base, would then never match.
	 */
	public static String getNewValueForWarsNames(String oldValue) {
		
		String newValue = oldValue;
		newValue = newValue.replaceAll("200765112934_WAR_i3v8_Base", "2007651129340_WAR_precise_Base");
		newValue = newValue.replaceAll("200765155848_WAR_businessviews_", "2007651558481_WAR_precise_Base_");
		newValue = newValue.replaceAll("200765112934_WAR_i3v85_Base", "2007651129340_WAR_precise_Base");
		newValue = newValue.replaceAll("200765155848_WAR_businessviewsI3v85", "2007651558481_WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_i3v8_Alerts", "WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_i3v8_Base", "WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_i3v85_Alerts", "WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_i3v85_Base", "WAR_precise_Base");
		// Must come before the WAR_businessviews rule, or WAR_businessviewsI3v85 would become
		// WAR_precise_BaseI3v85.
		newValue = newValue.replaceAll("WAR_businessviewsI3v85", "WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_businessviews", "WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_siebel_8.5", "WAR_precise_Base");
		newValue = newValue.replaceAll("WAR_web_transaction", "WAR_TPM_portlet_pack");
		
		return newValue;
	}
}
