/*
 * Base for variable-width parsers: init reads the field width from the "dst-length" configuration
 * key into recordLength.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.sharedutil.configuration.Conf;

public abstract class AbstractVarParser extends BinaryParser
{
  public long recordLength;

  public AbstractVarParser()
  {
  }

  public void init(Conf a_cfg)
  {
    super.init(a_cfg);
    recordLength = a_cfg.getLong("dst-length");
  }

}
