/*
 * Builds an XML list of the files a product installation needs on a given server and writes it
 * through getOutputFile("files"). Subclasses find the server and the product and installation
 * codes, then call produceList. produceList gets the transferred files from getFilesForServer and
 * maps each one to a path in the distribution source, adding any partial staging files after it.
 * addFile normalises every path before adding it. getFilesForServer is public and static, so it
 * can be called without a driver instance.
 */
package com.sydalia.infra.cli.drivers.install.files;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.ServerCliFiles;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

public abstract class DriverListRequiredFiles extends DriverRunThroughMainLocally
  {
  @Override
  protected void addValidArguments() throws PssInternalException
    {
    getArguments().addValidArgument("output-file");
    }

  /**
   * Output order is grouped by transferred file: each resolved path is followed by that file's
   * partial staging paths, all as "file" children of a single "files" root.
   */
  protected void produceList(DbServer dbServer, ProductCode productCode, InstallationCode installationCode)
      throws PssInternalException
    {
    String subCode=null;
    // Only the infrastructure product with the BA installation gets the SERVER_CLI sub-code. Every
    // other combination passes a null sub-code to getTransferredFiles.
    if(productCode.equals(RegisteredProductInfrastructure.PRODUCT_CODE)&&installationCode.equals(RegisteredProductInfrastructure.INSTALLATION_BA))
      {
      subCode=ServerCliFiles.SERVER_CLI;
      }
    // The zip flag is always false when listing files.
    TransferredFiles files=getFilesForServer(dbServer,productCode,installationCode,subCode,false);

    DistributionSource distributionSource=DistributionSource.getInstance();
    Element root=new Element("files");
    for(TransferredFile transferredFile : files.getAll())
      {
      String filePath;
      File file=distributionSource.getFile(dbServer.getProxy(),transferredFile.getFileName(),null,false);
      // When the distribution source returns no file for the name, the path is built by joining
      // the installer folder and the file name as plain strings. No separator is added here.
      if(file==null)
        {
        filePath=distributionSource.getFolderInstaller()+transferredFile.getFileName();
        }
      else
        {
        filePath=file.getPath();
        }
      addFile(root,filePath);
      for(File partial : distributionSource.getPartialStaging(dbServer.getProxy(),transferredFile.getFileName()))
        {
        addFile(root,partial.getPath());
        }
      }

    new XmlPrinter(root).print(getOutputFile("files"));
    }

  private void addFile(Element root, String path) throws PssInternalException
    {
    // Both flags of getStandardName are false, so every listed path goes through the same
    // normalisation before it becomes element text.
    path=new EnhancedFile(path).getStandardName(false,false);
    root.addContent(new Element("file").setText(path));
    }

  @Override
  protected Permission getRequiredPermission() throws PssInternalException
    {
    return UserPermissionsManager.ADMINISTRATE_INSTALL;
    }

  /**
   * Works out the file set without running a real setup. A SetupProcessDummy carries the proxy id
   * and zip flag as parameters, and ComponentInstallation reads them when it computes the
   * transferred files for the given type and sub-code.
   */
  public static TransferredFiles getFilesForServer(DbServer dbServer, ProductCode productCode,InstallationCode installationCode, String subCode, boolean packagesAsZip) throws PssInternalException
    {
    RegisteredProducts products=RegisteredProducts.getInstance();
    ComponentInstallationType type=products.getTypes().getType(productCode,installationCode,true);
    DbProxy dbProxy=dbServer.getProxy();
    SetupProcessDummy process=new SetupProcessDummy(null);
    process.getParameters().setParameter("detected-proxy-id",dbProxy.getId());
    process.getParameters().setParameter("packages-as-zip",packagesAsZip);

    return new ComponentInstallation(type,dbServer).getTransferredFiles(process,subCode);
    }

  }
