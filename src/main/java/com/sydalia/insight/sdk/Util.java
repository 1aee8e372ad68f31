/*
 * Static helpers for a plugin tool. They read a technology code from standard input, create or
 * recursively delete files and directories, and build relative paths and file names keyed by that
 * code. Most published paths are built on techPublishDir, so changing that base moves the
 * Foresight, tmp, resource and arm paths with it. Dictionary files sit under PsiConstants.ETC_DIR,
 * and the DDML control name also depends on the database type reported by QueryUtil.
 */
package com.sydalia.insight.sdk;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.focalManager.HarvesterServersProducer;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class Util {

	public static final String GUI_INI_PATH = "products/gui/website/webapps/i3/Insight/init/"; 

	/**
	 * Reads one line expecting "tech_code <code>": the text before the first space must equal
	 * tech_code, and everything after it is returned, e.g. "tech_code ABC" gives "ABC". A line
	 * with no space makes indexOf return -1 and substring throw, and end of input gives a null
	 * line that fails in the StringBuffer constructor. All such cases become PluginException
	 * 3010432 carrying the raw input.
	 */
	public static String retrieveTechCode() throws PluginException {
		String token=null;
		StringBuffer stdin = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			stdin = new StringBuffer(in.readLine()); //read stdin "tech_code <code>"
			token = stdin.substring(0,stdin.indexOf(" "));
			if (!token.equals("tech_code")) {
				// Sends a wrong keyword to the same PluginException as a parse error.
				throw new Exception();
			}
			token = stdin.substring(stdin.indexOf(" ") + 1, stdin.length());
		} catch (Exception e) {
			throw new PluginException("3010432",null,null,
					new String[]{ "plugin/out", "unknown","stdin"+stdin },null);
		}
		return token;
	}

	/**
	 * Reads lines only while the reader reports data ready without blocking, so it returns as soon
	 * as no buffered input remains instead of waiting for end of stream.
	 */
	public static void readStdinTillEOF() throws PluginException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			while (in.ready()) {
				in.readLine(); //read EOF 
			}
		} catch (Exception e) {
			throw new PluginException("3010432",null,null,
					new String[]{ "plugin/out", "error reading eof" },null);
		}
	}

	/**
	 * Creates only the last path element, so a missing parent makes mkdir fail with
	 * PluginException 3010392. An existing file or directory of that name counts as success.
	 */
	public static void mkdir(String fileName) throws PluginException {
		File file = new File(fileName);
		if (file.exists()) {
			return;
		}
		if (!file.mkdir()) {
			throw new PluginException("3010392",null,new String[]{fileName},null,null);
		}
	}

	/**
	 * Deletes depth-first, removing a directory's contents before the directory itself, since
	 * File.delete fails on a non-empty directory. A missing path does nothing, and the first
	 * failed delete stops with PluginException 3010013 naming that path.
	 */
	public static void deleteFile(String fileName) throws PluginException {
		File file = new File(fileName);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] ff = file.listFiles();
				for (int i=0; i<ff.length; i++) {
					deleteFile(ff[i].getPath());
				}
			}
			if (!file.delete()) {
				throw new PluginException("3010013",null,new String[]{fileName},null,null);
			}
		}
	}

	public static String techPublishDir(String tech_code) {
		return "products/insight/plug-in/dist_files/"+tech_code+"/";
	}

	public static String techPublishDirForesight(String tech_code) {
		// Foresight files are published under the launch/ subdirectory
		return techPublishDir(tech_code)+"launch/";
	}

	public static String tmpDir(String tech_code) {
		return techPublishDir(tech_code) + "tmp/";
	}

	public static String techHarvesterDir(String tech_code) {
		return HarvesterServersProducer.techHarvesterDestDir(tech_code);
	}

	public static String publishedFileName(String fileName, String tech_code) {
		return techPublishDir(tech_code)+fileName;
	}

	public static String publishedFileNameForesight(String fileName, String tech_code) {
		return techPublishDirForesight(tech_code)+fileName;
	}

	public static String localETDFileName(String tech_code) {
		return "etd-"+tech_code+".xml";
	}

	/**
	 * Returns the text between the first and second hyphen, e.g. "res-fr-x.xml" gives "fr"; a name
	 * with no hyphen throws ArrayIndexOutOfBoundsException.
	 */
	public static String resourceLang(String fileName) {
		return fileName.split("-")[1];
	}

	public static String resourceTargetName(String fileName, String tech_code) {
		return "resSDK"+tech_code+".xml";
	}

	public static String resourceLocalDir(String fileName) {
		return "language/" + Util.resourceLang(fileName) + "/";
	}

	/**
	 * Example: fileName "res-fr-x.xml" with tech code "ABC" gives
	 * products/insight/plug-in/dist_files/ABC/language/fr/resSDKABC.xml.
	 */
	public static String resourceLocalFullName(String fileName, String tech_code) {
		return publishedFileName(resourceLocalDir(fileName) + resourceTargetName(fileName, tech_code),tech_code); 
	}

	public static String ddmlFileName(String tech_code) {
		return "ps_is"+tech_code+"_db_entities.xml";
	}

	public static String ddmlControlFileName(String tech_code) throws InsightException {
		final String PW_DBMS_REG_ENTRY =
			"/registry/products/pw/focalpoint/database/dbms";
		// Tech code "ABC" with database type "x" gives "isabc_x_ddmls.xml"; a failed lookup
		// propagates as InsightException.
		String dbmsKind = QueryUtil.getDBType();
		return "is"+EnhancedString.lower(tech_code)+"_"+dbmsKind+"_ddmls.xml";
	}

	public static String guiApiFileName(String tech_code) {
		return tech_code+"-api.xml";
	}

	public static String guiEntityFileName(String tech_code) {
		return tech_code+"-entity.xml";
	}

	public static String guiDisplayFileName(String tech_code) {
		return tech_code+"-display.xml";
	}

	public static String guiFilterFileName(String tech_code) {
		return tech_code+"-filter-entity.xml";
	}

	public static String guiResourceFileName(String tech_code) {
		return "resServer-"+tech_code+".xml";
	}

	// This is the same as the entity file name except that
	// the tech_code is converted to lower case.
	public static String guiFSlaunchFileName(String tech_code) {
		return EnhancedString.lower(tech_code)+"-entity.xml";
	}

	/**
	 * The dictionary files below sit directly in PsiConstants.ETC_DIR, with no per-tech
	 * subdirectory, so only the file name carries the tech code.
	 */
	public static String dictFileName(String tech_code) {
		return PsiConstants.ETC_DIR+ "fields_"+tech_code+".dat";
	}

	public static String snapshotDictFileName(String tech_code) {
		return PsiConstants.ETC_DIR+ "snapshot-dictionary-"+tech_code+".xml";
	}

	public static String loadDictFileName(String tech_code) {
		return PsiConstants.ETC_DIR+ "loadFieldsInfo-"+tech_code+".dat";
	}

	public static String grpDictFileName(String tech_code) {
		return PsiConstants.ETC_DIR+ "group-dictionary-"+tech_code+".xml";
	}

	public static String armFileName(String tech_code) {
		return techPublishDir(tech_code)+"armsdk_config.xml";
	}
}
