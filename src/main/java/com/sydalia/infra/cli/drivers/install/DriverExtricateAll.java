package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

/**
 * Writes the setup parameters of every instance of a node to one file (see DriverExtricate):
 * an "extricate" element holding a parameters element per instance. An instance whose parameters
 * cannot be extricated gets an "error" element instead, so the others are still written.
 */
public class DriverExtricateAll extends DriverRunThroughMainLocally
{
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("output-file");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		DbProxy dbProxy = getArguments().getProxy();
		
		extricateAll(getOutputFile("extricate_all_" + dbProxy.getAlias()), dbProxy);
	}
	
	/**
	 * Writes the parameters of the node's instances to the file at path.
	 */
	public void extricateAll(String path, DbProxy dbProxy) throws PssInternalException
	{
		Element root = new Element("extricate");
		
		for (DbInstance dbInstance : DbInstances.loadByProxy(dbProxy, true))
		{
			try
			{
				root.addContent(DriverExtricate.extricate(dbInstance, null));
			}
			catch (PssInternalException e)
			{
				CliLogger.getLogger().warning("1002302", e);
				Element error = new Element("error");
				error.setAttribute("instance", dbInstance.getName());
				error.setText(e.getMessage());
				root.addContent(error);
			}
		}
		
		new XmlPrinter(root).print(path);
	}
}
