/*
 * Registers a product installation of one type on one server as a DbInstallation row, and later
 * either deletes that row or marks it unmonitored. The row is keyed by server, product code and
 * installation code. add reuses a matching row, even an unmonitored one, or creates a row with a
 * new id. It then overwrites the row's fields, enables and monitors it again, and links it to its
 * focal installation before addOrUpdate. add and remove both check for the main thread unless
 * setMainThreadOnly(false) was called first, and a real removal deletes the row's instance
 * installations before the row itself.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProduct;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class EntityInstallation {

	private DbServer m_dbServer;
	private ProductCode m_productCode;
	private InstallationCode m_installationCode;
	/**
	 * Starts true, so the main-thread check applies until setMainThreadOnly(false) turns it off.
	 */
	private boolean m_mainThreadOnly = true;

	// *************************************************************
	// constructors
	// *************************************************************
	public EntityInstallation(DbServer dbServer, ProductCode productCode, InstallationCode installationCode) {
		m_dbServer = dbServer;
		m_productCode = productCode;
		m_installationCode = installationCode;
	}

	public EntityInstallation(DbServer dbServer, ComponentInstallationType installationType) {
		this(dbServer, installationType.getProductCode(), installationType.getInstallationCode());
	}

	public EntityInstallation(DbProxy dbProxy, String serverName, ProductCode productCode, InstallationCode installationCode) throws PssInternalException {
		this(DbServer.loadByProxyAndName(dbProxy, serverName, true, true), productCode, installationCode);
	}

	public EntityInstallation(DbProxy dbProxy, String serverName, ComponentInstallationType installationType) throws PssInternalException {
		this(DbServer.loadByProxyAndName(dbProxy, serverName, true, true), installationType.getProductCode(), installationType.getInstallationCode());
	}

	public EntityInstallation(DbInstallation dbInstallation) throws PssInternalException {
		// Takes the server, product and type from an existing row, so add and remove then act on
		// that same row's key.
		this(dbInstallation.getServer(), dbInstallation.getProduct().getProductCode(), dbInstallation.getType().getInstallationCode());
	}

	// *************************************************************
	// getters
	// *************************************************************
	public DbInstallation getDbInstallation(boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		return DbInstallation.loadByServerProductAndType(m_dbServer, m_productCode, m_installationCode, includeUnmonitored, mandatory);
	}

	// *************************************************************
	// add
	// *************************************************************
	public DbInstallation add() throws PssInternalException {
		// With no version given, the infrastructure version is read from the registry setting.
		String version = QuickRegistry.getValue("/registry/products/infrastructure/settings/infra-version");
		return add(version);
	}

	public DbInstallation add(String version) throws PssInternalException {
		if (m_mainThreadOnly) {
			MainThread.verifyMainThread();
		}
		// Unmonitored rows are included, so a row that remove(false) left behind is found and
		// revived rather than duplicated.
		DbInstallation dbInstallation = getDbInstallation(true, false);
		if (dbInstallation == null) {
			dbInstallation = new DbInstallation();
			dbInstallation.setTranslatedId(DatabaseObjectKeyInteger.getNewId());
		}
		// The fields are overwritten even on a reused row, and the proxy always comes from the
		// server.
		dbInstallation.setServer(m_dbServer);
		dbInstallation.setProduct(DbProduct.loadByCode(m_productCode, true));
		dbInstallation.setType(DbInstallationType.loadByCode(m_installationCode, true));
		dbInstallation.setProxy(m_dbServer.getProxy());
		dbInstallation.setVersion(version);
		dbInstallation.setEnabled(true);
		dbInstallation.setMonitored(true);
		// setFocal reads the type, product and proxy set just above, so it must come after them.
		setFocal(dbInstallation);
		dbInstallation.addOrUpdate();
		return dbInstallation;
	}

	private void setFocal (DbInstallation dbInstallation) throws PssInternalException {
		DbInstallation dbFocal;
		InstallationCode dbInstallationCode = dbInstallation.getType().getInstallationCode();
		// Focal, BA and main installations are themselves roots and get no focal link.
		if (dbInstallationCode.equals(InstallationCode.FOCAL) ||
				dbInstallationCode.equals(RegisteredProductInfrastructure.INSTALLATION_BA) ||
				dbInstallationCode.equals(RegisteredProductInfrastructure.INSTALLATION_MAIN)) {
			dbFocal = null;
		} else {
			if (dbInstallationCode.equals(RegisteredProductWeb.INSTALLATION_REMOTE)) {
				// Remote web installations link to the web product's focal installation on the
				// same proxy; if there is none, they fall back to the infrastructure focal
				// installation.
				dbFocal = DbInstallation.loadByProductAndType(dbInstallation.getProxy(), RegisteredProductWeb.PRODUCT_CODE, InstallationCode.FOCAL, false, false);
				if (dbFocal == null) {
					dbFocal = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallation(dbInstallation.getProxy());
				}
			} else {
				// Every other code links to the focal installation of whatever product its product
				// code names as focal for this proxy.
				ProductCode focalProductCode = dbInstallation.getProduct().getProductCode().getFocalProduct(dbInstallation.getProxy());
				dbFocal = DbInstallation.loadByProductAndType(m_dbServer.getProxy(), focalProductCode, InstallationCode.FOCAL, false, true);
			}
		}
		dbInstallation.setFocal(dbFocal);
	}

	// *************************************************************
	// remove
	// *************************************************************
	public String getDescription() throws PssInternalException {
		// Joins the product code, installation code and server name; it is used in the trace
		// messages of remove.
		return m_productCode+"-"+m_installationCode+" on server "+m_dbServer.getName();
	}

	public void remove (boolean realDelete) throws PssInternalException {
		if (m_mainThreadOnly) {
			MainThread.verifyMainThread();
		}
		// Unmonitored rows are included so an already unmonitored installation can still be really
		// deleted; a missing row is only traced, not reported as an error.
		DbInstallation dbInstallation = getDbInstallation(true, false);
		if (dbInstallation == null) {
			SetupLogger.trace("remove installation - not located, cannot delete: "+getDescription());
		} else {
			if (realDelete){
				// Instance installations are deleted before the installation row they belong to.
				removeInstallationInstance(dbInstallation);
				dbInstallation.delete();
				SetupLogger.trace("remove installation - deleted: "+getDescription());
			} else {
				SetupLogger.trace("remove installation - un-monitored: "+getDescription());
				// Soft removal keeps the row, so a later add finds it and sets it monitored again.
				dbInstallation.setMonitored(false);
				dbInstallation.update();
			}
		}
	}

	private void removeInstallationInstance (DbInstallation dbInstallation) throws PssInternalException {
		for (DbInstanceInstallation dbInstanceInstallation : dbInstallation.getInstallationInstances(true)) {
			dbInstanceInstallation.delete();
		}
	}

	// *************************************************************
	// setters
	// *************************************************************
	public void setMainThreadOnly(boolean mainThreadOnly) {
		m_mainThreadOnly = mainThreadOnly;
	}
}
