/*
 * Lists the required files for a server that is not registered yet, using an in-memory DbServer
 * built from the os, bits, cpu-model and proxy arguments. Product and installation default to the
 * infrastructure product and its BA installation. In produceList that default pair selects the
 * SERVER_CLI sub-code. The static getDummyServer overloads are public, so other code can build the
 * same placeholder server.
 */
package com.sydalia.infra.cli.drivers.install.files;

import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.types.CpuModel;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverListRequiredFilesForServerNew extends DriverListRequiredFiles
  {
  @Override
  protected void addValidArguments() throws PssInternalException
    {
    super.addValidArguments();
    getArguments().addValidArgument("os");
    getArguments().addValidArgument("cpu-model");
    getArguments().addValidArgument("bits");
    getArguments().addValidArgument("proxy-alias");
    getArguments().addValidArgument("product");
    getArguments().addValidArgument("installation");
    }

  @Override
  public void doWorkOnMainJvm() throws PssInternalException
    {
    RegisteredProducts products=RegisteredProducts.getInstance();
    
    String product=getArguments().getArgumentWithDefault("product",RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
    String installation=getArguments().getArgumentWithDefault("installation",RegisteredProductInfrastructure.INSTALLATION_BA.getCode());
    ProductCode productCode=products.produceProduct(product);
    InstallationCode installationCode=products.produceInstallation(installation);

    // The dummy server is built after the codes are parsed and is never saved here. It exists only
    // to drive file resolution.
    DbServer dbServer=getDummyServer(getArguments());
    
    produceList(dbServer,productCode,installationCode);
    }
  
  /**
   * Reads os and bits as required arguments and cpu-model as optional, then delegates to the
   * overload below.
   */
  public static DbServer getDummyServer(Arguments arguments) throws PssInternalException
    {
    String os=arguments.getArgument("os",true);
    String bitsString=arguments.getArgument("bits",true);
    String cpuModel=arguments.getArgument("cpu-model",false);
    DbProxy dbProxy=arguments.getProxy();
    
    return getDummyServer(dbProxy,os,bitsString,cpuModel);
    }
  
  public static DbServer getDummyServer(DbProxy dbProxy, String os, String bitsString, String cpuModel) throws PssInternalException
    {
    OsType osType=new FactoryOsType().getByDbName(os);
    // A bits value that is not an integer, such as "x64", makes parseInt throw
    // NumberFormatException.
    int bits=Integer.parseInt(bitsString);
    
    CpuModel model=null;
    // cpu-model is needed only for 64-bit WIN, LINUX or HP. For example, os LINUX with bits 32, or
    // any other OS type with bits 64, skips this block, and the hardware model stays "dummy".
    if(bits==64&&(osType.equals(FactoryOsType.WIN)||osType.equals(FactoryOsType.LINUX)||osType.equals(FactoryOsType.HP)))
      {
      if(cpuModel==null)
        {
        throw new InfraException(null,"cpu-model is missing");
        }
      model=CpuModel.produce(cpuModel);
      }
    
    // Name, full name and port are copied from the installed main server. The version, OS version
    // and installation folder are fixed placeholder values.
    DbServer main=RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
    DbServer dbServer=new DbServer();
    dbServer.setName(main.getName());
    dbServer.setFullName(main.getFullName());
    dbServer.setPort(main.getPort());
    dbServer.setCleanVersion("9.6.3.000");
    dbServer.setOsVersion(new OsVersion("dummy"));
    dbServer.setBits(bits);
    dbServer.setVm(false);
    dbServer.setOsFlavor(osType.getOsFlavor());
    dbServer.setOsType(osType);
    dbServer.setProxy(dbProxy);
    dbServer.setInstallationFolder("dummy");
    if(model==null)
      {
      dbServer.setOsHardwareModel("dummy");
      }
    else
      {
      // The hardware model comes from the OS type's mapping of the parsed CPU model.
      dbServer.setOsHardwareModel(osType.getOsHardwareModel(model));
      }

    return dbServer;
    }
  }
