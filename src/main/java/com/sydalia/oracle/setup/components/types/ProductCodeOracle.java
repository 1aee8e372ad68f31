/*
 * Product code built on the string "OR", tied to RegisteredProductOracle.TECHNOLOGY_ORACLE and
 * stored in the fixed product folder "oracle"; TechnologyCodeOracle is built on the same string.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeOracle extends ProductCode
{
  public ProductCodeOracle()
  {
    super("OR");
  }

  @Override
  public TechnologyCode getTechnologyCode()
    throws PssInternalException
  {
    return RegisteredProductOracle.TECHNOLOGY_ORACLE;
  }

  @Override
  public String getProductFolder()
      throws PssInternalException
  {
    return "oracle";
  }
  
}
