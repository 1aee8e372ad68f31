/*
 * Names a self-extracting package per server OS: the base name gets "_" plus the OS type's package
 * name, and Windows servers also get ".exe".
 */
package com.sydalia.infra.files.core.transferred;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.exception.PssInternalException;

public class TransferredFileSelfExtract extends TransferredFile
{
  public TransferredFileSelfExtract(DbServer server,ProductCode pc, String prefixName) throws PssInternalException
  {
    super(server,pc,prefixName);

    String completeName=getFileName()+"_"+getServer().getOsType().getPackageName();
    if (getServer().getOsType().equals(new OsTypeWindows())==true)
      completeName=completeName+".exe";
    setFileName(completeName);
  }

}
