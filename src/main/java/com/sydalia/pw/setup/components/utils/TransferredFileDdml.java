/*
 * Wraps a product's DDML zip as a transferred file and binds it to a database server. Both
 * constructors pass null as the superclass's first argument and then call updateServer.
 * updateServer picks the server in this order: the process server named by the
 * "pw-server-machine-name" parameter, or else the server of the PW FOCAL installation loaded
 * through the process proxy.
 */
package com.sydalia.pw.setup.components.utils;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Files zip wrapper for ddml files in PW.  
 */
public class TransferredFileDdml extends TransferredFileZipForAll 
{
  public TransferredFileDdml (SetupProcess process, ProductCode productCode) throws PssInternalException
  {
    super (null, productCode, "ddmls");
    updateServer (process);
  }

  /**
   * Constructor for creating ddml zips whose name is prefixed by the given identity. 
   * 
   * @param process
   * @param productCode
   * @param identity
   * @throws PssInternalException
   */
  public TransferredFileDdml (SetupProcess process, ProductCode productCode, String identity) throws PssInternalException
  {
    // The identity becomes a prefix of the zip name; for example, identity "site1" gives
    // "site1_ddmls".
    super (null, productCode, identity + "_ddmls");
    updateServer (process);
  }

  private void updateServer (SetupProcess process) throws PssInternalException
  {
    DbServer focalServer;
    
    // The process's own server list is preferred over a registry lookup of the installation.
    Server pw = process.getServers ().getServerByParameter ("pw-server-machine-name", false);
    if (pw != null)
    {
      focalServer = pw.getDbServer ();
    }
    else
    {
      // This fallback runs only when no process server matches the parameter.
      DbInstallation focal = DbInstallation.loadByProductAndType(process.getProxy (), RegisteredProductPw.PRODUCT_CODE,  InstallationCode.FOCAL, false, true);
      focalServer = focal.getServer ();
    }
    
    setServer (focalServer);
  }
}
