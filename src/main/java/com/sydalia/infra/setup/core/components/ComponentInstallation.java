/*
 * Setup unit for one installation type on one server. It checks the database for an installation
 * record with the type's product and installation codes. It also assembles the installers and
 * transferred files supplied by the registered setup handlers and by the type. Installers come in
 * a fixed order: shared handlers first, type-specific ones next and a commit installer last, which
 * subclasses can swap by overriding getCommitInstaller. Two such components are equal when both
 * server and type are equal.
 */
package com.sydalia.infra.setup.core.components;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.setup.components.installers.commit.InstallerCommitInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.InstallerProcess;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallation extends Component 
{
	private ComponentInstallationType m_type;
	/**
	 * When true, getInstallers appends the commit installer; setAddCommitInstaller(false) leaves
	 * it out of the list.
	 */
	private boolean m_addCommitInstaller = true;
	
	public ComponentInstallation(ComponentInstallationType type, DbServer dbServer)
	{
		super(dbServer);
        m_type = type;
	}

	public void setAddCommitInstaller(boolean addCommitInstaller)
	{
		this.m_addCommitInstaller = addCommitInstaller;
	}
	
	protected ComponentInstallationType getType() {
		return m_type;
	}
	
	public boolean isComponentInstalled(boolean includeUnmonitored) throws PssInternalException {
		// mandatory is false, so a missing record comes back as null rather than failing, and null
		// is read as not installed.
		DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType(getServer(), m_type.getProductCode(), m_type.getInstallationCode(), includeUnmonitored, false);
		if (dbInstallation == null) {
			return false;
		}
		
		return true;
	}
	
	protected InstallerProcess getCommitInstaller(SetupProcess process) throws PssInternalException {
		return new InstallerCommitInstallation(process, this);
	}

	public ComponentInstallationType getComponentInstallationType()
	{
		return m_type;
	}
	
	public Installers getInstallers(SetupProcess process) throws PssInternalException
	{
		// The handlers' result is the list that gets extended and returned, so the type's
		// installers and the commit installer run after the shared ones.
		Installers coreInfraInstallers = RegisteredProducts.getInstance().getSetupHandlers().getInstallers(process, this);

		Installers componentTypeInstallers = m_type.getInstallers(process, this);
		if (componentTypeInstallers != null) {
			coreInfraInstallers.addInstallers(componentTypeInstallers);
		}
		
		// Appended last so the commit step follows every other installer of this component; a null
		// commit installer is skipped.
		if (m_addCommitInstaller) {
			InstallerProcess commitInstaller = getCommitInstaller(process);
			if (commitInstaller != null) {
				coreInfraInstallers.addInstaller(commitInstaller);
			}
		}
		
		return coreInfraInstallers;
	}
	
	public String toString()
	{
		return m_type + " " + super.toString();
	}
	
	public boolean equals(ComponentInstallation other)
	{
		if(!this.m_type.equals(other.m_type))
			return false;
		
		return super.equals(other);		
	}
	
	public int hashCode()
	{
		return m_type.hashCode() + super.hashCode();
	}
	
	public TransferredFiles getTransferredFiles(SetupProcess process) throws PssInternalException {
		return getTransferredFiles(process, null);
	}
	
	public TransferredFiles getTransferredFiles(SetupProcess process, String subType) throws PssInternalException {
		TransferredFiles transferredFiles = RegisteredProducts.getInstance().getSetupHandlers().getTransferredFiles(process, this, subType);
		
		PackagesSpecifier filesHandler = m_type.getFilesHandler();
		if (filesHandler != null) {
			// Without a sub type the handler's lookup by process and server is used; with one, the
			// sub type is passed on as well.
			if (subType == null) {
				transferredFiles.addFiles(filesHandler.getFilesForInstallationComponent(process, getServer()));
			}
			else {
				transferredFiles.addFiles(filesHandler.getFilesForInstallationComponent(process, getServer(), subType));
			}
		}
		
		return transferredFiles;
	}
	
	public DbInstallation getDbInstallation(boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		return DbInstallation.loadByServerProductAndType(getServer(), m_type.getProductCode(), m_type.getInstallationCode(), includeUnmonitored, mandatory);
	}

	public boolean equals(Component other) {
		// Compares server and type. This is the overload that Component.equals(Object) reaches, so
		// list operations such as contains use it.
		ComponentInstallation otherInstallation = (ComponentInstallation)other;
		return (this.getServer().equals(otherInstallation.getServer()) && this.getComponentInstallationType().equals(otherInstallation.getComponentInstallationType()));
	}
}
