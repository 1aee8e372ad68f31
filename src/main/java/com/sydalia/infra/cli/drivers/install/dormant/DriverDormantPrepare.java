/*
 * Builds a self-extracting template-listener package on the main server. A dummy server is
 * described from the command-line arguments. The files needed for the infrastructure installation
 * are staged through the main server and extracted into a timestamped temp folder, and each
 * extracted file is recorded in the DormantSettings. A setup.xml, the password settings, the saved
 * settings and an exist.ind marker are added to the folder. The folder is then zipped and wrapped
 * for the server's OS, and the dormant action item is marked used once the package exists.
 */
package com.sydalia.infra.cli.drivers.install.dormant;

import com.sydalia.infra.cli.core.CliParameters;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.cli.drivers.install.files.DriverListRequiredFiles;
import com.sydalia.infra.cli.drivers.install.files.DriverListRequiredFilesForServerNew;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.SelfExtract;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.infra.setup.core.dormant.DormantSettings;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.zip.EnhancedZipFile;

import java.io.File;
import java.util.LinkedList;

public class DriverDormantPrepare extends ScriptDriver
{
  /**
   * Used as the dummy server's name, and so as the suffix of per-server parameter names such as
   * server-machine-port-template-listener.
   */
  public static final String DORMANT_SERVER_NAME = "template-listener";
  
  @Override
  protected void addValidArguments() throws PssInternalException
  {
    super.addValidArguments();
    getArguments().addValidArgument("installation-cd-path");
    getArguments().addValidArgument("proxy-alias");
    getArguments().addValidArgument("output-file");
    getArguments().addValidArgument("os");
    getArguments().addValidArgument("cpu-model");
    getArguments().addValidArgument("bits");
  }
  
  @Override
  public void doWork() throws PssInternalException
  {
    MainInformation.verifyMainServer();
    
    DbServer dummyServer = getDummyServer();
    // For an OS package name P and 64 bits the prefix is template-listener_SelfExtract_P_64bits.
    String filePrefix = "template-listener_SelfExtract_" + dummyServer.getOsType().getPackageName() + "_" + dummyServer.getBits() + "bits";
    String outputFile = getOutputFile(filePrefix, dummyServer.getOsFlavor().getBinaryExtension(), false);
    
    DormantSettings settingsFile = new DormantSettings(dummyServer.getProxy());
    
    String tempFolder = "infra/cli2/output/template-listener_temp_" + new EnhancedTime().getTimeForFileName();
    // The settings object collects every extracted file here, so it is saved only after
    // extraction.
    extractFiles(tempFolder, dummyServer, settingsFile);
    
    createSetupFile(tempFolder, dummyServer);
    copyPasswordEncryption(tempFolder);
    
    settingsFile.save(tempFolder);
    
    // The marker is written inside the temp folder, so it travels in the package.
    new EnhancedFile(tempFolder + "/" + "./infra/dormant/exist.ind").createWithTimestampData();
    
    createSelfExtract(tempFolder, outputFile, dummyServer);
    
    // Reached only if every step above succeeded.
    DormantActionItem.markUsed();
    
  }
  
  private void copyPasswordEncryption(String tempFolder) throws PssInternalException
  {
    // Copied to the same relative path inside the package.
    new EnhancedFile("./infra/passwords/settings.xml").copyToFile(tempFolder + "/" + "./infra/passwords/settings.xml");
  }
  
  private void createSelfExtract(String tempFolder, String outputFile, DbServer dummyServer) throws PssInternalException
  {
    
    // Gets its own timestamp, separate from the temp folder name.
    String tempZip = "infra/cli2/output/template-listener_temp_" + new EnhancedTime().getTimeForFileName() + ".zip";
    EnhancedZipFile.runZipCommand(tempFolder, tempZip);
    
    // The temp folder is deleted once zipped. The self-extract is built from the zip, which is
    // then removed too.
    new LocalFilesUtility().deleteFileRecursive(tempFolder);
    SelfExtract.createSelfExtract(dummyServer.getOsType(), tempZip, outputFile);
    new File(tempZip).delete();
  }
  
  private DbServer getDummyServer() throws PssInternalException
  {
    DbServer dummyServer = DriverListRequiredFilesForServerNew.getDummyServer(getArguments());
    dummyServer.setName(DORMANT_SERVER_NAME);
    dummyServer.setJre(true);
    dummyServer.setCleanVersion("9.6.3.000");
    Parameters parameters = getArguments().toParameters();
    // The port comes from the server-machine-port-template-listener parameter when given, and
    // otherwise from the site configuration's getI3FPServerPort.
    int port = parameters.getParameterValueAsIntegerWithDefault("server-machine-port-" + dummyServer.getName(), new SiteConfigParms().getI3FPServerPort());
    dummyServer.setPort(port);
    
    return dummyServer;
  }
  
