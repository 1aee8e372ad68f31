/*
 * Deploys and removes monitoring agents on the local server, driven by prompts or by arguments
 * read through ThinScriptSelection. main sets up logging, then doWorkSafe checks that the working
 * folder has no spaces, asks for an action and hands off to one handler: IIS, .Net-only, Apache,
 * OS, J2EE, agent start or stop, connection test, support file, or uninstall. Most install
 * handlers follow the same path: collect and validate answers, write per-instance files, run
 * platform scripts through runScript with key-value lines on stdin, check or parse their output,
 * then install the deploy service. No state is kept in fields beyond the logger; installs leave
 * files under var/, infra/deploy/ and products/dotnet/config/instances.xml, and uninstall reads
 * them back to decide what to remove. Every path is relative, so the process must run from the
 * deployment root folder.
 */
package com.sydalia.infra.thin.core.client.script;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.thin.ThinConsts;
import com.sydalia.infra.thin.core.client.ThinSupport;
import com.sydalia.infra.thin.core.client.ThinTestConnection;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogContext;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinProducer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

public class ThinScript
{

	/**
	 * Argument keys are passed to ThinScriptSelection.prepareSelection and queryArgument; the
	 * ACTION values are the keys added to the action menu by getAction and are compared one by one
	 * in doWorkSafe.
	 */
	public static final String ARGUMENT_ACTION="action";

	public static final String ARGUMENT_APPLICATION="application";
	public static final String ACTION_SUPPORT="support";
	public static final String ARGUMENT_SITE="site";
	public static final String ARGUMENT_WEB_SERVER_BITS="web-server-bits";
	public static final String ARGUMENT_IIS_POOL="iis-pool";
	public static final String ARGUMENT_IIS_RESET="iis-reset";
	public static final String ARGUMENT_INSTANCE="instance";
	public static final String ARGUMENT_APACHE_CONF_FILE = "apache-conf-file";
	public static final String ARGUMENT_APACHE_VERSION = "apache-version";
	public static final String ARGUMENT_INSTALL_WEB = "install-web";

	public static final String ACTION_CONNECTION="connection";
	public static final String ACTION_J2EE_GENERAL="j2ee-general";
	public static final String ACTION_J2EE_WEBSPHERE="j2ee-websphere";
	public static final String ACTION_IIS="iis";
	public static final String ACTION_APACHE="apache";
	public static final String ACTION_IIS_DOT_NET="iis-dotnet";
	public static final String ACTION_OS="os";
	public static final String ACTION_START="start";
	public static final String ACTION_STOP="stop";
	public static final String ACTION_UNINSTALL="uninstall";
	public static final String ACTION_QUIT="quit";

	/**
	 * Keys for the Apache version menu. getApacheModuleName turns them into module file names, and
	 * 2.4.x also switches the access-control lines that addApache prints.
	 */
	public static final String APACHE_VERSION_2_0 = "2.0.x";
	public static final String APACHE_VERSION_2_2 = "2.2.x";
	public static final String APACHE_VERSION_2_4 = "2.4.x";
	/**
	 * Stored in the instance parameters.xml by addApache and addIis; removeInstrumentationWeb
	 * reads it back and uses j2ee when it is absent.
	 */
	public static final String PARAMETER_WEB_TYPE = "web-type";
	public static final String WEB_TYPE_APACHE = "apache";
	public static final String WEB_TYPE_IIS = "iis";
	public static final String WEB_TYPE_J2EE = "j2ee";

	/**
	 * Printed by doWork only after doWorkSafe returns without an exception, so the quit action and
	 * an unmatched action also print it.
	 */
	public static final String RESULT_OK = "Deploy script done";

	/**
	 * Read by addDotNetInstances during uninstall and rewritten by updateDotNetInstancesXml after
	 * each .Net install.
	 */
	private static final String DOTNET_INSTANCES_XML = "products/dotnet/config/instances.xml";

	/**
	 * Set in doWork before doWorkSafe runs; logProgress, and therefore every runScript call,
	 * relies on it already being loaded.
	 */
	private Logger m_logger;

	public static void main(String[] args) throws Exception
	{
		// doWork ends the process itself with status 1 on failure, so reaching the next line means
		// success and the exit status is 0.
		new ThinScript().doWork(args);
		System.exit(0);
	}

	private void doWork(String args[])
	{
		// These process-wide settings are made before the log context and before any handler runs,
		// and the flag on RegisteredProductInsight is static, so it holds for the whole JVM.
		System.setProperty("PRECISE_SSL_FOLDER",EnhancedFile.getCurrentFolder());
		RegisteredProductInsight.m_loadSdkTechnologies=false;
		// The default log context is bound before the logger is loaded, and both are in place
		// before doWorkSafe, whose scripts log through m_logger.
		LogContext.bindDefaultLogContext("infra.deploy.script","IN","INBA",null,null);
		m_logger=LogService.loadLogger(getClass().getName(),null,"IN","INBA",null,null,false,null);

		try
		{
			doWorkSafe(args);
			notifyUser(RESULT_OK);
		}
		catch(Exception e)
		{
			// Any exception thrown by a handler ends up here. It is logged with its stack, a short
			// message goes to stderr, and the process exits with status 1, so RESULT_OK is never
			// printed after a failure.
			m_logger.severe("1000063","deploy script failed",null,e);
			System.err.println("deploy has failed");
			PssInternalException.printMessageStackTrace(e,System.err,false);
			System.exit(1);
		}
	}

	private void doWorkSafe(String args[]) throws PssInternalException
	{
		notifyUser("Starting");

		// Runs before the first prompt, so a deployment folder path that contains a space is
		// rejected before anything is written or executed.
		sanity();
		ThinScriptSelection selection=new ThinScriptSelection(args);

		// The returned value is one of the keys added in getAction. A value that matches no branch
		// below does nothing and doWork still reports success.
		String action=getAction(selection);
		if(action.equals(ACTION_SUPPORT))
		{
			ThinSupport support=new ThinSupport();
			support.createSupport();
		}
		else if(action.equals(ACTION_CONNECTION))
		{
			ThinTestConnection.test();
		}
		else if(action.equals(ACTION_J2EE_WEBSPHERE))
		{
			addJ2ee(true,selection);
		}
		else if(action.equals(ACTION_J2EE_GENERAL))
		{
			addJ2ee(false,selection);
		}
		else if(action.equals(ACTION_IIS))
		{
			addIis(selection);
		}
		else if(action.equals(ACTION_APACHE))
		{
			addApache(selection);
		}
		else if(action.equals(ACTION_OS))
		{
			addOs(selection);
		}
		else if(action.equals(ACTION_IIS_DOT_NET))
		{
			addIisDotNetOnly(selection);
		}
		else if(action.equals(ACTION_START))
		{
			startUnixAgent();
		}
		else if(action.equals(ACTION_STOP))
		{
			stopUnixAgent();
		}
		else if(action.equals(ACTION_UNINSTALL))
		{
			uninstall(selection);
		}
		else if(action.equals(ACTION_QUIT))
		{
			notifyUser("Bye");
		}
	}

