package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.ui.UiByteSize;

/**
 * class with helper methods around disk space
 */
public class DiskSpace
{
  private static final String COLLECTOR_MIN_DISKSPACE = "collector-min-disk-space-bytes";
  
  private static volatile long m_freeDiskSpace;
  private static volatile long m_lastDiskStatusCheck;
  
  /**
   * temporarily reduce free disk space
   * @param size free disk space is reduced by this size
   */
  public static void decreaseFreeDiskSpace(long size)
  {
    // Lowers the cached value with no disk read; the next refresh after the interval replaces it.
    m_freeDiskSpace -= size;
  }
  
  /**
   * returns the free disk space required status
   * @param folder
   * @return the free disk space required status
   * @throws PssInternalException
   */
  public static boolean isEnoughDiskSpace (String folder) throws PssInternalException 
  {
    long minFreeDiskSpace = StsRegistrySettings.getInstance().getSettingLong(COLLECTOR_MIN_DISKSPACE);
    
    long freeSpace = getDiskSpace(folder);

    // Equal to the minimum counts as not enough.
    if (freeSpace > minFreeDiskSpace)
    {
      return true;
    }
  
    return false;
  }

  /**
   * return free space on disk. checked again only after the wait-between-disk-check interval passed
   * @param folder  folder
   * @return free space on disk
   * @throws PssInternalException
   */
  private static long getDiskSpace (String folder) throws PssInternalException 
  {
    int waitBetweenDiskCheck = StsRegistrySettings.getInstance().getSettingInt("wait-between-disk-check");
    
    // The disk is read at most once per wait interval (milliseconds); in between, the cached
    // value, which may have been decreased, is returned.
    if (System.currentTimeMillis() > (m_lastDiskStatusCheck + waitBetweenDiskCheck))
    {
      FilesHandler filesHandler = new FilesHandler(SiteConfigParms.getLocalBindAddress(), new ListenerPortsData().getProductPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode()));
      m_freeDiskSpace = filesHandler.freeSpaceBytes(folder);
      m_lastDiskStatusCheck = System.currentTimeMillis();
    
      return m_freeDiskSpace;
    }
    else
    {
      return m_freeDiskSpace;
    }
  }
  
  /**
   * get the description of the minimal free disk space that is required for us to work fine
   * @return the description of the minimal free disk space that is required for us to work fine
   * @throws PssInternalException
   */
  public static String getRequiredDiskSpaceDescription() throws PssInternalException
  {
    return UiByteSize.getText(StsRegistrySettings.getInstance().getSettingLong(COLLECTOR_MIN_DISKSPACE));
  }
  
  /**
   * get the description of the amount of free disk space
   * @return the description of the amount of free disk space
   */
  public static String getFreeDiskSpaceDescription()
  {
    // Reports the cached value, which may be stale or may have been decreased since the last disk
    // read.
    return UiByteSize.getText(m_freeDiskSpace);
  }
}
