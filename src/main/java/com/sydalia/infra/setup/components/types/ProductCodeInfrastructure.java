/*
 * Product code IN for the infrastructure product. It has no technology code, so that method
 * returns null. Its product folder is the i3fp directory constant defined by
 * ComponentInstallationTypeI3fp.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeInfrastructure extends ProductCode {

  public static final String CODE = "IN";

  public ProductCodeInfrastructure() {
    super(CODE);
  }

  @Override
  public TechnologyCode getTechnologyCode() throws PssInternalException {
    return null;
  }

  @Override
  public String getProductFolder() throws PssInternalException {
    return ComponentInstallationTypeI3fp.INFRASTRUCTURE_DIR;
  }
}
