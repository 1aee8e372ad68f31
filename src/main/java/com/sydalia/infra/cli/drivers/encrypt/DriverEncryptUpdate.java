/*
 * Re-encrypts stored passwords under a newly chosen encryption setting, as a command-line driver
 * run on the main JVM. updateEncryption first records the handler named by the "type" argument. It
 * then walks the registry XML files, and optionally the proxy registries and database users,
 * decrypting each password with I3Encrypt and encrypting it again. After that it refreshes service
 * passwords, the cache and the proxies. The m_internalUse flag controls both whether permission
 * and authentication checks run and whether changed XML is written straight to disk or stored
 * through QuickRegistry.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.encryption.EncryptionSettings;
import com.sydalia.infra.encryption.handlers.EncryptionHandler;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerAesBuiltin;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerAesDefaultKey;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerAesKey;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.main.core.threads.MainStartup;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

/* updates all the repository */
public class DriverEncryptUpdate
  extends DriverRunThroughMainLocally {
  /**
   * When true, skips the permission and authentication checks and makes updateRegistry write
   * changed files back to disk instead of storing them through QuickRegistry; defaults to false.
   */
  boolean m_internalUse = false;
  /**
   * Has effect only if called before the driver's checks and updateEncryption run.
   */
  public void setInternalUse(boolean internal) {
    m_internalUse = internal;
  }

  @Override
  protected boolean isPermissionsCheckRequired() {
    return !m_internalUse;
  }

  @Override
  protected boolean isAuthenticationRequired() {
    // Authentication follows the permission rule, so internal use turns both off together.
    return isPermissionsCheckRequired();
  }

  @Override
  public void doWorkOnMainJvm()
    throws PssInternalException {
    updateEncryption(false);
  }

  /**
   * With startupMode true, the proxy registries and the Infra DB users are skipped, while the main
   * registry, service passwords, cache update and proxy sync still run; doWorkOnMainJvm passes
   * false, so every step runs from the command line.
   */
  public void updateEncryption(boolean startupMode)
    throws PssInternalException {
    CliLogger.infoToScreen("updating encryption configuration");

    // The new encryption setting is created before any password is converted.
    updateConfiguration();

    CliLogger.infoToScreen("updating registry");
    updateRegistry("./products/i3fp/registry");

    if (!startupMode) {
      updateRegistryProxies();

      CliLogger.infoToScreen("updating Infra DB");
      updateInfraDB();

    }
    CliLogger.infoToScreen("updating services authentication.");
    updateServiceAuthentication();

    CacheUpdate.updateI3fp(false, true, false, false);

    updateProxies();

    CliLogger.infoToScreen("i3 FocalPoint update done. Make sure to update all servers.");

    DormantActionItem.createActionItem();
  }

  private void updateServiceAuthentication() throws PssInternalException {
    ServiceConfiguration.updatePasswords();
  }

  private void updateProxies() throws PssInternalException {
    // When main is not initialized, nothing is synced and proxies keep their old registry until a
    // later sync.
    if (MainStartup.isMainInitialized()) {
      new RegistrySync().sync();
      SyncProxy.syncToAllProxies(false, false, true);
    }
  }

  private void updateRegistryProxies() throws PssInternalException {
    // Each proxy has its own registry folder, for example id 7 gives
    // ./products/i3fp/main/registry_proxies/proxy7.
    for (DbProxy proxy : DbProxies.loadAll(false)) {
      updateRegistry("./products/i3fp/main/registry_proxies/proxy" + proxy.getId());
    }
  }

  @Override
  protected void addValidArguments() throws PssInternalException {
    // Names the encryption handler that updateConfiguration looks up.
    getArguments().addValidArgument("type");
    super.addValidArguments();
  }

  /**
   * Recurses depth-first through directories; a plain file is parsed only when EnhancedFile
   * reports it as XML, and other files are ignored.
   */
  private void updateRegistry(String path) throws PssInternalException {
    File file = new File(path);
    if (file.isDirectory()) {
      String[] files = file.list();
      for (int currentFileIndex = 0; currentFileIndex < files.length; currentFileIndex++) {
        String name = file.getPath() + File.separator + files[currentFileIndex];
        updateRegistry(name);
      }
      return;
    }
    // file
    if (new EnhancedFile(file.getName()).isXml()) {
      try {
        Element data = new XmlBuilder(file).getRoot();
        // A file is saved only when at least one password inside it changed.
        if (updatePasswords(data, file.getPath())) {
          if (m_internalUse) {
            new XmlPrinter(data).print(file);
          }
          else {
            QuickRegistry.setTree(getRegistryPathFromFile(file), data);
          }
        }
      }
      catch (Exception e) {
        // Any failure, including an XML parse error, is rethrown naming the file that failed.
        throw new InfraException(e, "error updating file " + file.getPath());
      }
    }
  }

  /**
   * Drops the "./products/i3fp" prefix and the file name, so "./products/i3fp/registry/a/b.xml"
   * gives "/registry/a".
   */
  private String getRegistryPathFromFile(File file) {
    String path = file.getPath();
    path = path.substring("./products/i3fp".length(), path.lastIndexOf(File.separator));
    return path;
  }

  public void updateInfraDB() throws PssInternalException {
    // Users
    updateRolesPasswords();

  }

  /**
   * Users are converted and saved one at a time, so a failure partway leaves earlier users already
   * re-encrypted.
   */
  private void updateRolesPasswords() throws PssInternalException {
    try {
      for (DbUser dbUser : DbUsers.loadAll()) {
        String oldPassword = dbUser.getPassword();
        String newPassword = convertToNewEncrypt(oldPassword);

        dbUser.setPassword(newPassword);
        dbUser.update();
      }
    }
    catch (PssInternalException e) {
      throw new InfraException(e, "Failed updating the user's password.");
    }
  }

  /**
   * Matches elements whose name contains "password" in any case and whose text is not blank; for
   * example DbPassword with text "x" matches, while Password with only spaces does not.
   */
  public static boolean isPassword(Element current) {
    // element having password in the name
    if (!EnhancedString.lower(current.getName()).contains("password")) {
      return false;
    }
    String password = current.getText();
    if (password == null) {
      return false;
    }
    if (password.trim().length() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns true if any element in the subtree was re-encrypted; a matching element's children are
   * not visited, and path is used only in error messages, growing by one child name per level.
   */
  public boolean updatePasswords(Element current, String path)
    throws PssInternalException {
    if (isPassword(current)) {
      try {
        String newEncrypt = convertToNewEncrypt(current.getText());
        current.setText(newEncrypt);
        return true;
      }
      catch (Exception e) {
        // catch all casting all exceptions to internal exceptions
        throw new InfraException(e, "failed re-encrypting password in path " + path);
      }
    }
    boolean updated = false;
    for (Element child : XmlUtility.getChildren(current)) {
      // Does not stop at the first change, so every child subtree is processed.
      if (updatePasswords(child, path + File.separator + child.getName())) {
        updated = true;
      }
    }
    return updated;
  }

  /**
   * Decrypts and then encrypts with separate I3Encrypt instances; the log line records the
   * conversion without the value.
   */
  private String convertToNewEncrypt(String oldEncrypt)
    throws PssInternalException {
    String clear = new I3Encrypt().decrypt(oldEncrypt);
    String newEncrypt = new I3Encrypt().encrypt(clear);
    CliLogger.getLogger().finest("converting password");
    return newEncrypt;
  }

  private void updateConfiguration() throws PssInternalException {
    // The argument is required, so a missing type stops the run before anything is changed.
    String encryption = getArguments().getArgument("type", true);

    // Handlers are registered under their nice names, so "type" must match one of these four
    // names.
    ClassesTable<EncryptionHandler> encryptions = new ClassesTable<>();
    encryptions.addClassHandler(new EncryptionHandlerI3Internal().getNiceName(), EncryptionHandlerI3Internal.class);
    encryptions.addClassHandler(new EncryptionHandlerAesBuiltin().getNiceName(), EncryptionHandlerAesBuiltin.class);
    encryptions.addClassHandler(new EncryptionHandlerAesKey().getNiceName(), EncryptionHandlerAesKey.class);
    encryptions.addClassHandler(new EncryptionHandlerAesDefaultKey().getNiceName(), EncryptionHandlerAesDefaultKey.class);

    EncryptionHandler handler = encryptions.getClassInstance(encryption, true);

    new EncryptionSettings().createNewEntry(handler);
  }

}
