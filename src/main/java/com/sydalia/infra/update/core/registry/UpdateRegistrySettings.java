/*
 * Reads the update subsystem's settings from a cached registry tree rooted at the settings path,
 * with one typed getter per setting. A single instance is shared through getInstance, which
 * creates it on demand. refresh drops that instance, so the next getInstance call builds a new
 * tree and reads the registry again. Both static methods are synchronized on the class, so a
 * refresh cannot interleave with the creation of a new instance.
 */
package com.sydalia.infra.update.core.registry;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;

public class UpdateRegistrySettings extends CachedRegistryTree {
  public static final String REGISTRY_PATH_BASE = "/registry/products/infrastructure/update/";
  public static final String REGISTRY_PATH = "/registry/products/infrastructure/update/settings/";
  public static final String SETTING_UPDATE_RESOURCES = "update-resources";
  public static final String SETTING_CHECK_TRANSFER_RATE = "check-transfer-rate";
  public static final String SETTING_REAPPLY_FORCE = "reapply-force";

  /**
   * Null until the first getInstance call, and again after each refresh.
   */
  private static volatile UpdateRegistrySettings m_instance;

  private UpdateRegistrySettings() throws PssInternalException {
    super(REGISTRY_PATH, "", null);
  }

  public synchronized static UpdateRegistrySettings getInstance() throws PssInternalException {
    if (m_instance == null)
      m_instance = new UpdateRegistrySettings();
    return m_instance;
  }

  public static synchronized void refresh() {
    m_instance = null;
  }

  public String getUpdateUrl() throws PssInternalException {
    return getSetting("update-url");
  }

  /**
   * Get flag of downloading from I3FP site
   */
  public boolean getIsI3fpDownload() throws PssInternalException {
    return getSettingBoolean("i3fp-download");
  }

  /**
   * Get flag of downloading GUI
   */
  public boolean getIsGuiDownload() throws PssInternalException {
    return getSettingBoolean("gui-download");
  }

  /**
   * Get flag of compressing backup faster
   */
  public boolean getIsBackupCompressFaster() throws PssInternalException {
    return getSettingBoolean("backup-compress-faster");
  }

  /**
   * Get pool size for installers
   */
  public int getInstallersPoolSize() throws PssInternalException {
    return getSettingInt("installers-pool-size");
  }
  
  public String getSkipUpdates() throws PssInternalException {
    return getSetting("skip-updates");
  }

  public String getIncludedUpdates() throws PssInternalException {
    // With the false flag this call can return null for an absent setting. In that case the fixed
    // string "||" is returned, so this getter never returns null.
    String included = getSetting("included-updates", false);
    if (included == null)
      return "||";
    return included;
  }

}
