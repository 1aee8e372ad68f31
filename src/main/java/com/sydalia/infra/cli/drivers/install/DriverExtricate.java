package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

/**
 * Writes the setup parameters of an installed instance to a parameters file, so the instance can
 * be installed again with the setup action. Passwords are not written: each is left for the user
 * to fill in.
 */
public class DriverExtricate extends DriverRunThroughMainLocally
{
	public static final String INSTANCE = "instance";
	public static final String TECHNOLOGY = "technology";
	public static final String SERVER = "server";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(INSTANCE);
		getArguments().addValidArgument(TECHNOLOGY);
		getArguments().addValidArgument(SERVER);
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("output-file");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String instanceName = getArguments().getArgument(INSTANCE, true);
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(getArguments().getArgument(TECHNOLOGY, true));
		DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(false, true);
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, technologyCode, instanceName, true, true);
		
		new XmlPrinter(extricate(dbInstance, getUserId())).print(getOutputFile("extricate_" + instanceName));
	}
	
	/**
	 * The setup parameters of the instance, as a parameters element.
	 * @param userId the user the parameters are loaded for; may be null
	 */
	public static Element extricate(DbInstance dbInstance, Integer userId) throws PssInternalException
	{
		SetupProcessTier process = SetupProcessTier.produce(dbInstance, userId, FactorySetupMode.INSTALL);
		if (process == null)
		{
			InfraException e = new InfraException(null, "instance is not installed by setup");
			e.setParameter("instance", dbInstance.getName());
			throw e;
		}
		
		process.loadParameters(LoadPasswords.EXTRICATE, true);
		process.removeNonUserParameters();
		
		return ParametersXml.toXml(process.getParameters());
	}
}
