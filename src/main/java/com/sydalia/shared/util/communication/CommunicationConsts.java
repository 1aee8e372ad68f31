/*
 * Central constants for the communication layer: product codes read from each registered product
 * class at class load, path alias fragments, the root-folder property name, the encoding and
 * config file names. PATH_CONFIG and PATH_ENTRIES are derived from CommunicationRootFolder and can
 * be recomputed with reset().
 */
package com.sydalia.shared.util.communication;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.File;

public class CommunicationConsts {
	public static final String PRODUCTCODE_INDEPTH_J2EE = RegisteredProductJ2ee.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_INDEPTH_DB2 = RegisteredProductDb2.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_INDEPTH_ORACLE = RegisteredProductOracle.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_INDEPTH_MSSQL = RegisteredProductSqlServer.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_INDEPTH_TRANSACTIONS = RegisteredProductWeb.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_INFRA = RegisteredProductInfrastructure.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_INSIGHT = RegisteredProductInsight.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_FORSIGHT = RegisteredProductForesight.PRODUCT_CODE
			.getCode();
	public static final String PRODUCTCODE_PULSE = RegisteredProductAlertsPoint.PRODUCT_CODE
			.getCode();
	/**
	 * The one product code given as a literal rather than read from a registered product class.
	 */
	public static final String PRODUCTCODE_SAVANT = "PD";
	public static final String PRODUCTCODE_PW = RegisteredProductPw.PRODUCT_CODE
			.getCode();

	public static final String ALIAS_INSTALLATION = "/install_id/";
	public static final String ALIAS_SERVER_AND_CODE = "/server_n_code/";
	public static final String ALIAS_SERVER_ID = "/server_id/";
	public static final String ALIAS_PRODUCT_AND_CODE = "/product_n_code/";
	public static final String ALIAS_MAIN = "/main";
	public static final String ALIAS_PROXY = "/proxy/";
	public static final String ALIAS_APPLICATION_NAME = "/application_name/";
	public static final String ALIAS_SERVER_AND_PORT = "/server_n_port/";

	public static final String ROOT_FOLDER_PROPERTY = "I3_ROOT_FOLDER";
	public static final String ENCODING = "UTF-8";
	/**
	 * Relative to the communication root folder; on Unix this is infra/listener/etc.
	 */
	public static final String PATH_RELATIVE_CONFIG = "infra" + File.separator
			+ "listener" + File.separator + "etc";
	public static final String FILENAME_SITE_CONFIG = "i3fp.xml";
	public static final String FILENAME_LOCAL_CONFIG = "listener_ports.xml";
	/**
	 * Not final: reset() reassigns both, so readers see the root folder that was current at the
	 * last reset.
	 */
	public static String PATH_CONFIG, PATH_ENTRIES;

	static {
		reset();
	}

	/**
	 * The paths are computed once when the class loads, so a later setRootFolder call shows here
	 * only after reset() runs again. E.g. root /opt/x on Unix gives PATH_CONFIG
	 * /opt/x/infra/listener/etc and PATH_ENTRIES /opt/x/infra/listener/etc/entries.
	 */
	public static void reset() {
		PATH_CONFIG = CommunicationRootFolder
				.getFullPath(PATH_RELATIVE_CONFIG);
		PATH_ENTRIES = CommunicationRootFolder.getFullPath(PATH_RELATIVE_CONFIG
				+ File.separator + "entries");
	}
}
