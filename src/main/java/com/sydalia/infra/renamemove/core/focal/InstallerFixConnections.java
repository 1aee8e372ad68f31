/*
 * Repoints database records at a product's focal installation after the focal has moved, for both
 * install and edit, while uninstall and delete do nothing. updateConnections links each given
 * instance ID to the product's focal installation, then updateInstallations sets that focal on
 * every installation whose product resolves to this product as its focal product. The
 * infrastructure product skips the second step. The step runs at COMMIT_INSTALL_CONNECTION
 * priority with a time estimate of 1 for each action.
 */
package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

/**
 * after installation connections to the focal may be wrong, this installer fixes them
 *
 */
public class InstallerFixConnections extends InstallerProcess {
	
	// members
	private ProductCode m_productCode;
	/**
	 * Instance IDs whose connections must point at the new focal; the caller's set is stored as
	 * given, so changes the caller makes before the install runs are seen here.
	 */
	private HashSet<Integer> m_instancesConnections;

	// constructor
	/**
	 * constructor
	 * @param setupProcess
	 * @param productCode
	 * @param instancesConnections
	 * @throws PssInternalException
	 */
	public InstallerFixConnections(SetupProcess setupProcess,
			ProductCode productCode, HashSet<Integer> instancesConnections) throws PssInternalException {
		
		super(setupProcess);
		m_productCode = productCode;
		m_instancesConnections = instancesConnections;
	}

	// implemented abstract methods 
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		
		// Every action uses the same fixed estimate of 1.
		return 1;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		
		return 1;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		
		return 1;
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		
		return InstallerPriority.COMMIT_INSTALL_CONNECTION;
	}

	@Override
	protected void doInstall() throws PssInternalException {
		
		update();
	}

	@Override
	protected void doEdit() throws PssInternalException {
		
		update();
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		
	}
	
	@Override
	protected void doDelete() throws PssInternalException {
	}

	// methods 
	/**
	 * update
	 * @throws PssInternalException
	 */
	private void update() throws PssInternalException {
		
		// Each step loads the focal installation itself, so both read the focal row as it stands
		// when the step runs.
		updateConnections();
		updateInstallations();
	}

	/**
	 * update the connections tables 
	 * @throws PssInternalException
	 */
	private void updateConnections() throws PssInternalException {
		
		DbInstallation newFocal = DbInstallation.loadByProductAndType(getSetupProcess().getProxy(), m_productCode, InstallationCode.FOCAL, false, true);
		// An empty set writes no connections; a null set throws NullPointerException here.
		for (Integer instanceId : m_instancesConnections) {
			DbInstance dbInstance = DbInstance.loadById(instanceId, true);
			DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(dbInstance, newFocal, true);
			dbInstanceInstallation.addOrUpdate();
		}
	}

	/**
	 * change focal values for all the products that their focal is the old focal
	 * @throws PssInternalException 
	 */
	private void updateInstallations() throws PssInternalException {
		
		// For the infrastructure product only the instance connections are rewritten.
		if (m_productCode.equals(RegisteredProductInfrastructure.PRODUCT_CODE)) {
			return; // no need to do that for the infra
		}
		
		DbProxy proxy = getSetupProcess().getProxy();
		
		DbInstallation focalInstallation = DbInstallation.loadByProductAndType(proxy, m_productCode, InstallationCode.FOCAL, false, true);

		for (DbInstallation dbInstallation : DbInstallations.loadByProxy(proxy, true)) {
			// Resolves which product supplies this installation's focal. For example, an
			// installation of a product whose focal product is m_productCode is repointed, and all
			// others are skipped below.
			ProductCode currentProduct = dbInstallation.getProduct().getProductCode().getFocalProduct(proxy);
			
			if (!currentProduct.equals(m_productCode)) {
				continue;
			}
			
			dbInstallation.setFocal(focalInstallation);
			dbInstallation.update();
		}
	}
}
