/*
 * Lists the required files for a server that already exists. The server comes from the server
 * argument, resolved through a proxy when needed, and the product and installation arguments are
 * both mandatory. The textual product and installation values are turned into codes through
 * RegisteredProducts and then handed to the shared produceList.
 */
package com.sydalia.infra.cli.drivers.install.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAny;

public class DriverListRequiredFilesForServerExisting extends DriverListRequiredFiles
  {
  @Override
  protected void addValidArguments() throws PssInternalException
    {
    super.addValidArguments();
    getArguments().addValidArgument("product");
    getArguments().addValidArgument("installation");
    getArguments().addValidArgument("server");
    getArguments().addValidArgument("proxy-alias");
    }

  @Override
  public void doWorkOnMainJvm() throws PssInternalException
    {
    // The server is resolved before the product arguments are read, so a bad server argument fails
    // first.
    DbServer dbServer=getArguments().getServerByArgumentUsingProxyIfRequired(true,false);
    RegisteredProducts products=RegisteredProducts.getInstance();
    String product=getArguments().getArgument("product",true);
    String installation=getArguments().getArgument("installation",true);
    ProductCode productCode=products.produceProduct(product);
    InstallationCode installationCode=products.produceInstallation(installation);

    produceList(dbServer,productCode,installationCode);
    }
  
  @Override
  protected Resource<?> getRequiredResource() throws PssInternalException
    {
    // Access needs no specific resource, only the ADMINISTRATE_INSTALL permission that the base
    // class requires.
    return new ResourceAny();
    }
  
  }
