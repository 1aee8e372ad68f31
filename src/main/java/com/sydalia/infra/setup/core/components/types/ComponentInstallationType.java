package com.sydalia.infra.setup.core.components.types;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * The ComponentInstallationType class represents a type of installation for a component.
 * Each component must extend one of its derivatives in order to set itself.
 */
 abstract public class ComponentInstallationType extends Code{


	private ProductCode      		m_productCode;
	private InstallationCode 		m_installationCode;


	public ComponentInstallationType( ProductCode productCode, InstallationCode installationCode ){
		// The code string is "<product>-<installation>", the same key ComponentInstallationTypes
		// uses, so two types with equal codes replace each other there.
		super( getCode(productCode, installationCode) );
		
		m_productCode   = productCode;
		m_installationCode = installationCode;
	}

	
	/**
	 * This function is called by the setup mechanism in order to add the
	 * component to the necessary registries
	 * @param process - the setup process
	 * @param dbServer - the server where the component is to be installed
	 * @throws PssInternalException 
	 */
	abstract public void registryAdd(SetupProcess process, DbServer dbServer) throws PssInternalException;

	/**
	 * This function is called by the setup mechanism in order to remove the
	 * component from the necessary registries
	 *
	 * @param process - the setup process
	 * @param dbServer - the server where the component is installed
	 * @throws PssInternalException 
	 */
	abstract public void registryRemove(SetupProcess process, DbServer dbServer) throws PssInternalException;

	/**
	 * The function returns if the server represented by the given DbServer is
	 * a valid server for this component installation type.
	 * @throws PssInternalException 
	 */
	abstract public boolean isServerValid(DbServer dbServer) throws PssInternalException;
	
	/**
	 * The function returns a Installers object with all the installers 
	 * to be installed in the server.
	 * 
	 * @param process - the setup process
	 * @param componentInstallation - the component installation
	 * @throws PssInternalException 
	 */
	abstract public Installers getInstallers( SetupProcess process, ComponentInstallation componentInstallation ) throws PssInternalException;

	
	/**
	 * The function returns a PackagesSpecifier object - 
	 * the files handler for the component installation.
	 * 
	 * @throws PssInternalException 
	 */
	abstract public PackagesSpecifier getFilesHandler() throws PssInternalException;
	

	
	public static String getCode( ProductCode productCode, InstallationCode installationCode ){
		return productCode.getCode() + "-" + installationCode.getCode();
	}
	
	public ProductCode getProductCode(){
		return m_productCode;
	}

	public InstallationCode getInstallationCode(){
		return m_installationCode;
	}
	
	@Override
	public String toString(){
		return m_productCode.getCode() + "-" + m_installationCode.getCode();
	}
	


	
	
	

	/**
	 * Registry entries are removed before the database rows; if registryRemove throws, the
	 * installation row stays.
	 */
	public void remove( SetupProcess setupProcess, DbServer dbServer ) throws PssInternalException{
		registryRemove( setupProcess, dbServer );
		dbRemove( setupProcess, dbServer );
	}
	
	/**
	 * Passes false to EntityInstallation.remove, while dbRemoveInstallation passes true; throws if
	 * no installation row exists, monitored or not.
	 */
	public void setNotMonitored( DbServer dbServer ) throws PssInternalException{
		DbInstallation dbInstallation = getDbInstallation(dbServer, true, true);
		EntityInstallation entityInstallation = new EntityInstallation(dbInstallation);
		entityInstallation.remove(false);
	}
	
	/**
	 * adds the installation to the given dbServer
	 * @param setupProcess
	 * @param dbServer
	 * @return true if the component did not exist prior to adding it - which means it was now added
	 * return false if it already existed and was now only updated.
	 * @throws PssInternalException
	 */
	public boolean add( SetupProcess setupProcess, DbServer dbServer ) throws PssInternalException{
		// Registry first, then database; a failure in registryAdd leaves the database untouched.
		registryAdd( setupProcess, dbServer );
		return dbAdd( setupProcess, dbServer );
	}
	
	

	
	public DbInstallation getDbInstallation( DbServer dbServer, boolean includeUnmonitored, boolean throwWhenNull ) throws PssInternalException{
		return DbInstallation.loadByServerProductAndType(dbServer, this.getProductCode(), this.getInstallationCode(), includeUnmonitored, throwWhenNull);
	}
	
	public boolean isInstalled( DbServer dbServer, boolean includeUnmonitored ) throws PssInternalException{
		// Never throws for a missing row, because throwWhenNull is false here.
		if( getDbInstallation( dbServer, includeUnmonitored, false ) == null )
			return false;
		return true;
	}
	
	public boolean isInstalledAnywhere( boolean includeUnmonitored ) throws PssInternalException{
		// Counts installations on every server, not one server.
		if( DbInstallations.loadByComponentInstallationTypeGlobal(this, includeUnmonitored).size() == 0 )
			return false;
		return true;
	}

	protected void dbRemove( SetupProcess setupProcess, DbServer dbServer ) throws PssInternalException{
		// The removed row is kept so its pending action items can be found after deletion.
		DbInstallation removedDbInstallation = dbRemoveInstallation( dbServer );
		removeActionItem( removedDbInstallation );
	}
	
	private DbInstallation dbRemoveInstallation( DbServer dbServer ) throws PssInternalException{
		DbInstallation dbInstallation = getDbInstallation(dbServer, true, true);
		EntityInstallation entityInstallation = new EntityInstallation(dbInstallation);
		entityInstallation.remove(true);
		return dbInstallation;
	}
	
	
	private void removeActionItem( DbInstallation removedDbInstallation ) throws PssInternalException{
		// Deletes pending action items of this installation except those whose origin is
		// UNINSTALL.
		ActionItems pending =   ActionItems.getPendingItems(); 
		ActionItems inDb =      pending.filter(removedDbInstallation);
		ActionItems forRemove = inDb.filter(ActionItemOrigin.UNINSTALL, false);
		
		forRemove.invokeDelete();
	}
	
	
	protected boolean dbAdd( SetupProcess setupProcess, DbServer dbServer) throws PssInternalException{
		EntityInstallation entityInstallation = new EntityInstallation(dbServer, getProductCode(), getInstallationCode());
		boolean getsAppeared = false;
		
		// Checked before add(), including unmonitored rows, so true means a new row and false an
		// update of an existing one.
		if( entityInstallation.getDbInstallation(true, false) == null )
			getsAppeared = true;
			
		entityInstallation.add();

		return getsAppeared;
	}
	
	
	public static String getNiceTranslation( String productCode, String installationCode, UiLanguage uiLanguage ) throws PssInternalException{
		String seperator = " ";
		
		// Focal alerts share the point product's translation key.
		if( RegisteredProductAlertsFocal.PRODUCT_CODE.equals(productCode) )
			productCode = RegisteredProductAlertsPoint.PRODUCT_CODE.getCode();
			
		// Example: product "AB" with installation "ABX" gives key "#AB# - #ABX#"; otherwise the
		// separator is a single space.
		if(    ! RegisteredProductInfrastructure.INSTALLATION_BA.equals(installationCode) 
			&& ! RegisteredProductAlertsPoint.TYPE_POINT.equals(installationCode) 
			&& installationCode.startsWith(productCode)
		  ){
			seperator = " - "; 
		}
			
		// The hash-delimited form lets UiMessage translate each code separately and keep the
		// separator as text.
		String uiMessageCode = '#'+productCode+"#"+seperator+"#"+installationCode+'#';
	
		UiMessage uiMessage = new UiMessage(uiMessageCode);
		return  uiMessage.getText(uiLanguage, false);	
	}
	
	public static String getNiceTranslation( ProductCode productCode, InstallationCode installationCode, UiLanguage uiLanguage ) throws PssInternalException {
		return getNiceTranslation(productCode.getCode(), installationCode.getCode(), uiLanguage);
	}
	

	public String getNiceTranslation( UiLanguage uiLanguage ) throws PssInternalException {
		return getNiceTranslation(m_productCode, m_installationCode, uiLanguage);
	}



	
	
}