  private void createSetupFile(String outputFolder, DbServer dummyServer) throws PssInternalException
  {
    // The per-server parameters are keyed by the dummy server's name, including an encrypted copy
    // of the default template password. The command-line parameters are applied after them.
    SetupProcessDummy process = new SetupProcessDummy(null);
    Parameters parameters = process.getParameters();
    parameters.setParameter("handle-server-machine-name", dummyServer.getName());
    parameters.setParameter("server-machine-flavor-" + dummyServer.getName(), dummyServer.getOsFlavor());
    parameters.setParameter("server-machine-port-" + dummyServer.getName(), dummyServer.getPort());
    parameters.setParameter("server-machine-security-encrypted-password-" + dummyServer.getName(), new I3Encrypt().encrypt("ABCDabcd"));
    CliParameters cliParameters = new CliParameters(getArguments());
    parameters.setParameters(cliParameters.toParameters());
    // ServerParameters locates the server through the handle-server-machine-name parameter set
    // above.
    ServerParameters serverParameters = new ServerParameters(process, "handle-server-machine-name", false);
    SetupFile file = new SetupFile(serverParameters);
    file.create(outputFolder + "/" + "setup.xml");
  }
  
  private void extractFiles(String outputFolder, DbServer dummyServer, DormantSettings settingsFile) throws PssInternalException
  {
    // Creates the output folder and checks it is writable before any file is staged.
    checkPermissions(outputFolder);
    TransferredFiles files = DriverListRequiredFiles.getFilesForServer(dummyServer, RegisteredProductInfrastructure.PRODUCT_CODE,
        RegisteredProductInfrastructure.INSTALLATION_BA, null, true);
    files.setExtract(true);
    getFilesToMain(files, dummyServer);
    DbProxy dbProxy = dummyServer.getProxy();
    // infrastructure files first, then the rest
    extractFiles(outputFolder, settingsFile, files, dbProxy, true);
    
    extractFiles(outputFolder, settingsFile, files, dbProxy, false);
  }
  
  private void extractFiles(String outputFolder, DormantSettings settingsFile, TransferredFiles files, DbProxy dbProxy, boolean onlyInfra) throws PssInternalException
  {
    DistributionSource distributionSource = DistributionSource.getInstance();
    for (TransferredFile transferredFile : files.getAll())
    {
      boolean isInfra = transferredFile.getFileName().startsWith("psin");
      // With onlyInfra true a non-psin name is skipped, and with false a psin name is skipped, so
      // each file is handled in exactly one pass.
      if (onlyInfra ? !isInfra : isInfra)
      {
        continue;
      }
      handleFile(distributionSource, transferredFile.getFileName(), dbProxy, settingsFile, outputFolder);
      // Partial staging files belonging to the same name are extracted and recorded as well.
      LinkedList<File> partialsList = DistributionSource.getInstance().getPartialStaging(dbProxy, transferredFile.getFileName());
      for (File partial : partialsList)
      {
        handleFile(distributionSource, partial.getName(), dbProxy, settingsFile, outputFolder);
      }
    }
  }
  
  /**
   * Prepares the files against the main server, passing its proxy id and the CD path when one is
   * given. The files are then transferred for the dummy server without extracting, and the
   * distribution cache is cleared first.
   */
  private void getFilesToMain(TransferredFiles files, DbServer dummyServer) throws PssInternalException
  {
    SetupProcessDummy process = new SetupProcessDummy(null);
    String dvdPath = getArguments().getArgument("installation-cd-path", false);
    
    if (dvdPath != null)
    {
      process.getParameters().setParameter("installation-cd-path", dvdPath);
    }
    
    DbServer mainServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
    process.getParameters().setParameter("detected-proxy-id", mainServer.getProxy().getId());
    
    DistributionSource.clearCache();
    files.setServer(mainServer);
    files.prepare(process);
    
    files.setServer(dummyServer);
    files.setExtract(false);
    files.transfer(process, FileExtractEventType.INSTALL);
  }
  
  /**
   * Writing and then deleting a test file checks that the folder accepts files.
   */
  private void checkPermissions(String outputFolder) throws PssInternalException
  {
    new File(outputFolder).mkdirs();
    File test = new File(outputFolder + "/test");
    new EnhancedFile(test).createWithTimestampData();
    test.delete();
  }
  
  private void handleFile(DistributionSource distributionSource, String fileName, DbProxy dbProxy, DormantSettings settingsFile, String outputFolder) throws PssInternalException
  {
    // Each file taken from the distribution source is recorded in the settings before being
    // extracted into the output folder.
    File file = distributionSource.getFile(dbProxy, fileName, null, true);
    settingsFile.addFile(file);
    new LocalFilesUtility().extractFileLocal(file.getPath(), outputFolder);
  }
}
