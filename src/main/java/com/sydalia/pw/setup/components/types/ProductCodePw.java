/*
 * Product code "PW", with no technology code and the folder name "pw".
 */
package com.sydalia.pw.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodePw extends ProductCode
{
  public ProductCodePw ()
  {
    super("PW");
  }

  @Override
  public TechnologyCode getTechnologyCode () throws PssInternalException
  {
    // This always returns null, so callers must cope with a missing technology code.
    return null;
  }

  @Override
  public String getProductFolder () throws PssInternalException
  {
    return "pw";
  }
}
