/*
 * Names a zip package shared by all platforms by appending "_ALL.zip" to the prefix before the
 * base class adds the product prefix.
 */
package com.sydalia.infra.files.core.transferred;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class TransferredFileZipForAll extends TransferredFile
{
  public TransferredFileZipForAll(DbServer server,ProductCode pc, String prefixName) throws PssInternalException
  {
    super(server,pc,prefixName+"_ALL.zip");
  }

}
