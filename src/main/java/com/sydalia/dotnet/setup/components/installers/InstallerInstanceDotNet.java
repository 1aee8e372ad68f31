/*
 * Instance installer for the local .NET tier. Registry add and remove are empty, and edit
 * delegates to that empty add, so no registry work is done. The application code and vendor are
 * chosen from the process's type parameter. After the base class adds the database instance, a
 * RecommendIisWebByDotNet recommendation is created for the process and added.
 */
package com.sydalia.dotnet.setup.components.installers;

import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.recommend.RecommendIisWebByDotNet;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceDotNet extends InstallerInstance
{
	public InstallerInstanceDotNet(SetupProcess process) throws PssInternalException
	{
		super(process);
	}

	@Override
	protected void registryAdd() throws PssInternalException
	{
		// intentionally empty
	}

	@Override
	protected void registryRemove() throws PssInternalException
	{
		// intentionally empty
	}
	
	@Override
	protected void registryEdit() throws PssInternalException
	{
		registryAdd();
	}

	@Override
	protected String getApplicationCode() throws PssInternalException
	{
		// WEB maps to the ASP application code. Every other type value, GENERAL included, maps to
		// DNT.
		String type = getSetupProcess().getParameters().getParameterValue(SetupProcessTierDotNet.PARAMETER_TYPE, true);

		if (DotNetInstanceType.WEB.equals(type))
			return ApplicationCode.ASP.getCode();
		else
			return ApplicationCode.DNT.getCode();
	}

	@Override
	protected String getInstanceVendor() throws PssInternalException
	{
		// The vendor starts as null and stays null for any type other than WEB, which gives "ASP",
		// or GENERAL, which gives "NET". This differs from getApplicationCode, which has no null
		// case.
		String vendor = null;
		String type = getSetupProcess().getParameters().getParameterValue(SetupProcessTierDotNet.PARAMETER_TYPE, true);

		if (DotNetInstanceType.WEB.equals(type))
			vendor = "ASP";
		else if (DotNetInstanceType.GENERAL.equals(type))
			vendor = "NET";

		return vendor;
	}

	@Override
	protected DbInstance dbAdd() throws PssInternalException
	{
		// The base insert runs first, so if it throws, no recommendation is added. The instance
		// the base class returns is passed back unchanged.
		DbInstance instance = super.dbAdd();

		RecommendIisWebByDotNet recommend = new RecommendIisWebByDotNet(getSetupProcess());
		recommend.add();

		return instance;
	}
}
