package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.files.PackagesSpecifierSybaseFocal;

/**
 * Focal point installation type of Sybase; the standard focal installer runs the "sy-fp-*"
 * scripts, and the focal keeps no registry of its own here.
 */
public class ComponentInstallationTypeSybaseFocal extends ComponentInstallationTypeFocal
{
	public ComponentInstallationTypeSybaseFocal()
	{
		super(RegisteredProductSybase.PRODUCT_CODE);
	}
	
	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	
	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	
	/**
	 * Any server may host the focal; the focal setup verifies the chosen machine with
	 * "sy-verify-focal".
	 */
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		return true;
	}
	
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return new PackagesSpecifierSybaseFocal();
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		Installers installers = new Installers();
		installers.addInstaller(new InstallerFocalStandard(RegisteredProductSybase.TYPE_FOCAL, process, installation));
		installers.addInstaller(new InstallerFocalInformer(process, installation));
		installers.addInstaller(new AgentControl(process, installation));
		return installers;
	}
}
