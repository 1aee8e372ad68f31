/*
 * J2EE product code "JE" that maps to the J2EE technology and the "j2ee" product folder, and names
 * the TPM product as its focal product for any proxy.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class ProductCodeJ2ee extends ProductCode {

  public ProductCodeJ2ee() {
    super("JE");
  }
  
  @Override
  public TechnologyCode getTechnologyCode() throws PssInternalException {
    return RegisteredProductJ2ee.TECHNOLOGY_J2EE;
  }

  @Override
  public String getProductFolder() throws PssInternalException {
    // Matches the "j2ee/" prefix used for default files and registry paths.
    return "j2ee";
  }
  
  @Override
  public ProductCode getFocalProduct(DbProxy proxy) {
    // The proxy argument is ignored.
    return RegisteredProductTpm.PRODUCT_CODE; 
  }  
}