	private void uninstall(ThinScriptSelection selection) throws PssInternalException
	{
		// The instance list is built and one instance chosen before anything is changed. If no
		// instances exist at all, getInstalledInstances throws and nothing is touched.
		notifyUser("Stop the application server first.");

		LinkedList<InstalledInstance> instances= getInstalledInstances();
		InstalledInstance instance=selectInstance(selection,instances);

		notifyUser("Uninstall in progress...");

		// For every technology except J2EE, the deploy service is stopped while the instance is
		// unregistered and then started again. J2EE instances skip both service calls.
		if(!instance.getTechnology().equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE))
		{
			stopDeployService();
		}
		// uninstallInI3fp returns whether the unregistration happened; the user is told only when
		// it returns true.
		if(instance.uninstallInI3fp())
		{
			notifyUser("Instance unregistered on Precise FocalPoint");
		}
		if(!instance.getTechnology().equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE))
		{
			startDeployService();
		}

		// The technology then selects the local clean-up: .Net runs its delete scripts, Web acts
		// on its stored web type, and J2EE only prints a manual step. Other technologies, such as
		// OS, get no clean-up in this chain.
		if(instance.getTechnology().equals(RegisteredProductDotNet.TECHNOLOGY_DOTNET))
		{
			removeInstrumentationDotNet(selection,instance,instances);
		}
		else if(instance.getTechnology().equals(RegisteredProductWeb.TECHNOLOGY_WEB))
		{
			removeInstrumentationWeb(selection,instance);
		}
		else if(instance.getTechnology().equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE))
		{
			removeJ2ee();
		}

		// instances still holds the removed instance; checkAndRemoveDeployClassFile skips it by
		// reference when looking for other users of the same technology.
		checkAndRemoveDeployClassFile(instances,instance);

		// The size still counts the removed instance. For example, 2 means one instance remains,
		// so the service is restarted; 1 means the last instance was removed, so the agent is
		// stopped and the service uninstalled.
		if(instances.size()>1)
		{
			stopDeployService();
			startDeployService();
		}
		else
		{
			stopUnixAgent();
			uninstallDeployService();

			notifyUser("No more instances installed, you can delete this deployment folder");
		}
	}

	private void checkAndRemoveDeployClassFile(Collection<InstalledInstance> instances, InstalledInstance removed)
	{
		// The file is deleted only if no other instance shares the removed one's technology. For
		// example, when removing one of two Web instances, the file is kept.
		boolean fileDelete=true;
		for (InstalledInstance instance:instances)
		{
			if (instance !=  removed && instance.getTechnology().equals(removed.getTechnology()))
			{
				fileDelete=false;
				break;
			}
		}
		if(fileDelete==true)
		{
			// The file name is built from the technology's toString in lower case. File.delete
			// reports a missing file by returning false, not by throwing, so an absent file is
			// ignored.
			File file= new File("./infra/deploy/" +removed.getTechnology().toString().toLowerCase() +".txt");
			file.delete();
		}
	}

	private void startDeployService() throws PssInternalException
	{
		String result;
		// Windows drives psin_deploy.exe with -o start; other systems run the start shell script.
		// In both cases the output goes through checkScriptError, which throws when it finds a
		// known failure text.
		if(new LocalOsDetails().isWindowsMachine())
		{
			result=runScript("infra\\bin\\psin_deploy.exe -o start",null);
		}
		else
		{
			result=runScript("./infra/bin/psin_deploy_start.sh",null);
		}
		checkScriptError(result);
	}

	private void stopDeployService() throws PssInternalException
	{
		String result;
		// Mirror of startDeployService: psin_deploy.exe -o stop on Windows, the stop shell script
		// elsewhere, with the same output check.
		if(new LocalOsDetails().isWindowsMachine())
		{
			result=runScript("infra\\bin\\psin_deploy.exe -o stop",null);
		}
		else
		{
			result=runScript("./infra/bin/psin_deploy_stop.sh",null);
		}
		checkScriptError(result);
	}

	private String getPlatformScript(String filePath)
	{
		// Appends "." and the OS script extension from LocalOsDetails to the given path, then
		// resolves it against the working folder. For example,
		// products/www/install/psww_install_web becomes an absolute path ending in that extension.
		String extention = "."+new LocalOsDetails().getScriptExtension();
		return new File(filePath + extention).getAbsolutePath();
	}

	private void removeInstrumentationWeb(ThinScriptSelection selection, InstalledInstance instance) throws PssInternalException
	{
		Parameters parameters=instance.getParameters();
		// Instances saved without web-type are handled as j2ee, which leads only to the printed
		// manual instructions in the last branch.
		String type = parameters.getParameterValueWithDefault(PARAMETER_WEB_TYPE,WEB_TYPE_J2EE);
		String commandLine = getPlatformScript("products/www/install/psww_uninstall_web");

		if(type.equals(WEB_TYPE_IIS))
		{
			// The site is looked up by the instance name. The same stdin that the IIS install used
			// is rebuilt and fed to the uninstall script, and then the user is offered an IIS
			// restart.
			WebSite site= getSite(instance);
			StringBuilder stdin= getWebIisScriptStdin(site,type);
			runScript(commandLine, stdin.toString());

			restartIis(selection);
		}
		else if (type.equals(WEB_TYPE_APACHE))
		{
			notifyUser("\nremove the Precise instrumentation lines from httpd.conf and restart Apache\n");
		}
		else
		{
			// Action items are numbered from 1 and the counter grows after each item, in the same
			// style as addJ2ee.
			int actionItemNumber=1;
			String message = actionItemNumber + ". run " + getPlatformScript(EnhancedFile.getCurrentFolder()+"/products/www/install/psww_web_desc_modify")+" -removeAll -replace -ask -file <web application>\n\n";
			actionItemNumber++;
			message+=actionItemNumber+". Redeploy the web applicaton if necessary\n\n";
			notifyUser(message);
		}
	}

	private WebSite getSite(InstalledInstance instance) throws PssInternalException
	{
		// Compares each detected site's name, not its real name, with the instance name. Every
		// name seen is collected so that the exception can list them when no site matches.
		EnhancedList<String> existing=new EnhancedList<String>();
		for(WebSite detected:detectSites().values())
		{
			existing.add(detected.getName());
			if(detected.getName().equals(instance.getName()))
			{
				return detected;
			}
		}
		throw new InfraException(null,"unable to find site "+instance.getName()+". existing sites are "+existing.toNiceString());
	}

	private void removeInstrumentationDotNet(ThinScriptSelection selection, InstalledInstance instance, LinkedList<InstalledInstance> instances) throws PssInternalException
	{
		String commandLine;
		// The delete script runs for this instance alone; the uninstall-all script below runs only
		// when no other .Net instance remains.
		commandLine="products\\dotnet\\install\\psdn_deploy_delete_instance.cmd -instance-name "+instance.getName();

		runScript(commandLine,null);

		// The count includes the instance being removed, because the list was not pruned. A count
		// of 1 therefore means it was the only .Net instance.
		int dotnetAmount=0;
		for(InstalledInstance existing:instances)
		{
			if(existing.getTechnology().equals(RegisteredProductDotNet.TECHNOLOGY_DOTNET))
			{
				dotnetAmount++;
			}
		}
		// the instance being removed is the last .Net one
		if(dotnetAmount==1)
		{
			commandLine="products\\dotnet\\install\\psdn_deploy_uninstall_all.cmd";
			runScript(commandLine,null);
		}

		restartIis(selection);
	}

	private InstalledInstance selectInstance(ThinScriptSelection selection, LinkedList<InstalledInstance> instances) throws PssInternalException
	{
		// Each instance's description is both the menu key and its label, and the answer is
		// matched back by equality. With duplicate descriptions the first instance wins, and an
		// answer that matches none gives null.
		selection.prepareSelection(ARGUMENT_INSTANCE,"Select the instance to uninstall");
		for(InstalledInstance instance:instances)
		{
			selection.add(instance.getDescription(),instance.getDescription());
		}
		String selectedName=selection.querySelection();

		InstalledInstance selectedInstance=null;
		for(InstalledInstance instance:instances)
		{
			if(instance.getDescription().equals(selectedName))
			{
				selectedInstance=instance;
				break;
			}
		}
		return selectedInstance;
	}

	private LinkedList<InstalledInstance> getInstalledInstances() throws PssInternalException
	{
		// Instances come from two sources. Folder-based ones under var/ are filtered by
		// isInstalled first; .Net ones from instances.xml are added afterwards, so that filter is
		// never applied to them.
		LinkedList<InstalledInstance> instances=new LinkedList<InstalledInstance>();
		addInstalledInstances(instances);

		Iterator<InstalledInstance> iterator = instances.iterator();
	    while (iterator.hasNext())
	    {
	    	InstalledInstance instance= iterator.next();
	        if (!instance.isInstalled())
	        {
	            iterator.remove();
	        }
	    }

	    addDotNetInstances(instances);

		// Throws when neither source yields an instance, so callers always receive a non-empty
		// list.
		if(instances.size()==0)
		{
			throw new InfraException(null,"Unable to uninstall. No instances are installed.");
		}
		return instances;
	}

	private void addDotNetInstances(LinkedList<InstalledInstance> instances) throws PssInternalException
	{
		// A missing instances.xml simply means there are no .Net instances to add. When the file
		// exists, every child element must carry a name attribute, or getAttributeMandatory fails.
		if(!new File(DOTNET_INSTANCES_XML).exists())
		{
			return;
		}

		Element root=new XmlBuilder(DOTNET_INSTANCES_XML).getRoot();
		for(Element child:XmlUtility.getChildren(root))
		{
			String name= XmlUtility.getAttributeMandatory(child,"name");
			addDotNetInstanceIfNotExists(instances, name);
		}
	}

	private void addDotNetInstanceIfNotExists(LinkedList<InstalledInstance> instances, String name) throws NumberFormatException, PssInternalException
	{
		// A .Net instance already found under var/ with the same name is not added a second time.
		// Only instances of the .Net technology are compared, so a Web instance with the same name
		// does not block it.
		for(InstalledInstance instance:instances)
		{
			if(RegisteredProductDotNet.TECHNOLOGY_DOTNET.equals(instance.getTechnology()))
			{
				if(instance.getName().equals(name))
				{
					return;
				}
			}
		}

		// Built from the bare name with true as the second argument, whereas the folder scan
		// passes a path and false.
		InstalledInstance dotNet=new InstalledInstance(name,true);
		instances.add(dotNet);
	}

	private void addInstalledInstances(LinkedList<InstalledInstance> instances) throws NumberFormatException, PssInternalException
	{
		// Scans two levels below var/: each technology folder, then each entry inside it.
		// listFiles returns null on an I/O error, which is treated here as having no entries.
		File root=new File("var/");

		if(!root.isDirectory())
		{
			return;
		}

		File technologyFolders[]=root.listFiles();
		if(technologyFolders==null)
		{
			return;
		}
		for(File technologyFolder:technologyFolders)
		{
			addInstalledInstances(instances,technologyFolder);
		}
	}

	private void addInstalledInstances(LinkedList<InstalledInstance> instances,File technologyFolder) throws NumberFormatException, PssInternalException
	{
		if(!technologyFolder.isDirectory())
		{
			return;
		}
		// A technology folder named none, in any letter case, is skipped entirely.
		if(technologyFolder.getName().equalsIgnoreCase("none"))
		{
			return;
		}

		File instanceFolders[]=technologyFolder.listFiles();
		if(instanceFolders==null)
		{
			return;
		}
		for(File instanceFolder:instanceFolders)
		{
			// Every entry becomes an instance built from its path, including plain files;
			// getInstalledInstances later drops those whose isInstalled is false.
			instances.add(new InstalledInstance(instanceFolder.getPath(),false));
		}
	}

	private void stopUnixAgent() throws PssInternalException
	{
		// Does nothing on systems other than Unix. startUnixAgent has no such check, but getAction
		// offers start and stop only on Unix. The script output is not checked in either method.
		if(!new LocalOsDetails().isUnixMachine())
		{
			return;
		}

		runScript("./infra/bin/psin_deploy_stop.sh",null);
	}

	private void startUnixAgent() throws PssInternalException
	{
		runScript("./infra/bin/psin_deploy_start.sh",null);
	}

	private String getAction(ThinScriptSelection selection) throws PssInternalException
	{
		// The menu depends on the OS: the two IIS actions are offered only on Windows, and start
		// and stop only on Unix. The value returned is the chosen key, not its label.
		selection.prepareSelection(ARGUMENT_ACTION,"Select the action to perform");
		if(new LocalOsDetails().isWindowsMachine())
		{
			selection.add(ACTION_IIS,"Monitor IIS - including Web and Microsoft .Net");
			selection.add(ACTION_IIS_DOT_NET,"Monitor IIS - Microsoft .Net only");
		}
		selection.add(ACTION_APACHE,"Monitor Apache 2.x");
		selection.add(ACTION_OS,"Monitor this server's OS");
		selection.add(ACTION_J2EE_GENERAL,"Monitor general J2EE application server");
		selection.add(ACTION_J2EE_WEBSPHERE,"Monitor WebSphere application server");
		if(new LocalOsDetails().isUnixMachine())
		{
			selection.add(ACTION_START,"Start the installed Precise agent");
			selection.add(ACTION_STOP,"Stop the installed Precise agent");
		}
		selection.add(ACTION_CONNECTION,"Test connection to the Precise framework");
		selection.add(ACTION_SUPPORT,"Create support file");
		selection.add(ACTION_UNINSTALL,"Uninstall an instance");
		selection.add(ACTION_QUIT,"Quit");

		return selection.querySelection();
	}

	private void addIisDotNetOnly(ThinScriptSelection selection) throws PssInternalException
	{
		// Called with null, so pools from every site are listed. The "All" key is added ahead of
		// them and is mapped to a null pool once chosen.
		LinkedList<String> pools=detectIisApplicationPools(null);

		selection.prepareSelection(ARGUMENT_IIS_POOL,"Select the IIS application pool to monitor");
		String all="All";
		selection.add(all,"Monitor all IIS application pools");
		for(String pool:pools)
		{
			selection.add(pool,pool);
		}

		// Runs before the pool answer is read, so the folder permissions are granted even if a
		// later step fails.
		addPermissions();
		String pool=selection.querySelection();
		if(pool.equals(all))
		{
			// A null pool leads to the instance name "IIS" and to a command line with no
			// application-pool-name argument.
			pool=null;
		}
		String application=getApplication(selection,"IIS");
		// The order matters: the .Net install registers the instance and creates its config folder
		// entry, the config file is written into that folder, and only then are the deploy service
		// and the IIS restart handled.
		String instanceName = getDotnetInstanceName(pool);
		runDotNetInstallScript(instanceName,pool,application);
		createCopperEggConfigFile(instanceName);
		installDeployService();
		restartIis(selection);
	}

	private void createCopperEggConfigFile(String instanceName) throws PssInternalException
	{
		// Runs only when the CE-INST-KEY environment variable is set and not empty. In that case
		// the template's instrument-key element gets the key and the result is written under the
		// instance's own config folder.
		String ceInstKey = System.getenv("CE-INST-KEY");
		if(ceInstKey==null || ceInstKey.length() <= 0)
		{
			return;
		}
		XmlBuilder confFile = new XmlBuilder("products/dotnet/install/copperegg.xml");
		Document doc = confFile.getDocument();
		Element root = doc.getRootElement();
		Element instKeyElement = root.getChild("instrument-key");
		instKeyElement.setText(ceInstKey);
		XmlPrinter xmlPrinter = new XmlPrinter(doc);
		xmlPrinter.print("products/dotnet/config/"+ instanceName+"/copperegg.xml");
	}

	private LinkedList<String> detectIisApplicationPools(String realName) throws PssInternalException
	{
		// Lines fed to the detect script on stdin. When realName is given it limits the pools to
		// those of that site; otherwise no real-name line is sent.
		StringBuilder stdin=new StringBuilder();
		stdin.append("server-type IIS\n");
		stdin.append("server-version 7.x\n");
		if(realName!=null)
		{
			stdin.append("real-name "+realName+"\n");
		}

		String stdout=runScript("products\\www\\install\\psww_detect_apppools.bat",stdin.toString());
		LinkedList<ScriptResult> results=Script.parseResult(stdout);
		LinkedList<String> pools=new LinkedList<String>();
		// Only ScriptResultDetect entries are kept, and each detected value is taken as one pool
		// name, in the order the script reported them.
		for(ScriptResult result:results)
		{
			if(!(result instanceof ScriptResultDetect))
			{
				continue;
			}
			ScriptResultDetect detect=(ScriptResultDetect)result;
			pools.add(detect.getDetectedValue());
		}

		return pools;
	}

	private int getWebServerBits(ThinScriptSelection selection) throws PssInternalException
	{
		while(true)
		{
			String message="What is the bit level of the apache? [32 / 64]";
			String bits= selection.queryArgument(ARGUMENT_WEB_SERVER_BITS,message);
			// A null answer is treated as empty text, which is then rejected below.
			if(bits==null)
			{
				bits="";
			}
			bits=EnhancedString.lower(bits).trim();

			// Only 32 or 64, after trimming, are accepted. Any other answer throws when not
			// interactive, and otherwise repeats the question.
			if(bits.equalsIgnoreCase("32"))
			{
				return 32;
			}
			if(bits.equalsIgnoreCase("64"))
			{
				return 64;
			}

			if(selection.isInteractive()==false)
			{
				throw new InfraException(null,"invalid value specified for web-server-bits : "+bits);
			}
			notifyUser("invalid answer: "+bits);
		}
	}

	private String getInstaceName(ThinScriptSelection selection, String defaultName) throws PssInternalException
	{
		String description = "Enter the instance name in Precise";
		if (defaultName != null)
		{
			description += " ([Enter] for " + defaultName + ")";
		}

		while (true)
		{
			String instanceName = selection.queryArgument(ARGUMENT_INSTANCE, description);
			// An empty or null answer takes the default, which for Apache is the local host name.
			if (new EnhancedString(instanceName).isEmptyOrNull())
			{
				instanceName = defaultName;
			}

			// Rejects names that start with "-" or contain a backslash. For example, "-web" and
			// "a\b" are refused while "web1" is accepted; non-interactive runs throw instead of
			// asking again.
			if (instanceName.startsWith("-") || instanceName.contains("\\"))
			{
				String message = "Invalid instance name: " + instanceName;
				if (selection.isInteractive() == false)
				{
					throw new InfraException(null, message);
				}
				notifyUser(message);
			} else
			{
				return instanceName;
			}
		}
	}

	private String getApacheConfFile(ThinScriptSelection selection) throws PssInternalException
	{
		// Always returns the empty string. As a result the Apache stdin carries an empty
		// configuration-file value and the printed instructions name httpd.conf.
		return "";
	}

	private String getApacheVersion(ThinScriptSelection selection) throws PssInternalException
	{
		// The choice is limited to the three version keys, whose labels match them.
		selection.prepareSelection(ARGUMENT_APACHE_VERSION, "Enter the apache version");
		selection.add(APACHE_VERSION_2_0, APACHE_VERSION_2_0);
		selection.add(APACHE_VERSION_2_2, APACHE_VERSION_2_2);
		selection.add(APACHE_VERSION_2_4, APACHE_VERSION_2_4);

		return selection.querySelection();
	}

	private boolean isItanium(GetOs os) throws PssInternalException
	{
		// Checks whether the lower-cased hardware model contains ia64.
		return os.getOsHardwareModel().toLowerCase().contains("ia64");
	}

	private String getApacheModuleName(GetOs os,int serverBits,String serverVersion) throws PssInternalException
	{
		// For example, 2.2.x with 64 bits on a non-Itanium host gives mod_pssfilter2_2_64.so, and
		// 2.4.x on Itanium gives mod_pssfilter2_4_64_Itanium.so. Any other version yields null.
		String bits = (serverBits == 64) ? "_64" : "";
		String itanium = isItanium(os) ? "_Itanium" : "";
		if(serverVersion.equals(APACHE_VERSION_2_0))
		{
			return "mod_pssfilter2"+bits+itanium+".so";
		}
		else if(serverVersion.equals(APACHE_VERSION_2_2))
		{
			return "mod_pssfilter2_2"+bits+itanium+".so";
		}
		else if(serverVersion.equals(APACHE_VERSION_2_4))
		{
			return "mod_pssfilter2_4"+bits+itanium+".so";
		}
		else
		{
			return null;
		}
	}

	private void addApache(ThinScriptSelection selection) throws PssInternalException
	{
		GetOs os=getOs();
		// Starts at 32 and changes only on a 64-bit OS. There, Itanium hardware forces 64 without
		// asking, and other hardware asks the user.
		int serverBits = 32;

		// Every answer is collected before anything changes on disk, so an invalid non-interactive
		// answer aborts without leaving partial files.
		String confFile = getApacheConfFile(selection);
		String serverVersion = getApacheVersion(selection);

		if(os.getBits()==64)
		{
			if(isItanium(os)){
				serverBits = 64;
			} else {
				serverBits=getWebServerBits(selection);
			}
		}

		// The instance name also serves as the default application name.
		String instanceName=getInstaceName(selection,IpUtil.getLocalHostName());
		String application=getApplication(selection,instanceName);

		Parameters parameters=new Parameters();
		parameters.setParameter(PARAMETER_WEB_TYPE,WEB_TYPE_APACHE);

		// Permissions, the instance files, the web install script, the deploy service and the
		// deploy class file are done in that order. The httpd.conf lines are only printed for the
		// user to add by hand.
		addPermissions();
		updateInstanceFiles(RegisteredProductWeb.TECHNOLOGY_WEB,instanceName,application, parameters);
		runWebInstallScript(instanceName,confFile,serverVersion, os, serverBits);
		installDeployService();

		addThinDeployClass(RegisteredProductWeb.TECHNOLOGY_WEB.getCode().toLowerCase(),"com.sydalia.ifweb.Collector.Main");

		// Both folders sit under products/www/instances/<instance name>, which is the doc-root
		// sent to the install script in getWebScriptStdin.
		String instanceJsFolder=new File(EnhancedFile.getCurrentFolder()+"/products/www/instances/"+instanceName+"/veritas_i4t_agents").getAbsolutePath();
		String instanceBinFolder=new File(EnhancedFile.getCurrentFolder()+"/products/www/instances/"+instanceName+"/bin").getAbsolutePath();

		String confFileForActionItem = (confFile == "") ? "httpd.conf" : confFile;

		String message="\nAdd these lines at the end of "+confFileForActionItem+" and restart Apache:\n";
		message+="\n";

		// Apache 2.4.x gets "Require all granted"; the other versions get the Order and Allow
		// directives.
		if(serverVersion.equalsIgnoreCase(APACHE_VERSION_2_4)) {

			message += "# -------------------- Precise instrumentation --------------------\n";
			message += "Alias /veritas_i4t_agents  \""+instanceJsFolder+"\"\n";
			message += "<Directory \"" + instanceJsFolder + "\">\n";
			message += "\tRequire all granted\n";
			message += "</Directory>\n";
			message += "\n";

		} else {

			message+="# -------------------- Precise instrumentation --------------------\n";
			message+="Alias /veritas_i4t_agents  \""+instanceJsFolder+"\"\n";
			message+="<Directory \"" + instanceJsFolder + "\">\n";
			message+="\tOrder allow,deny\n";
			message+="\tAllow from all\n";
			message+="</Directory>\n";
			message+="\n";
		}

		// The module path joins the instance bin folder with the file name from
		// getApacheModuleName.
		message+="LoadModule pssfilter_module \""+new File(instanceBinFolder, getApacheModuleName(os, serverBits, serverVersion)).getAbsolutePath()+"\"\n";
		message+="PssI3Root \""+EnhancedFile.getCurrentFolder()+"\"\n";
		message+="PssInstanceName "+instanceName+"\n";
		message+="PssUseReportingThread 1\n";
		message+="# -------------------- Precise instrumentation --------------------\n";

		notifyUser(message);
	}

	private void addIis(ThinScriptSelection selection) throws PssInternalException
	{
		// Needs Windows Vista or later. Permissions are granted before the sites are detected.
		verifyOs();
		addPermissions();

		HashMap<String,WebSite> sites=detectSites();

		notifyUser("Detected sites:");
		// Sites are keyed by real name both in the menu and in the map, so the answer retrieves
		// the chosen site from the map.
		selection.prepareSelection(ARGUMENT_SITE,"Select the site to monitor");
		for(WebSite site:sites.values())
		{
			selection.add(site.getRealName(),site.getRealName());
		}
		String siteRealName=selection.querySelection();
		WebSite site=sites.get(siteRealName);		String application=getApplication(selection,site.getRealName());

		Parameters parameters=new Parameters();
		parameters.setParameter(PARAMETER_WEB_TYPE,WEB_TYPE_IIS);
		// The var files are keyed by the site's name, not its real name; getSite matches on the
		// same name during uninstall.
		updateInstanceFiles(RegisteredProductWeb.TECHNOLOGY_WEB,site.getName(),application, parameters);
		runWebInstallScript(site);
		installDeployService();

		// Each application pool of the chosen site becomes its own .Net instance, all with the
		// same application name as the web instance.
		LinkedList<String>pools=detectIisApplicationPools(site.getRealName());
		for(String pool:pools)
		{
			String instanceName= getDotnetInstanceName(pool);
			runDotNetInstallScript(instanceName,pool,application);
		}

		restartIis(selection);
	}

	private GetOs getOs() throws PssInternalException
	{
		// invoke must be called before any getter on GetOs is used.
		GetOs os=new GetOs();
		os.invoke();
		return os;
	}

	private void verifyOs() throws PssInternalException
	{
		OsVersion version=OsVersion.getByJavaProperty();
		// Any version from Vista upward passes; older versions throw and stop the IIS install.
		if(version.isHigherOrEqual(OsTypeWindows.VERSION_VISTA))
		{
			return;
		}

		throw new InfraException(null,"OS version "+version +" not supported for this installation");
	}

	private void updateInstanceFiles(TechnologyCode technologyCode,String instanceName, String application, Parameters parameters) throws PssInternalException
	{
		// The folder comes from the instance name and the lower-cased technology code. File names
		// are appended directly to that folder string.
		String suffix= EnhancedString.lower(technologyCode.getCode());
		String varFolder= ThinConsts.getVarFolder(instanceName,suffix);
		// Deleting the uninstalled.ind marker happens first, so an instance that had been
		// uninstalled counts as installed again.
		new File(varFolder+"uninstalled.ind").delete();

		// application.txt and parameters.xml are written only for non-null values; the .Net and OS
		// installs pass null parameters.
		if(application!=null)
		{
			new EnhancedFile(varFolder+"application.txt").createWithData(application);
		}
		if(parameters!=null)
		{
			parameters.toXmlFile(varFolder+"parameters.xml");
		}
	}

	private String getApplication(ThinScriptSelection selection, String defaultName) throws PssInternalException
	{
		String description = "Enter the instance application in Precise";
		if (defaultName != null)
		{
			description += " ([Enter] for " + defaultName + ")";
		}

		while (true)
		{
			String application = selection.queryArgument(ARGUMENT_APPLICATION, description);
			// An empty answer takes the default. With a null default, as addOs passes, the null
			// itself is handed to validateName.
			if (new EnhancedString(application).isEmptyOrNull())
			{
				application = defaultName;
			}

			try
			{
				EntityApplication.validateName(application);
				return application;
			} catch (Exception e)
			{
				// Interactive runs show the validation error and ask again; otherwise the error is
				// wrapped and thrown, which aborts the whole action.
				if (selection.isInteractive())
				{
					notifyUser("Invalid application name: " + application + ". Error: " + PssInternalException.getError(e).getText());
				} else
				{
					throw new InfraException(e, "invalid application");
				}
			}

		}
	}

	private void restartIis(ThinScriptSelection selection) throws PssInternalException
	{
		while(true)
		{
			String message="In order for the installation to take effect, the IIS server must be restarted.\n";
			message+="Do you want to restart IIS? [yes (restart IIS) / no (I will restart IIS later)]";
			String resetIis= selection.queryArgument(ARGUMENT_IIS_RESET,message);
			if(resetIis==null)
			{
				resetIis="";
			}
			// Accepts yes or no, compared after trimming. A null answer becomes empty text and is
			// rejected like any other invalid value.
			resetIis=EnhancedString.lower(resetIis).trim();

			if(resetIis.equalsIgnoreCase("no"))
			{
				notifyUser("IIS is not restarted, make sure to restart IIS later.");
				return;
			}

			if(resetIis.equalsIgnoreCase("yes"))
			{
				notifyUser("Restarting IIS");
				// iisreset runs as a plain command and its output is not checked.
				runScript("iisreset",null);
				return;
			}

			if(selection.isInteractive()==false)
			{
				throw new InfraException(null,"invalid value specified for iis-reset : "+resetIis);
			}
			notifyUser("invalid answer: "+resetIis);
		}
	}

	private void addOs(ThinScriptSelection selection) throws PssInternalException
	{
		// The OS instance is named after the lower-cased local host name. No default application
		// is offered.
		String serverName=IpUtil.getLocalHostName();
		serverName= EnhancedString.lower(serverName);

		String application=getApplication(selection,null);

		// Order matters: the placeholders in the remote files are replaced before those files are
		// copied into products/insight/host/etc, so the copies already carry the host name. The
		// install script runs after the copy.
		updateInstanceFiles(RegisteredProductInsight.TECHNOLOGY_OS,serverName,application, null);
		addThinDeployClass(RegisteredProductInsight.TECHNOLOGY_OS.getCode().toLowerCase(),"com.sydalia.insight.agents.collector.Main");
		updateOsConfiguration();
		copyOsFiles();
		runOsInstallScript();
		installDeployService();

		notifyUser("add OS done");
	}

	private void addThinDeployClass(String technology, String className) throws PssInternalException
	{
		// Overwrites infra/deploy/<technology>.txt with the collector class name.
		// checkAndRemoveDeployClassFile deletes this file when the last instance of that
		// technology is removed.
		new EnhancedFile("./infra/deploy/" + technology + ".txt").createWithData(className);
	}

	private void runOsInstallScript() throws PssInternalException
	{
		// The OS scripts run only on Unix; on other systems addOs just writes files.
		if(!new LocalOsDetails().isUnixMachine())
		{
			return;
		}

		if(isOsAdditionalScriptRequired())
		{
			// The extra copy script receives ../bin on stdin. Any non-blank output from either
			// script counts as a failure.
			String stdin="../bin";
			String result = runScript("./products/insight/bin/ia/i3copy_ia.sh", stdin);
			if(result.trim().length()>0)
			{
				throw new InfraException(null,"OS copy script failed:\n"+result);
			}
		}

		String result=runScript("./products/insight/lib/i3os_configure.sh ../bin",null);
		if(result.trim().length()>0)
		{
			throw new InfraException(null,"OS install script failed:\n"+result);

		}
	}

	private boolean isOsAdditionalScriptRequired() throws PssInternalException
	{
		GetOs getOs=new GetOs();
		getOs.invoke();

		// Returns true when the OS version is 11.31 or higher, or when LocalOsDetails reports an
		// HP system on ia64.
		OsVersion version=getOs.getOsVersion();
		if(version.isHigherOrEqual(new OsVersion("11.31")))
		{
			return true;
		}

		LocalOsDetails os=new LocalOsDetails();
		if(os.getOsType().equals(FactoryOsType.HP) && os.getModel().equals("ia64"))
		{
			return true;
		}

		return false;
	}

	private void copyOsFiles() throws PssInternalException
	{
		// Copies the remote folder tree recursively when it exists; when it does not, nothing
		// happens.
		File folder=new File("products/insight/install/remote");
		if(folder.exists()==false)
		{
			return;
		}

		LocalFilesUtility utility=new LocalFilesUtility();
		String toPath="products/insight/host/etc";
		utility.copyFileRecursive(folder.getPath(),toPath,true,false);
	}

	private void updateOsConfiguration() throws PssInternalException
	{
		File folder=new File("products/insight/install/remote");
		if(folder.exists()==false)
		{
			return;
		}
		// Each entry of the remote folder is rewritten in place. listFiles returning null is
		// treated as an empty folder.
		File files[]=folder.listFiles();
		if(files==null)
		{
			return;
		}

		for(File file:files)
		{
			updateOsConfigurationFile(file.getPath());
		}
	}

	private void updateOsConfigurationFile(String path) throws PssInternalException
	{
		// Reads the whole file, replaces every ~!hostname~! token with the local host name, and
		// writes the result back.
		String data= new EnhancedFile(path).getAllData();
		String hostName=IpUtil.getLocalHostName();
		data= new EnhancedString(data).replaceAll("~!hostname~!",hostName);
		new EnhancedFile(path).createWithData(data);
	}

	private void addPermissions() throws PssInternalException
	{
		// etc/permissions.txt marks the grant as done, so it runs once per deployment. On systems
		// other than Windows the method returns before writing the marker.
		if(new File("etc/permissions.txt").exists())
		{
			return;
		}
		if(!new LocalOsDetails().isWindowsMachine())
		{
			return;
		}

		notifyUser("Adding permissions. This might take a few minutes, please wait...");
		// Grants Authenticated Users full control of the deployment folder, with inheritance to
		// both files and subfolders. The script output is not checked before the marker is
		// written.
		String commandLine="Icacls.exe \""+ EnhancedFile.getCurrentFolder()+"\" /grant \"Authenticated Users\":(OI)(CI)F";
		runScript(commandLine,null);

		new EnhancedFile("etc/permissions.txt").createWithTimestampData();
	}

	private void runWebInstallScript(String instanceName, String confFile, String serverVersion, GetOs os, int webServerBits) throws PssInternalException
	{
		StringBuilder stdin=getWebApacheScriptStdin(instanceName,confFile,serverVersion,os, webServerBits);

		notifyUser("Installing Web...");
		// The output is passed to Script.parseResult and the parsed results are not used.
		String result=runScript(getPlatformScript("products/www/install/psww_install_web"),stdin.toString());
		Script.parseResult(result);
	}

	private void runWebInstallScript(WebSite site) throws PssInternalException
	{
		StringBuilder stdin=getWebIisScriptStdin(site,WEB_TYPE_IIS);

		notifyUser("Installing Web...");
		String result=runScript(getPlatformScript("products/www/install/psww_install_web"),stdin.toString());
		Script.parseResult(result);
	}

	private StringBuilder getWebApacheScriptStdin(String instanceName, String confFile, String serverVersion, GetOs os, int webServerBits) throws PssInternalException
	{
		// Passes 0 so that the shared block leaves out web-server-bits; the Apache block appends
		// it itself, for example "web-server-bits 64".
		StringBuilder stdin=getWebScriptStdin(instanceName, os, /*webServerBits*/0);
		stdin.append("server-type Apache\n");
		stdin.append("server-version "+serverVersion+"\n");
		stdin.append("configuration-file "+confFile+"\n");
		stdin.append("web-server-bits "+webServerBits+"\n");

		return stdin;
	}

	private StringBuilder getWebIisScriptStdin(WebSite site, String type) throws PssInternalException
	{
		// The same stdin is built for install and for uninstall of an IIS site: the site name is
		// the instance name, the real name and IIS id are added, and configuration-file is left
		// empty.
		GetOs os=getOs();

		StringBuilder stdin=getWebScriptStdin(site.getName(), os, /*webServerBits*/0);
		stdin.append("real-name "+site.getRealName()+"\n");
		stdin.append("server-type IIS\n");
		stdin.append("server-version 7.x\n");
		stdin.append("configuration-file\n");

		stdin.append("iis-id "+site.getId()+"\n");
		return stdin;
	}

	private StringBuilder getWebScriptStdin(String instanceName, GetOs os, int webServerBits) throws PssInternalException
	{
		// Each line is a key, a space and a value. For example, host srv1 and instance site1 give
		// "cluster-name srv1_site1" and a doc-root ending in products/www/instances/site1.
		StringBuilder stdin=new StringBuilder();
		stdin.append("i3root "+ EnhancedFile.getCurrentFolder()+"\n");
		stdin.append("server-name "+ IpUtil.getLocalHostName()+"\n");
		stdin.append("cluster-name "+ IpUtil.getLocalHostName()+"_"+instanceName+"\n");
		stdin.append("is-cluster false\n");
		stdin.append("instance-name "+instanceName+"\n");
		stdin.append("app-type Web\n");
		stdin.append("app-version\n");
		stdin.append("install-directories\n");
		stdin.append("restart-server 0\n");
		stdin.append("prev-server-side 0\n");
		stdin.append("prev-client-side 0\n");
		stdin.append("prev-manual-inst 0\n");
		stdin.append("prev-dynamic-inst 0\n");
		stdin.append("doc-root "+EnhancedFile.getCurrentFolder()+"/products/www/instances/"+instanceName+"\n");
		stdin.append("server-side 1\n");
		stdin.append("client-side 1\n");
		stdin.append("dynamic-inst 1\n");
		stdin.append("manual-inst 0\n");
		stdin.append("os-type "+os.getOsType()+"\n");
		stdin.append("os-flavor "+os.getOsFlavor()+"\n");
		stdin.append("os-version "+os.getOsVersion()+"\n");
		stdin.append("os-model "+os.getOsHardwareModel()+"\n");
		stdin.append("os-bits "+os.getBits()+"\n");
		// The line is written only for a non-zero value, and both callers pass 0.
		if(webServerBits!=0)
		{
			stdin.append("web-server-bits "+webServerBits+"\n");
		}
		stdin.append("instance-id "+instanceName+"\n");
		stdin.append("v9-upgrade false\n");
		stdin.append("server-operation none\n");
		stdin.append("instance-admin-mode none\n");
		stdin.append("sslmode 1\n");

		return stdin;
	}

	private HashMap<String,WebSite> detectSites() throws PssInternalException
	{
		StringBuilder stdin=new StringBuilder();
		// The detect script receives the root folder and the server type on stdin; it reports each
		// site as a run of detected entries.
		stdin.append("i3root "+ EnhancedFile.getCurrentFolder()+"\n");
		stdin.append("server-type IIS\n");
		stdin.append("server-operation none\n");
		stdin.append("instance-admin-mode none\n");

		String stdout=runScript("products\\www\\install\\psww_detect_iis_instances.bat",stdin.toString());
		LinkedList<ScriptResult> results=Script.parseResult(stdout);
		HashMap<String,WebSite> sites=new HashMap<String,WebSite>();

		String value=null;
		int number=0;
		String realName = null;
		for(ScriptResult result:results)
		{
			if(!(result instanceof ScriptResultDetect))
			{
				continue;
			}
			ScriptResultDetect detect=(ScriptResultDetect)result;
			// Entries are matched by name suffix. The latest value and number are held until a
			// real-name entry creates the site. For example, number 2, then value Default, then
			// real-name "Default Web Site" gives a site keyed "Default Web Site" built from 2 and
			// Default.
			if(detect.getDetectedName().endsWith("value"))
			{
				value=detect.getDetectedValue();
			}
			else if(detect.getDetectedName().endsWith("number"))
			{
				// A number that is not numeric throws NumberFormatException. A repeated real name
				// replaces the earlier site in the map.
				number=Integer.parseInt(detect.getDetectedValue());
			}
			else if(detect.getDetectedName().endsWith("real-name"))
			{
				// the real name closes the description of a site
				realName = detect.getDetectedValue();
				WebSite site=new WebSite(number,value,realName);
				sites.put(realName,site);
			}

		}

		return sites;
	}

	private String getDotnetInstanceName(String poolName)
	{
		if(poolName!=null)
		{
			// Only spaces are replaced. For example, "Default App Pool" becomes
			// IIS_Default-App-Pool and a null pool gives IIS.
			return "IIS_"+new EnhancedString(poolName).replaceAll(" ", "-");
		}
		else
		{
			return "IIS";
		}
	}

	private void runDotNetInstallScript(String instanceName, String poolName, String application) throws PssInternalException
	{
		String poolArgument="";
		if(poolName!=null)
		{
			// The pool name is quoted because pool names can contain spaces.
			poolArgument=" -application-pool-name \""+poolName+"\"";
		}
		String commandLine="products\\dotnet\\install\\psdn_deploy_add_instance.cmd -type iis -instance-name "+instanceName+poolArgument;

		// The var files are written before the script runs. After the script, its output is
		// checked, then the instance is registered and its id recorded in instances.xml.
		updateInstanceFiles(RegisteredProductDotNet.TECHNOLOGY_DOTNET,instanceName,application, null);

		notifyUser("Installing pool...");
		String result=runScript(commandLine,null);
		checkScriptError(result);

		notifyUser("add Microsoft .Net done");

		updateDotNetInstancesXml(instanceName);
	}

	private void updateDotNetInstancesXml(String instanceName) throws PssInternalException
	{
		// The id is requested first, which blocks until the producer finishes installing. The
		// element whose name matches then gets an id attribute, and the whole file is rewritten
		// even when no element matches.
		int instanceId=requestDotnetInstance(instanceName);
		Element root=new XmlBuilder(DOTNET_INSTANCES_XML).getRoot();
		for(Element child:XmlUtility.getChildren(root))
		{
			String name= XmlUtility.getAttributeMandatory(child,"name");
			if(name.equals(instanceName))
			{
				child.setAttribute("id",Integer.toString(instanceId));
				break;
			}
		}

		new XmlPrinter(root).print(DOTNET_INSTANCES_XML);
	}

	private int requestDotnetInstance(String instanceName) throws PssInternalException
	{
		InterfaceThinProducer producer=FactoryThin.getProducer("DN",EnhancedFile.getCurrentFolder(),instanceName);
		// A false result from installAndWait throws; otherwise the id the producer reports is
		// returned.
		if(!producer.installAndWait())
		{
			throw new InfraException(null,"failed to install instance, check var/logs folder");
		}

		return producer.getInstanceId();
	}

	private void checkScriptError(String result) throws InfraException
	{
		// Matches any of four failure texts as case-sensitive substrings of the combined output;
		// the exit status is not looked at.
		if(result.contains("is not recognized as an internal or external command") ||
			result.contains("The system cannot find the path specified")||
			result.contains("deploy script failed")||
			result.contains("not found")
		)
		{
			throw new InfraException(null,"script failed, see logs folder for details");
		}
	}

	/**
	 *
	 * @param commandLine command line to run
	 * @param stdin if null then stdin is not used
	 * @return output of the script
	 */
	private String runScript(String commandLine, String stdin) throws PssInternalException
	{
		// The stdin text is logged together with the command line, and the full output is logged
		// after the run. Callers decide for themselves whether the output means failure.
		String message="running script: "+commandLine;
		CommandDynamicBufferStdHandles command=new CommandDynamicBufferStdHandles(commandLine);
		if(stdin!=null)
		{
			command.setStdin(stdin);
			message+="\n"+stdin;
		}

		logProgress(message);
		command.run();

		String result=command.getAllResult();
		logProgress("output from script is:\n"+result);
		return result;
	}

    private void logProgress(String message)
    {
    	// Logged at config level, with the message passed both as the text and as its single
    	// parameter.
    	m_logger.config("1000064", message, new Object[]{message});
    }

	private void installDeployService() throws PssInternalException
	{
		String result;
		// On Windows the service is installed through a batch file. Elsewhere the same start
		// script as startDeployService is used. Output is checked either way.
		if(new LocalOsDetails().isWindowsMachine())
		{
			result=runScript("infra\\bin\\psin_deploy_service.bat",null);
		}
		else
		{
			result=runScript("./infra/bin/psin_deploy_start.sh",null);
		}
		checkScriptError(result);
	}

	private void uninstallDeployService() throws PssInternalException
	{
		// Only on Windows, and only when psin_deploy.exe exists. On Unix, uninstall stops the
		// agent instead.
		if(!new LocalOsDetails().isWindowsMachine())
		{
			return;
		}

		String deploy="infra\\bin\\psin_deploy.exe";
		if(!new File(deploy).exists())
		{
			return;
		}
		String result=runScript(deploy+" -o uninstall",null);
		checkScriptError(result);
	}

	private void sanity() throws PssInternalException
	{
		// Fails when the current folder path contains a space and passes otherwise.
		if(EnhancedFile.getCurrentFolder().contains(" ")==false)
		{
			return;
		}

		throw new InfraException(null,"Redeploy Precise into a folder path without spaces, then run this script again.");
	}

	private boolean shouldInstallWeb(ThinScriptSelection selection) throws PssInternalException
	{
		while(true)
		{
			String message="Monitor web activity? [yes / no ]";
			String installWeb= selection.queryArgument(ARGUMENT_INSTALL_WEB,message);
			// Unlike the other yes-or-no prompts, a null answer here means no rather than invalid.
			if(installWeb==null)
			{
				return false;
			}

			installWeb=EnhancedString.lower(installWeb).trim();
			if(installWeb.equalsIgnoreCase("no"))
			{
				return false;
			}

			if(installWeb.equalsIgnoreCase("yes"))
			{
				return true;
			}

			if(selection.isInteractive()==false)
			{
				throw new InfraException(null,"invalid value specified for install-web : "+installWeb);
			}
			notifyUser("invalid answer: "+installWeb);
		}
	}

	private void removeJ2ee()
	{
		String message="Remove the following parameter from your JVM startup script:\n\n\t";
		// Only prints the javaagent path to remove; nothing on disk is changed for J2EE.
		message+="-javaagent:"+ EnhancedFile.getCurrentFolder()+File.separator+"products"+File.separator+"j2ee"+File.separator+"lib"+File.separator+"indepthj2ee-agent.jar";

		notifyUser(message);
	}

	private void addJ2ee(boolean isWebsphere, ThinScriptSelection selection) throws PssInternalException
	{
		int actionItemNumber=1;
		String message=actionItemNumber+". Add the following parameter to your JVM startup script:\n\n\t";
		actionItemNumber++;

		message+="-javaagent:"+ EnhancedFile.getCurrentFolder()+File.separator+"products"+File.separator+"j2ee"+File.separator+"lib"+File.separator+"indepthj2ee-agent.jar";
		// For WebSphere the agent class is appended after "=" on the -javaagent value, and the web
		// step also gets -js.
		if(isWebsphere)
		{
			message+="=com.sydalia.javaperf.javaagent.agents.IBMJavaAgent";
		}
		message+="\n\n";

		message+=actionItemNumber+". Restart the JVM to initiate the instance installation\n\n";
		actionItemNumber++;

		// When web monitoring is wanted, the permissions, deploy service and Web deploy class file
		// are set up at once. The remaining steps are added to the printed list, numbered on from
		// 3.
		if(shouldInstallWeb(selection))
		{
			addPermissions();
			installDeployService();
			addThinDeployClass(RegisteredProductWeb.TECHNOLOGY_WEB.getCode().toLowerCase(), "com.sydalia.ifweb.Collector.Main");

			message+=actionItemNumber+". run "+ getPlatformScript(EnhancedFile.getCurrentFolder()+"/products/www/install/psww_web_desc_modify")+" -add -replace -ask -s -di -remote -i3root "+ EnhancedFile.getCurrentFolder()+(isWebsphere?" -js":"")+" -file <web application>\n\n";
			actionItemNumber++;

			message+=actionItemNumber+". Redeploy the web applicaton if necessary\n\n";
			actionItemNumber++;

			String name;
			// Windows runs the deploy component as a service and other systems as a process, so
			// the instruction uses the matching word.
			if(new LocalOsDetails().isWindowsMachine())
			{
				name="service";
			}
			else
			{
				name="process";
			}
			message+=actionItemNumber+". After the JVM is fully started, restart the Precise deploy "+name+"\n\n";
			actionItemNumber++;
		}

		notifyUser(message);
	}

	private void notifyUser(String message)
	{
		// Messages go to standard output only and are not written to the log.
		System.out.println(message);
	}
}
