/*
 * Builds a zip deployment package for one target platform. create stages a uniquely named folder
 * under ./infra/thin and extracts the distribution packages picked by product codes and OS type.
 * It then writes generated content into that folder: an encryption key with optional keystores,
 * settings files, jars, platform scripts and resource files. Finally it zips the folder, deletes
 * it and returns the zip path. Packages come from DistributionSource on the main server and,
 * elsewhere, from a local cache filled through remote requests.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.setup.components.files.PackagesSpecifierBa;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.requests.RequestFileLocation;
import com.sydalia.infra.thin.core.ThinEncrypt;
import com.sydalia.infra.thin.core.ThinKeysCreator;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.zip.EnhancedZipFile;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.jdom.Element;

public class ThinDeployment {
	
	/**
	 * Base name of the jar that createFilesJars copies from java/lib into the package's J2EE
	 * library folder.
	 */
	public static final String BACKWARD_COMPATIBLE = "ps_in_Util_backward_compatible";

	/**
	 * When false, packages are still fetched but never unpacked, and updateFiles does nothing.
	 */
	private boolean m_full;

	private DbProxy m_proxy;
	private String m_application;
	private String m_tier;
	private String m_dvd;
	private DbServer m_targetPlatform;
	/**
	 * Comma-separated product codes; null selects all four codes in extractFiles.
	 */
	private String m_products;
	
	/**
	 * Product codes matched against the lowercased entries of m_products.
	 */
	private static String JE="j2ee";
	private static String WW="web";
	private static String DN="dotnet";
	private static String IN="insight";

	public ThinDeployment(DbProxy dbProxy, String application, String tier ,DbServer targetPlatform,String dvd, boolean full,String products) {
		m_proxy = dbProxy;
		m_application = application;
		m_tier = tier;
		m_targetPlatform = targetPlatform;
		m_dvd = dvd;
		m_full = full;
		m_products=products;
		System.out.println("DEPLOYMENT: Products " + products);
	}

	public String create() throws PssInternalException {

		// Timestamp plus a random non-negative int names both the temp folder and the zip, so
		// concurrent builds rarely collide.
		String name = new EnhancedTime().getTimeForFileName() + "_" + new Random().nextInt(Integer.MAX_VALUE);
		String tempFolder = "./infra/thin/" + name;
		new File(tempFolder).mkdirs();
		extractFiles(tempFolder);
		createFiles(tempFolder);
		// Removes any distribution subfolder from the staged tree before zipping, so it is not
		// packaged.
		new LocalFilesUtility().deleteFileRecursive(tempFolder + "/" + "distribution");
		String zipFileName = "./infra/thin/" + name + ".zip";
		EnhancedZipFile zipFile = new EnhancedZipFile(zipFileName);
		zipFile.createNew();
		// The empty prefix puts the staged files at the zip root.
		zipFile.addFolderToZip(tempFolder, "");
		zipFile.close();
		new LocalFilesUtility().deleteFileRecursive(tempFolder);
		return zipFileName;
	}

	private String getJ2eeDeployment(){
		return "psje_deployment_ssl_package_ALL.zip";
	}

	private void extractFile(String tempFolder, String fileName) throws PssInternalException {
		File file;
		// On the main server the file is first copied through RequestFileLocation and then
		// resolved by DistributionSource; elsewhere a locally cached copy of the remote file is
		// used.
		if (MainInformation.isMainServer()) {
			copyFileToI3fp(fileName);
			file = DistributionSource.getInstance().getFile(m_proxy, fileName, null, true);
		} else {
			file = copyRemoteFileIfRequired(tempFolder, fileName);
		}
		// Non-full builds stop here, so the file is obtained but its contents never reach the
		// package.
		if (!m_full) {
			return;
		}
		new EnhancedZipFile(file.getPath()).extractAll(tempFolder);
	}

	private void copyFileToI3fp(String fileName) throws PssInternalException {
		RequestFileLocation.copyFileToI3fp(fileName, m_dvd, m_proxy);
	}

	private void extractFiles(String tempFolder) throws PssInternalException {
		String[] products={""};
		String[] reference={JE,DN,IN,WW};
		// The platform's JRE package and the two base packages below are extracted for every
		// product selection.
		String jre = new PackagesSpecifierBa().getJrePackage(m_targetPlatform).getFileName();
		extractFile(tempFolder, jre);
		if(m_products!=null){
			// Lowercased and split without trimming, so "J2EE,Web" gives j2ee and web, while
			// "j2ee, web" leaves " web", which matches no code.
			products= m_products.toLowerCase().split(",");
		}else{
			products=reference;
		}
       Set<String> productsList=new HashSet<String> (Arrays.asList(products));

		String ba = "psin_ba_" + m_targetPlatform.getOsType().getPackageName() + ".zip";
		extractFile(tempFolder, ba);
		extractFile(tempFolder, "pspw_ba_ALL.zip");
		if(productsList.contains(JE)) {
			extractFile(tempFolder, getJ2eeDeployment());
		}
		// The shared web packages are also needed when only j2ee is selected.
		if(productsList.contains(WW)||productsList.contains(JE)) {
			  extractFile(tempFolder, "psww_resources_ALL.zip");
		   extractFile(tempFolder,"psww_agents_ALL.zip");
		   extractFile(tempFolder,"psww_ba_ALL.zip");
		   extractFile(tempFolder,"psww_shared_ALL.zip");
		}
		if(productsList.contains(IN)) {
			extractFile(tempFolder,"psis_resources_ALL.zip");
			extractFile(tempFolder,"psis_ba_ALL.zip");
			extractFile(tempFolder,"psis_common_ALL.zip");
		}
		// Insight packages that depend on the platform's OS flavor or OS type.
		if(productsList.contains(IN)) {
			extractFile(tempFolder, "psis_remote_" + m_targetPlatform.getOsFlavor().getPackageName() + ".zip");
			extractFile(tempFolder,"psis_agent_" + m_targetPlatform.getOsType().getPackageName() + ".zip");
			extractFile(tempFolder,"psis_ba_" + m_targetPlatform.getOsType().getPackageName() + ".zip");
		}
		if(productsList.contains(WW)) {
			extractFile(tempFolder, "psww_agents_" + m_targetPlatform.getOsType().getPackageName() + ".zip");
			extractFile(tempFolder, "psww_ba_" + m_targetPlatform.getOsType().getPackageName() + ".zip");
		}
		// This branch ignores the product selection: Windows types always get the dotnet packages,
		// and every other type gets the UNIX web agent packages.
		if (m_targetPlatform.getOsType().equals(FactoryOsType.WIN)) {
			extractFile(tempFolder, "psdn_deployment_ssl_package_WIN.zip");
			extractFile(tempFolder, "psdn_ba_ALL.zip");
		}else {
			extractFile(tempFolder, "psww_agents_UNIX.zip");
			extractFile(tempFolder, "psww_ba_UNIX.zip");
		}
	}

	/**
	 * Caches each remote file under ./infra/thin/distribution in a subfolder named from the remote
	 * path's directory, and reuses an existing copy, so a file is fetched only while it is absent
	 * from that cache.
	 */
	private File copyRemoteFileIfRequired(String tempFolder, String fileName) throws PssInternalException {
		String remotePath = getRemotePath(fileName);
		String remoteFolder = new EnhancedFile(remotePath).getDirectory();
		remoteFolder = new EnhancedFile(remoteFolder).getFileWithoutFolder();
		String localFile = "./infra/thin/distribution/" + remoteFolder + "/" + fileName;
		if (!new File(localFile).exists()) {
			copyRemoteFile(remotePath, localFile);
		}
		return new File(localFile);
	}

	private void copyRemoteFile(String remotePath, String localFile) throws PssInternalException {
		new EnhancedFile(localFile).createFoldersForFile();
		FilesHandler handler = new FilesHandler("/main", true);
		handler.getFile(remotePath, localFile);
	}

	/**
	 * Sends a file-location request with file name, proxy id and an optional dvd, and returns the
	 * mandatory path child of the first response.
	 */
	private String getRemotePath(String fileName) throws PssInternalException {
		Requestor requestor = new Requestor("in-setup-simple");
		Element data = new Element("dummy");
		data.addContent(new Element("file").setText(fileName));
		data.addContent(new Element("proxy").setText(Integer.toString(m_proxy.getId())));
		if (m_dvd != null) {
			data.addContent(new Element("dvd").setText(m_dvd));
		}
		requestor.addRequest("file-location", data);
		requestor.sendRequests();
		return XmlUtility.getChildTextMandatory(requestor.getFirstResponse(), "path");
	}

	/**
	 * Order matters: updateFiles works on infra/bin files that extraction put in place, so it has
	 * to run after extractFiles and after the general files are copied.
	 */
	private void createFiles(String root) throws PssInternalException {
		createFilesEncryption(root);
		createFilesGeneral(root);
		createFilesSettings(root);
		createFilesJars(root);
		updateFiles(root);
		copyFilesFromI3fp(root);
	}

	private void copyFilesFromI3fp(String root) throws PssInternalException {
		// Server resource files for the default UI language, copied to the same relative path
		// inside the package.
		String resourcesFolder = "./products/gui/website/webapps/i3/Shared/resource/" + UiLanguage.DEFAULT.getCode()
				+ "/server/";
		copyFilesFromI3fp(root, resourcesFolder, resourcesFolder);
		FilesHandler handler = new FilesHandler();
		String sourceFolder = RegistryDefaultFile.DEFAULTS_FOLDER + "/ww/";
		// The three web default files go to products/www/install/deploy in the package.
		String targetFolder = root + "/products/www/install/deploy/";
		new File(targetFolder).mkdirs();
		String fileName = "instance-properties.xml";
		handler.getFile(sourceFolder + fileName, targetFolder + fileName);
		fileName = "server-properties.xml";
		handler.getFile(sourceFolder + fileName, targetFolder + fileName);
		fileName = "www-fp.xml";
		handler.getFile(sourceFolder + fileName, targetFolder + fileName);
	}

	private void copyFilesFromI3fp(String root, String remoteFolder, String localFolder) throws PssInternalException {
		new File(root + "/" + localFolder).mkdirs();
		FilesHandler handler = new FilesHandler();
		for (String name : handler.listFiles(remoteFolder).getMapFiles().keySet()) {
			String remotePath = remoteFolder + "/" + name;
			// localFolder already ends with a slash, so the name is appended directly.
			String localPath = root + "/" + localFolder + name;
			handler.getFile(remotePath, localPath);
		}
	}

	private void updateFiles(String root) throws PssInternalException {
		if (!m_full) {
			return;
		}
		// Windows flavor: the internal VBScript is copied to the package root and the VC80 runtime
		// files are copied next to the web binaries; other flavors remove the start and stop shell
		// scripts.
		if (m_targetPlatform.getOsFlavor().equals(FactoryOsFlavor.WINDOWS)) {
			new EnhancedFile(root + "/" + "./infra/bin" + "/deploy_internal.vbs").copyToFile(root + "/internal.vbs");
			copyMicrosoftDllToWeb(root, "msvcm80.dll");
			copyMicrosoftDllToWeb(root, "msvcp80.dll");
			copyMicrosoftDllToWeb(root, "msvcr80.dll");
			copyMicrosoftDllToWeb(root, "Microsoft.VC80.CRT.manifest");
		} else {
			new File(root + "/" + "psin_start_ba.sh").delete();
			new File(root + "/" + "psin_stop_ba.sh").delete();
		}
		LocalFilesUtility utility = new LocalFilesUtility();
		// The flavor's deploy script, named deploy.<script extension>, is moved from infra/bin to
		// the package root.
		String fileName = "deploy." + m_targetPlatform.getOsFlavor().getScriptExtension();
		utility.moveFile(root + "/" + "./infra/bin" + "/" + fileName, root + "/" + fileName);
		updateFilesJavaXml(root);
	}

	/**
	 * Sets the class-path-infra element of the packaged psin_java.xml to "." and writes the result
	 * back over the same file.
	 */
	private void updateFilesJavaXml(String root) throws PssInternalException {
		String path = root + "/infra/bin/psin_java.xml";
		Element xml = new XmlBuilder(path).getRoot();
		Element infra = XmlUtility.getChildMandatory(xml, "class-path-infra");
		infra.setText(".");
		new XmlPrinter(xml).print(path);
	}

	private void copyMicrosoftDllToWeb(String root, String name) throws PssInternalException {
		new EnhancedFile(root + "/" + "./infra/bin" + "/" + name).copyToFile(root + "/products/www/bin/" + name);
	}

	/**
	 * A new AES key is always written to etc/key.aes; client keystores are created only when the
	 * handle-keystores setting is true, using a random 20-character password whose encrypted form
	 * goes to etc/store.aes.
	 */
	private void createFilesEncryption(String root) throws PssInternalException {
		String aesKeyFile = root + "/" + "etc/key.aes";
		ThinEncrypt encrypt = new ThinEncrypt(aesKeyFile);
		encrypt.generateKey();
		if (!ThinRegistrySettings.getInstance().getSettingBoolean("handle-keystores")) {
			return;
		}
		String storeClearPassword = EnhancedString.getRandomString(20);
		ThinKeysCreator keys = new ThinKeysCreator();
		keys.createClient(root, storeClearPassword);
		String storeEncryptedPassword = encrypt.encrypt(storeClearPassword);
		new EnhancedFile(root + "/" + "etc/store.aes").createWithData(storeEncryptedPassword);
	}

	private void createFilesSettings(String root) throws PssInternalException {
		// Host and SSL port come from the local DB server in the site configuration; the
		// application and tier files are written only when those values are non-null.
		new EnhancedFile(root + "/" + "etc/ssl_host.txt").createWithData(getHostName());
		new EnhancedFile(root + "/" + "etc/ssl_port.txt").createWithData(getSslPort());
		if (m_application != null) {
			new EnhancedFile(root + "/" + "etc/application.txt").createWithData(m_application);
		}
		if (m_tier != null) {
			new EnhancedFile(root + "/" + "etc/tier.txt").createWithData(m_tier);
		}
	}

	private String getHostName() throws CommunicationException, PssInternalException {
		return new SiteConfigParms().getLocalDbServer().getFullName();
	}

	private String getSslPort() throws CommunicationException, PssInternalException {
		return String.valueOf(new SiteConfigParms().getLocalDbServer().getSslPort());
	}

	private void createFilesGeneral(String root) throws PssInternalException {
		// copySame keeps the relative path, so java/lib/psinUtil.jar lands at
		// root/java/lib/psinUtil.jar.
		copySame(root, "java/lib/psinUtil.jar");
		copySame(root, "java/3rd_party/jdom.jar");
		copySame(root, "java/3rd_party/jlogger.jar");
		copySame(root, "java/3rd_party/jackson-annotations-2.1.5.jar");
		copySame(root, "java/3rd_party/jackson-core-2.1.5.jar");
		copySame(root, "java/3rd_party/jackson-databind-2.1.5.jar");
		// A fixed setup.xml is written into the package's infra folder.
		String setupXml = "<setup>" + "<authentication>" + "<mode>localsystem</mode>" + "<user></user>"
				+ "<password>IE</password>" + "<domain></domain>" + "</authentication>"
				+ "<installation-name></installation-name>" + "<brand>Precise</brand>" + "</setup>";
		new EnhancedFile(root + "/" + "infra/setup.xml").createWithData(setupXml);
	}

	private void copySame(String root, String path) throws PssInternalException {
		new EnhancedFile(path).copyToFile(root + "/" + path);
	}

	private void createFilesJars(String root) throws PssInternalException {
		// Backward-compatibility and third-party jars are copied into the package's J2EE library
		// cache folder.
		String jarsFolder = root + "/products/j2ee/lib/i3cache_default/ps";
		String jar = BACKWARD_COMPATIBLE + ".jar";
		new EnhancedFile("java/lib/" + jar).copyToFile(jarsFolder + "/" + jar);
		jar = "retroweaver-rt-2.0.jar";
		new EnhancedFile("java/3rd_party/" + jar).copyToFile(jarsFolder + "/" + jar);
		jar = "jackson-annotations-2.1.5.jar";
		new EnhancedFile("java/3rd_party/" + jar).copyToFile(jarsFolder + "/" + jar);
		jar = "jackson-core-2.1.5.jar";
		new EnhancedFile("java/3rd_party/" + jar).copyToFile(jarsFolder + "/" + jar);
		jar = "jackson-databind-2.1.5.jar";
		new EnhancedFile("java/3rd_party/" + jar).copyToFile(jarsFolder + "/" + jar);
	}

}
