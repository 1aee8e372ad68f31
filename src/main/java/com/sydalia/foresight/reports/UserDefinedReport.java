/*
 * Copies a user-defined Foresight report from one environment or app tier to another. The
 * constructor resolves names to ids once. copy() then runs every check before any remote work:
 * matching technology, Foresight installed on both proxies, and full monitoring control for the
 * user on both environments. Only after that does it move data. An export request on the source
 * returns the zip's path, the zip is fetched into a local directory, uploaded to the target's
 * Foresight server, and then named in an import request there. Each step declares
 * PssInternalException, so a failing check stops the copy before anything is exported.
 */
package com.sydalia.foresight.reports;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class UserDefinedReport {

	private DbEnvironment m_sourceEnvironment;
	private DbEnvironment m_targetEnvironment;
	/**
	 * Holds an app tier id, or the environment's own id when the source is "Cross-AppTiers". It is
	 * sent as the apptier value in the export request.
	 */
	private int m_sourceId;
	private int m_targetId;
	/**
	 * True when the source names the literal "Cross-AppTiers" rather than an app tier.
	 * ensureSameTechnology uses it so that this id is not looked up as an app tier.
	 */
	private boolean m_sourceCrossAppTiers;
	private boolean m_targetCrossAppTiers;
	private String m_sourceReport;
	private UserPermissionsManager m_userPermissionsManager;
	private static final String EXPORT_MSG_CODE = "fs-export-import";
	private static final String ROOT_STR = "root";
	private static final String NAME_STR = "name"; 
	private static final String EXPORT_STR = "Export"; 
	private static final String IMPORT_STR = "Import"; 
	private static final String REPORT_NAME_STR = "report-name"; 
	private static final String APPTIER_STR = "apptier"; 
	private static final String ZIP_NAME_ELEMENT = "zip-name";
	/**
	 * Relative directory on this server where the exported zip is staged between source and
	 * target.
	 */
	private static final String LOCAL_COPY_TO_PATH = "./distribution/foresight/"; 
	
	
	/**
	 * Constructor
	 */
	public UserDefinedReport(String sourceEnvironment,String sourceAppTier,String sourceReport,String targetEnvironment,String targetAppTier,int userId) throws PssInternalException {
		m_sourceEnvironment = DbEnvironment.loadByName(sourceEnvironment, true);
		m_targetEnvironment = DbEnvironment.loadByName(targetEnvironment, true);
		// getId must run after the environment is loaded, because the app tier lookup is scoped to
		// that environment.
		m_sourceId = getId(m_sourceEnvironment,sourceAppTier);
		m_targetId = getId(m_targetEnvironment, targetAppTier);
		// The comparison is exact and case-sensitive. Any other text is treated as an app tier
		// name.
		m_sourceCrossAppTiers = sourceAppTier.equals("Cross-AppTiers");
		m_targetCrossAppTiers = targetAppTier.equals("Cross-AppTiers");
		m_sourceReport = sourceReport;
		m_userPermissionsManager = new UserPermissionsManager(userId); 
	}

	
	/**
	 * Copy report
	 */
	public void copy() throws PssInternalException {	
		// All four checks run before sendExportRequest, so nothing is exported unless both ends
		// qualify.
		ensureSameTechnology();
		ensureForesightInstalled(m_sourceEnvironment);
		ensureForesightInstalled(m_targetEnvironment);
		checkPermissions();
		String zipName = sendExportRequest();
		// The zip is relayed through this server rather than sent straight from source to target.
		// The returned local path feeds the upload.
		String localFullPath = bringZipReportToMainServer(zipName);
		String fileName = sendZipReportToDestination(localFullPath);
		// Only the bare file name is passed to the import request, not the local staging path.
		sendImportRequest(fileName);	
	}

	/**
	 * @param dbEnvironment
	 * @param apptierName
	 * @throws PssInternalException 
	 */
	private int getId(DbEnvironment dbEnvironment, String apptierName) throws PssInternalException {
		// In the cross-app-tier case the environment id is used as the report scope. For example,
		// environment 7 yields 7 rather than an app tier id.
		if (apptierName.equals("Cross-AppTiers")){
			return dbEnvironment.getId();
		}
		return DbAppTier.loadByEnvironmentAndName(dbEnvironment, apptierName, true).getId();
	}

	/**
	 * Ensure focal is installed 
	 * @param dbEnvironment
	 * @throws PssInternalException
	 */
	private void ensureForesightInstalled(DbEnvironment dbEnvironment) throws PssInternalException {
		DbProxy dbProxy = dbEnvironment.getProxy();
		if (RegisteredProductForesight.TYPE_FOCAL.isInstalled(dbProxy)) {
			return;
		}else{
			// Error 11402 is raised with the proxy alias attached as the "proxy" parameter, which
			// shows whether the source or the target end failed.
			InfraException e = new InfraException(null, "foresight must be installed");
			e.setErrorNumber(11402);
			e.setParameter("proxy",dbProxy.getAlias());
			throw e;
		}
	}

	/**
	 * Ensure technology 
	 * @throws PssInternalException
	 */
	private void ensureSameTechnology() throws PssInternalException {
		// An environment-level id is never looked up as an app tier; it is treated as null.
		DbAppTier source = m_sourceCrossAppTiers ? null : DbAppTier.loadById(m_sourceId, false);
		DbAppTier target = m_targetCrossAppTiers ? null : DbAppTier.loadById(m_targetId, false);
		
		boolean same = true;
		// Two cross-app-tier ends always match.
		if (source==null && target==null){
			return;
		}
		// Mixing a cross-app-tier end with a single app tier is rejected, e.g. source
		// "Cross-AppTiers" with target app tier "web".
		if (source == null || target == null){
			same = false;
		}
		// The same guard keeps getTechnologyCode from being called on a null end.
		if (same && !source.getTechnologyCode().equals(target.getTechnologyCode())){
			same = false;
		}
		if (!same){
			InfraException e = new InfraException(null, "technology must be identical");
			e.setErrorNumber(11401);
			throw e;
		}
	}
	
	/** 
	 * Check permissions
	 */
	private void checkPermissions() throws PssInternalException {
		// Both environments need MONITOR_FULL_CONTROL, and the source environment is verified
		// first.
		m_userPermissionsManager.verifyPermission(ResourceTypeEnvironment.getInstance(),m_sourceEnvironment.getId(), new Permission[]{UserPermissionsManager.MONITOR_FULL_CONTROL});
		m_userPermissionsManager.verifyPermission(ResourceTypeEnvironment.getInstance(),m_targetEnvironment.getId(), new Permission[]{UserPermissionsManager.MONITOR_FULL_CONTROL});		
	}

	
	/**
	 * Send  the exported report to the target
	 * @param localFullPath
	 * @return
	 * @throws PssInternalException
	 */
	private String sendZipReportToDestination(String localFullPath) throws PssInternalException {
		// The upload goes to the server hosting the target proxy's Foresight installation, which
		// ensureForesightInstalled has already confirmed.
		DbProxy proxy = m_targetEnvironment.getProxy();
		DbInstallation foresightInstallation = RegisteredProductForesight.TYPE_FOCAL.getInstalledDbInstallation(proxy);
		DbServer server = foresightInstallation.getServer();
		FilesHandler fileH = new FilesHandler(server);
		
		// Both '/' and '\' separators are handled, with '/' tried first. For example,
		// "./distribution/foresight/r.zip" gives "r.zip". With no separator the index stays -1, so
		// the whole string becomes the name.
		int indexOfSeparator = localFullPath.lastIndexOf('/');
		if (indexOfSeparator==-1){
			indexOfSeparator = localFullPath.lastIndexOf('\\');
		}
		String fileName = localFullPath.substring(indexOfSeparator+1);
		fileH.transferFile(localFullPath, fileName); //create report in the target
		return fileName;
	}


	/**
	 * Send request to import report at target
	 * @param zipName
	 * @throws PssInternalException
	 */
	private void sendImportRequest(String zipName) throws PssInternalException {
		int proxyID = m_targetEnvironment.getProxy().getId();
		// The alias routes the request to the target proxy's FS/FP product, e.g. proxy 12 gives
		// "/proxy/12/product_n_code/FS/FP".
		String alias = "/proxy/" + proxyID + "/product_n_code/" + "FS/FP";
		ClientRequestor requestor = new ClientRequestor(EXPORT_MSG_CODE, alias);
		ClientData data = new ClientData(getImportRequestDoc(zipName));
		data = requestor.sendAndReceive(data);
		Document responseDoc = data.getReturnedXml();
		XmlAnswer.checkNoError(responseDoc.getRootElement());
	}


	/**
	 * Bring the exported zip to the main server
	 * @param zipNameFullPath
	 * @return
	 * @throws PssInternalException
	 */
	private String bringZipReportToMainServer(String zipNameFullPath) throws PssInternalException {
		
		// Connect to source server and get the zip to local directory
		DbProxy proxy = m_sourceEnvironment.getProxy();
		DbInstallation foresightInstallation = RegisteredProductForesight.TYPE_FOCAL.getInstalledDbInstallation(proxy);
		DbServer server = foresightInstallation.getServer();
		int indexOfSeparator = zipNameFullPath.lastIndexOf('/');
		if (indexOfSeparator==-1){
			indexOfSeparator = zipNameFullPath.lastIndexOf('\\');
		}
		// For example, "/opt/x/products/fs/r.zip" gives the name "r.zip" and the local path
		// "./distribution/foresight/r.zip".
		String fileName = zipNameFullPath.substring(indexOfSeparator+1);
		String localFullPath = LOCAL_COPY_TO_PATH + fileName;
		FilesHandler fileH = new FilesHandler(server);
		// The path must contain "products". Only the part from its last occurrence onward is
		// requested, so the example above becomes "products/fs/r.zip".
		zipNameFullPath = zipNameFullPath.substring(zipNameFullPath.lastIndexOf("products"));
		fileH.getFile(zipNameFullPath, localFullPath);
		return localFullPath;
	}
	
	/**
	 * Send export request 
	 * @return
	 * @throws PssInternalException 
	 */
	private String sendExportRequest() throws PssInternalException {
		int proxyID = m_sourceEnvironment.getProxy().getId();
		String alias = "/proxy/" + proxyID + "/product_n_code/" + "FS/FP";
		ClientRequestor requestor = new ClientRequestor(EXPORT_MSG_CODE, alias);
		ClientData data = new ClientData(getExportRequestDoc());
		data = requestor.sendAndReceive(data);
		Document responseDoc = data.getReturnedXml();
		// The response is passed to XmlAnswer.checkNoError before the mandatory zip-name child is
		// read. That child's text is the source-side path used by bringZipReportToMainServer.
		XmlAnswer.checkNoError(responseDoc.getRootElement());
		Element root = responseDoc.getRootElement();
		Element zipNameE = XmlUtility.getChildMandatory(root,ZIP_NAME_ELEMENT);
		return zipNameE.getValue();
	}

	
	private Document getExportRequestDoc() {
		// Builds a root element with name="Export", where report-name holds the report name and
		// apptier holds m_sourceId as decimal text.
		Element root = new Element(ROOT_STR);
		Attribute name = new Attribute(NAME_STR,EXPORT_STR);
		root.setAttribute(name);
		Element reportNameE = new Element(REPORT_NAME_STR);
		reportNameE.addContent(m_sourceReport);
		Element apptierE = new Element(APPTIER_STR);
		apptierE.addContent(Integer.toString(m_sourceId));
		root.addContent(reportNameE);
		root.addContent(apptierE);
		return new Document(root);
	}
	
	private Document getImportRequestDoc(String zipName) {
		// Mirrors the export document, but with name "Import", the zip file name in report-name,
		// and m_targetId in apptier.
		Element root = new Element(ROOT_STR);
		Attribute name = new Attribute(NAME_STR,IMPORT_STR);
		root.setAttribute(name);
		Element reportNameE = new Element(REPORT_NAME_STR);
		reportNameE.addContent(zipName);
		Element apptierE = new Element(APPTIER_STR);
		apptierE.addContent(Integer.toString(m_targetId));
		root.addContent(reportNameE);
		root.addContent(apptierE);
		return new Document(root);
	}
	
}
