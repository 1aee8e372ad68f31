/*
 * Represents the row that ties a product to an installation type, with indications for IVP, JRE
 * and deletion, using queries from in_db_product_installation_type.xml. The base class calls
 * addFieldsForComplexId to identify the row by its product and installation columns. It calls
 * fillObjectProperties to write all columns and loadObject to read them back, with booleans
 * converted through DbField indications. Getters and setters call load first. Deleted rows are
 * still readable, so list loaders can filter them.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbProductInstallationType extends DatabaseObjectKeyString {

	private static final String QUERIES_FILE = "in_db_product_installation_type.xml";

	private static final String PRODUCT = "TYPE_PRODUCT";
	private static final String INSTALLATION = "TYPE_INSTALLATION";
	private static final String USE_IVP = "TYPE_IVP";
	private static final String USE_JRE = "TYPE_JRE";
	private static final String DELETED = "TYPE_DELETED";
	
	private ProductCode m_product;
	private InstallationCode m_type;
	private boolean m_useIvp;
	private boolean m_useJre;
	private boolean m_deleted;
	
	/**
	 * The string key joins both codes with a hyphen: product code P1 and installation code STD
	 * give P1-STD.
	 */
	public DbProductInstallationType(ProductCode dbProduct, InstallationCode type, boolean addMode) {		
		super(dbProduct.getCode() + "-" + type.getCode(), addMode);
		m_product = dbProduct;
		m_type = type;
	}
	
	/**
	 * Only the key is stored; m_product and m_type stay null until loadObject sets them.
	 */
	public DbProductInstallationType(String code, boolean addMode) {		
		super(code, addMode);
	}
	
	public DbProductInstallationType(HashMap<String, String> row) throws PssInternalException {
		super(row, "");
	}

	/**
	 * Supplies the product and installation columns that identify the row alongside the joined
	 * key.
	 */
	@Override
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException {
		queryParameters.setParameter(PRODUCT, m_product);
		queryParameters.setParameter(INSTALLATION, m_type);
	}
	
	@Override
	protected boolean isUpdatable() {
		return true;
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		// Reuses addFieldsForComplexId so every written row carries its product and installation
		// columns.
		addFieldsForComplexId(properties);
		properties.setParameter(USE_IVP, DbField.toIndication(m_useIvp));
		properties.setParameter(USE_JRE, DbField.toIndication(m_useJre));
		properties.setParameter(DELETED, DbField.toIndication(m_deleted));
	}
	
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		RegisteredProducts products = RegisteredProducts.getInstance();
		
		String product = dbResult.get(PRODUCT);
		// The product text is resolved with produceProduct and the installation text with
		// produceInstallationDynamic, both on RegisteredProducts.
		m_product = products.produceProduct(product);
		
		String installation = dbResult.get(INSTALLATION);		
		m_type = products.produceInstallationDynamic(installation);
				
		// Each flag is read back through DbField.getIndication, the counterpart of the
		// toIndication calls used when writing.
		m_useIvp = new DbField(dbResult.get(USE_IVP)).getIndication();
		m_useJre = new DbField(dbResult.get(USE_JRE)).getIndication();
		
		String deleted = dbResult.get(DELETED);
		m_deleted = new DbField(deleted).getIndication();
		return true;
	}
	
	/**
	 * DbProductInstallationTypes calls this to leave deleted rows out of its list.
	 */
	public boolean getIsDeleted() throws PssInternalException{
		load();
		return m_deleted;
	}
	
	public InstallationCode getInstallationCode() throws PssInternalException {
		load();
		return m_type;
	}
	
	public ProductCode getProductCode() throws PssInternalException {
		load();
		return m_product;
	}
	
	
	public boolean getUseIvp() throws PssInternalException {
		load();
		return m_useIvp;
	}
	
	public void setUseIvp(boolean useIvp) throws PssInternalException {
		load();
		m_useIvp = useIvp;
	}
	
	public boolean getUseJre() throws PssInternalException {
		load();
		return m_useJre;
	}
	
	public void setUseJre(boolean useJre) throws PssInternalException {
		load();
		m_useJre = useJre;
	}

	/**
	 * Both codes form the key before loadObjectFromDb runs; mandatory governs the not-found case.
	 */
	public static DbProductInstallationType loadByProductAndType(ProductCode productCode, InstallationCode installationCode, boolean mandatory) throws PssInternalException {
		DbProductInstallationType dbProductInstallationType = new DbProductInstallationType(productCode, installationCode, false);
		return (DbProductInstallationType) dbProductInstallationType.loadObjectFromDb(mandatory);
	}
	
	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
