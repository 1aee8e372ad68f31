/*
 * Represents one product row keyed by its product code string, storing the product's folder and an
 * optional technology, with queries in in_db_product.xml. The base class calls loadObject to fill
 * the fields from a result row and fillObjectProperties to write them. Each getter and setter
 * calls load before touching its field. The technology column is translated through
 * RegisteredProducts into a DbTechnology.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbProduct extends DatabaseObjectKeyString {

	private static final String QUERIES_FILE = "in_db_product.xml";

	private static final String FOLDER = "PRODUCT_FOLDER";
	private static final String TECHNOLOGY = "PRODUCT_TECHNOLOGY_CODE";

	private String m_folder;
	private DbTechnology m_technology;
	
	public DbProduct(ProductCode productCode, boolean addMode) {		
		super(productCode.getCode(), addMode);
	}

	@Override
	protected String getQueriesFile() {	
		return QUERIES_FILE;
	}

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(FOLDER, m_folder);		
		// m_technology may be null; DbField.wrapNullable receives it together with isForDb to
		// cover that case.
		properties.setParameter(TECHNOLOGY, DbField.wrapNullable(m_technology, isForDb));
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		m_folder = dbResult.get(FOLDER);

		String technology = dbResult.get(TECHNOLOGY);
		// A column that DbField reports as database null leaves the product without a technology.
		// Otherwise the code is resolved through RegisteredProducts and wrapped in a DbTechnology
		// with addMode false.
		if (new DbField(technology).isDbNull()){
			m_technology = null;
		} else {
			TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnologyDynamic(technology);
			m_technology = new DbTechnology(technologyCode, false);
		}
		
		return true;		
	}
	
	
	/**
	 * The code string is the key, so it is turned into a ProductCode through RegisteredProducts
	 * without calling load.
	 */
	public ProductCode getProductCode() throws PssInternalException {
		return RegisteredProducts.getInstance().produceProduct(getCode());
	}
	
	
	public void setFolder(String folder) throws PssInternalException {
		load();
		m_folder = folder;
	}
	
	public String getFolder() throws PssInternalException {
		load();
		return m_folder;
	}

	public void setTechnology(DbTechnology technology) throws PssInternalException {
		load();
		m_technology = technology;
	}
	
	public DbTechnology getTechnology() throws PssInternalException {
		load();
		return m_technology;
	}
	
	/**
	 * The row is read by loadObjectFromDb, and mandatory decides how a missing product is handled.
	 */
	public static DbProduct loadByCode(ProductCode code, boolean mandatory) throws PssInternalException {
		DbProduct product = new DbProduct(code, false);
		return (DbProduct) product.loadObjectFromDb(mandatory);
	}
}
