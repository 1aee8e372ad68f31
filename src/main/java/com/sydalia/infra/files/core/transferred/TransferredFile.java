/*
 * Models one distribution package bound for one database server and drives it through two phases.
 * The prepare methods decide whether the package must be copied into the local cache and extracted
 * on the server, and register the expected progress and disk space with the SetupProcess. The do
 * methods then perform the copy and the remote extraction and report that progress as completed.
 * The flags m_needToCopyToCache and m_extractPossibleAndRequired are set by the prepare calls and
 * read by the do calls, so prepare must run first. Registry settings can disable files, force a
 * source re-copy or force re-extraction, and a marker file on the server records a finished
 * extraction.
 */
package com.sydalia.infra.files.core.transferred;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.actions.CopyToCache;
import com.sydalia.infra.files.core.actions.CopyToCacheSelf;
import com.sydalia.infra.files.core.actions.CopyToServer;
import com.sydalia.infra.files.core.actions.ExtractOnServer;
import com.sydalia.infra.files.core.actions.LocateFileSelfCopy;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.progress.TransferProgress;
import com.sydalia.infra.files.core.transferred.progress.TransferProgressCopyGuiFilePut;
import com.sydalia.infra.files.core.transferred.progress.TransferProgressCopyGuiMove;
import com.sydalia.infra.files.core.transferred.progress.TransferProgressCopySelf;
import com.sydalia.infra.files.core.transferred.progress.TransferProgressExtract;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFileSize;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFileTransfer;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionsFiles;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.util.LinkedList;

public class TransferredFile
{
  public static final String REGISTRY_TRANSFER_FILES="transfer-files";
  /**
   * Suffix of the signature file that is checked, copied and listed alongside every package.
   */
  public static final String RSA=".rsa";
  /**
   * Suffix of the marker file kept under "distribution/" on the server once the package is
   * extracted.
   */
  public static final String EXTRACTED_INDICATION="_extracted";

  private String	m_fileName;
  private DbServer	m_server;
  /**
   * Caller's request to extract; getExtract only honours it while m_extractPossibleAndRequired is
   * also true.
   */
  private boolean 	m_extract = true;
  private boolean	m_overrideSource=false; // explicit override source
  private UpdateId      m_updateId=null;
  private boolean       m_overrideTarget=false; // explicit override target
  private boolean	m_getFromCdInsteadOfUpdate=false;
  private boolean	m_selfTrace=false;
  private boolean	m_handleErrors=true;

  private boolean	m_ignoreLockedError=false;
  /**
   * Set true by prepareCacheRequired and cleared when the file is disabled, ignored by the user,
   * not located, or already extracted.
   */
  private boolean	m_extractPossibleAndRequired;
  private boolean	m_needToCopyToCache;
  /**
   * Package size in bytes, taken from the local file or from the size the GUI reports; it weights
   * progress and sizes the space estimates.
   */
  private long 		m_size;
  /**
   * Folder where the self-copy locate step found the package; null until located.
   */
  private String	m_sourceFolder;
  private String	m_cdVersion;
  /**
   * Every package path extracted by this instance, the root first and then its partials,
   * accumulated across calls.
   */
  private LinkedList<File> m_extractedFiles=new LinkedList<File>();



  public void setCdVersion(String cdVersion)
  {
    m_cdVersion=cdVersion;
  }

  public void setSelfTrace(boolean selfTrace)
  {
    m_selfTrace=selfTrace;
  }

  public void setServer(DbServer server)
  {
    m_server=server;
  }

  public void setExtract(boolean extract)
  {
    m_extract=extract;
  }

  public void setHandleErrors(boolean handleErrors)
  {
    m_handleErrors=handleErrors;
  }


  /**
   * Returns the raw request flag, unlike getExtract, which also requires the prepare steps to have
   * found extraction possible.
   */
  public boolean getExtractWasSet()
  {
    return(m_extract);
  }

  public boolean getExtract()
  {
    return(m_extract && m_extractPossibleAndRequired);
  }


  public void setUpdateId(UpdateId updateId) throws PssInternalException
  {
    m_updateId=updateId;
  }

  public void setOverrideTarget(boolean override)
  {
    m_overrideTarget=override;
  }

  public DbServer getServer()
  {
    return(m_server);
  }
  protected void setFileName(String name)
  {
    m_fileName=name;
  }
  public final String getFileName()
  {
    return(m_fileName);
  }

  /**
   * A null product code makes the suffix the whole name; otherwise code "XY" with suffix
   * "data.zip" gives "psxy_data.zip".
   */
  public TransferredFile(DbServer dbServer,ProductCode pc, String fileNameSuffix) throws PssInternalException
  {
    m_server=dbServer;
    if (pc==null)
    	m_fileName=fileNameSuffix;
    else
    	m_fileName="ps"+EnhancedString.lower(pc.getCode())+"_"+fileNameSuffix;
  }


  /**
   * Takes the prepared state of an equivalent file so this instance skips the cache copy but
   * reuses its source folder, size, extract need and update id.
   */
  public void prepareCacheDuplicate(TransferredFile src) throws PssInternalException
  {
    m_needToCopyToCache=false;
    m_sourceFolder=src.m_sourceFolder;
    m_size=src.m_size;
    m_extractPossibleAndRequired=src.m_extractPossibleAndRequired;
    m_updateId=src.m_updateId;
  }


  /**
   * True when the instance flag or a registry setting forces re-copying the source even though a
   * cached copy exists.
   */
  private boolean isOverrideFilesSource() throws PssInternalException
  {
    if (m_overrideSource)
    {
      SetupLogger.getLogger().fine("override source required for "+getFileName());
      return(true);
    }

    String prefix;
    // Setting names depend on the mode; with an update id the global key is
    // "global-update-override-files-source".
    if (m_updateId==null)
      prefix="install";
    else
      prefix="update";

    if (SetupRegistrySettings.getInstance().getSettingBoolean("global-"+prefix+"-override-files-source"))
    {
      SetupLogger.getLogger().finer("global override source settings");
      return(true);
    }

    String specific=SetupRegistrySettings.getInstance().getSetting("specific-"+prefix+"-override-files-source");
    // Names are matched between pipes, so "|a.zip|b.zip|" matches b.zip but never a partial name
    // such as "a".
    if (specific.indexOf("|"+getFileName()+"|")!=-1)
    {
      SetupLogger.getLogger().finer("specific override source settings for "+getFileName());
      return(true);
    }

    return(false);
  }

  /**
   * True when extraction must run even if the server already holds the extracted marker; these
   * settings do not vary by install or update mode.
   */
  private boolean isOverrideFilesExtract() throws PssInternalException
  {
    if (m_overrideTarget)
    {
      SetupLogger.getLogger().fine("override target required for "+getFileName());
      return(true);
    }

    if (SetupRegistrySettings.getInstance().getSettingBoolean("global-always-extract"))
    {
      SetupLogger.getLogger().finer("global always extract settings");
      return(true);
    }

    String specific=SetupRegistrySettings.getInstance().getSetting("specific-always-extract");
    if (specific.indexOf("|"+getFileName()+"|")!=-1)
    {
      SetupLogger.getLogger().finer("specific always extract settings for "+getFileName());
      return(true);
    }
    return(false);
  }

  /**
   * True when registry settings for the current install or update mode turn extraction off for all
   * files or for this file.
   */
  private boolean isExtractDisabled() throws PssInternalException
  {
    String prefix;
    if (m_updateId==null)
      prefix="install";
    else
      prefix="update";

    if (SetupRegistrySettings.getInstance().getSettingBoolean("global-"+prefix+"-disable-extract"))
    {
      SetupLogger.getLogger().finer("global disable extract");
      return(true);
    }

    String specific=SetupRegistrySettings.getInstance().getSetting("specific-"+prefix+"-disable-extract");
    if (specific.indexOf("|"+getFileName()+"|")!=-1)
    {
      SetupLogger.getLogger().finer("specific disable extract for "+getFileName());
      return(true);
    }

    return(false);
  }




  /**
   * A null result selects the install folder instead of an update folder, both for cache lookups
   * and for where the GUI copy lands.
   */
  public UpdateId getUpdateForCacheFolder()
  {
    if (m_getFromCdInsteadOfUpdate)
      return(null);
    return(m_updateId);
  }



  /**
   * Returns whether a cache copy is needed. The cache counts as present only when the located file
   * and its signature file both exist, and then the size is measured from the cached file.
   */
  public boolean prepareCacheRequired(DbProxy dbProxy) throws PssInternalException
  {
  	if (isFileDisabled())
      	{
            	m_extractPossibleAndRequired=false;	
		m_needToCopyToCache=false;
		return(false);
      	}

    // Resetting here lets the later prepare steps clear extraction again on a fresh pass.
    m_extractPossibleAndRequired=true;
    m_sourceFolder=null;

    File file=DistributionSource.getInstance().getFile(dbProxy,getFileName(),getUpdateForCacheFolder(),false);
    String signatureFileName=null;
    if (file!=null)
    	signatureFileName=file+RSA;

    // super.toString() is Object's identity string, which tells apart instances that share a
    // server and file name.
    String debug="cache of file ("+getFileName()+") proxy("+dbProxy.getId()+") update("+m_updateId+") update folder("+getUpdateForCacheFolder()+") ("+super.toString()+")";

    if ((isOverrideFilesSource()) || (file==null) || (new File(signatureFileName).exists()==false) )
    {
      SetupLogger.getLogger().fine(debug+" required");
      m_needToCopyToCache=true;
    }
    else
    {
      SetupLogger.getLogger().finer(debug+" exists");
      m_needToCopyToCache=false;
      getFileSize(file.getPath());
    }
    return(m_needToCopyToCache);
  }

  /**
   * A null size means the user ignored all files, so nothing is cached or extracted. Otherwise two
   * progress steps are registered: the GUI put, weighted by size and charged cache space on the
   * main installed server, and the move, which has no server or space.
   */
  public void prepareCacheGuiCopy(SetupProcess setup,ActionFileSize fileSize) throws PssInternalException
  {
    SetupLogger.getLogger().fine("preparing cache of file ("+getFileName()+")  ("+super.toString()+")");

    if (fileSize==null)
    {
      // all was ignored, no cache required
      m_extractPossibleAndRequired=false;
      m_needToCopyToCache=false;
      return;
    }
    m_size=fileSize.getSize();
    setup.progressAddRequired(getRequiredProgress(new TransferProgressCopyGuiFilePut()),"cache - gui file copy of "+getFileName(),RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer(),getRequiredSpaceCache());
    setup.progressAddRequired(getRequiredProgress(new TransferProgressCopyGuiMove()),"cache - file move of "+getFileName(),null,0L);

    updateCdPath(fileSize.getClientCdPath());
  }


  /**
   * Stores the client CD folder in the registry only when it is non-empty and differs, ignoring
   * case, from the stored value; getClientCd reads it back.
   */
  private void updateCdPath(String clientCdFolder) throws PssInternalException
  {
    if (new EnhancedString(clientCdFolder).isEmptyOrNull()) return;

    String registryPath="/registry/products/infrastructure/setup/cd-path/location";
    String regClientCdFolder=QuickRegistry.getValue(registryPath);
    if (regClientCdFolder.equalsIgnoreCase(clientCdFolder)) return;

    QuickRegistry.setValue(registryPath, clientCdFolder);
  }

  /**
   * Locates the source first; a failed locate clears m_needToCopyToCache, so no size is read and
   * no progress is registered.
   */
  public void prepareCacheSelfCopy(SetupProcess setup) throws PssInternalException
  {
    prepareCacheSelfCopyLocateCdFolder(setup);

    if (m_needToCopyToCache)
    {
      getFileSize(m_sourceFolder+File.separator+getFileName());
      setup.progressAddRequired(getRequiredProgress(new TransferProgressCopySelf()),"cache of "+getFileName(),RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer(),getRequiredSpaceCache());
    }
  }


  /**
   * Returns true and registers extract progress only after passing, in this order, the request
   * flag, possibility, the disable settings and the marker check. A found marker clears
   * m_extractPossibleAndRequired so doExtract later skips the file.
   */
  public boolean prepareExtract(SetupProcess setup) throws PssInternalException
  {
    SetupLogger.getLogger().finer("preparing extract of file ("+getFileName()+")  ("+super.toString()+")");

    if (m_extract==false)
    {
      SetupLogger.getLogger().finer("extract of file ("+getFileName()+")  ("+super.toString()+") is not required ");
      return(false);
    }

    if (m_extractPossibleAndRequired==false)
    {
      SetupLogger.getLogger().fine("extract of file ("+getFileName()+")  ("+super.toString()+") is not required/possible");
      return(false);
    }

    if (isExtractDisabled())
    {
      SetupLogger.getLogger().fine("extract of file ("+getFileName()+")  ("+super.toString()+") is disabled");
      return(false);
    }

    if (isOverrideFilesExtract()==false)
      if (extractedIndicationFound(setup)==true)
      {
        SetupLogger.getLogger().finer("extract of file ("+getFileName()+")  ("+super.toString()+") already done");
        m_extractPossibleAndRequired=false;
        return(false);
      }

    setup.progressAddRequired(getRequiredProgress(new TransferProgressExtract()),"extract of "+getFileName()+" on server "+getServer().getName(),getServer(),getRequiredSpaceExtract(setup.getProxy()));
    return(true);
  }



  /**
   * A new server whose listener is not running counts as never extracted without any remote call.
   * Otherwise the marker's existence is queried in a loop: outside GUI mode a failure is rethrown,
   * while in GUI mode the user picks Retry, which loops, Abort, or Ignore if the setting allows
   * it.
   */
  private boolean extractedIndicationFound(SetupProcess setup) throws PssInternalException
  {
    Server server=setup.getServers().getServerByName(m_server.getName(),true);
    if ((server.isNewServer()) && (server.isListenerRunning()==false))
    {
        return(false); // we always need to extract in new servers
    }

    String fileName="distribution/"+getFileName()+EXTRACTED_INDICATION;
    FilesHandler filesHandler=new FilesHandler(m_server.getFullName(),m_server.getPort());
    while (true)
    {
      try
      {
        if (filesHandler.fileExists(fileName)==false)
          return(false);
        else
          return(true);
      }
      catch (PssInternalException e)
      {
        GuiApi guiApi=setup.getGuiApi();
        if (GuiApi.isGuiMode(guiApi)==false) throw e;
        {
          UiMessage uiMessage=new UiMessage(e);
          UiButtons uiButtons=new UiButtons();
          uiButtons.add(ButtonType.RETRY);
          uiButtons.add(ButtonType.ABORT);
          if (SetupRegistrySettings.getInstance().getSettingGeneralIgnore()) uiButtons.add(ButtonType.IGNORE);
          NotifyRequestMessageNotification req=new NotifyRequestMessageNotification(uiButtons,uiMessage);
          ButtonType buttonType=guiApi.signalUserAction(req,e).getButton();
	  if (buttonType.equals(ButtonType.ABORT))
          {
            // Abort is handed to the GUI to stop the whole process.
            guiApi.signalProcessAbort(new InfraException(uiMessage));
          }
          if (buttonType.equals(ButtonType.IGNORE))
          {
		return(false); // treat as not extracted yet
          }

        }
      }
    }

  }


  /**
   * File.length yields 0 for a missing file, so the size then becomes 0.
   */
  private void getFileSize(String filePath)
  {
    File file=new File(filePath);
    m_size=file.length();
  }

  public long getRequiredSpaceCache()
  {
    if (m_needToCopyToCache)
      return(m_size);
    else
      return(0);
  }

  /**
   * The root size plus every partial staging file, times the "extract-disk-space-factor" setting;
   * for example 100 MB plus partials of 20 and 30 MB with factor 3 gives 450 MB.
   */
  public long getRequiredSpaceExtract(DbProxy dbProxy) throws PssInternalException
  {
    if (m_extractPossibleAndRequired)
    {
      long size=m_size;
      // if partial we need to add the sum of all the files in the collection
      DistributionSource distributionSource=DistributionSource.getInstance();
      LinkedList<File> partialsList=distributionSource.getPartialStaging(dbProxy,getFileName());
      for (File file : partialsList) {size=size+file.length();}
      return(size*(SetupRegistrySettings.getInstance().getSettingInt("extract-disk-space-factor")));
    }
    else
      return(0);
  }

  /**
   * Converts the current size into a progress weight for the given transfer kind, so m_size must
   * be set before this is called.
   */
  private int getRequiredProgress(TransferProgress type) throws PssInternalException
  {
    return(type.getProgress(m_size));
  }


  /**
   * Checks the disable settings again at execution time, besides the prepare result.
   */
  public boolean doCacheRequired() throws PssInternalException
  {
    if (m_needToCopyToCache==false) return(false);
    if (isFileDisabled()) return(false);
    return(true);
  }


  /**
   * Only reports the GUI put progress; the actual move happens in stage 2. A null transfer means
   * the file was ignored, so extraction is cancelled.
   */
  public void doCacheGuiCopyStage1(SetupProcess setup,ActionFileTransfer fileTransfer) throws PssInternalException
  {
    if (doCacheRequired()==false) return;
    if (fileTransfer==null)
    {
      // this means all files are to be ignored
      m_extractPossibleAndRequired=false;
      return;
    }
    setup.progressReportCompleted(getRequiredProgress(new TransferProgressCopyGuiFilePut()),"gui cache of "+getFileName());
  }

  public void doCacheGuiCopyStage2(SetupProcess setup,ActionFileTransfer fileTransfer) throws PssInternalException
  {
    if (doCacheRequired()==false) return;
    if (fileTransfer==null)
    {
      m_extractPossibleAndRequired=false;
      return;
    }
    // Moves the file into the install or update cache folder, clearing the DistributionSource
    // cache before and after so later lookups see the new file.
    CopyToCache copy=new CopyToCache(setup.getGuiApi(),getFileName(),DistributionSource.getInstance().getFolderInstallerOrUpdate(getUpdateForCacheFolder()));
    DistributionSource.clearCache();
    copy.invoke();
    DistributionSource.clearCache();
    setup.progressReportCompleted(getRequiredProgress(new TransferProgressCopyGuiMove()),"cache move of "+getFileName());
  }



  private boolean isFileDisabled() throws PssInternalException
  {
  	return(isFileDisabled(getFileName()));
  }


  /**
   * A false "transfer-files" setting disables every file; otherwise the file is disabled only if
   * named between pipes in "disabled-files".
   */
  static public boolean isFileDisabled(String fileName) throws PssInternalException
  {
    SetupRegistrySettings sr=SetupRegistrySettings.getInstance();
    if (sr.getSettingBoolean("transfer-files")==false)
    {
        SetupLogger.trace("transfer files is disabled. skipping file "+fileName);
        return(true);
    }

    String disabledFiles=sr.getSetting("disabled-files");
    int i=disabledFiles.indexOf("|"+fileName+"|");
    if (i!=-1)
      return(true);

    return(false);
  }




  /**
   * Copies from the folder found by prepareCacheSelfCopy into the cache folder, then clears the
   * DistributionSource cache so the next getFile sees the copy.
   */
  public void doCacheSelfCopy(SetupProcess setup) throws PssInternalException
  {
    if (doCacheRequired()==false) return;

    GuiApi guiApi=setup.getGuiApi();

    String filesExtractedPath=DistributionSource.getInstance().getFolderInstallerOrUpdate(getUpdateForCacheFolder());
    CopyToCacheSelf copy=new CopyToCacheSelf(guiApi,m_sourceFolder,getFileName(),filesExtractedPath);
    copy.invoke();
    DistributionSource.clearCache();
    setup.progressReportCompleted(getRequiredProgress(new TransferProgressCopySelf()),"cache of "+getFileName());
  }




  /**
   * Starts from the "installation-cd-path" parameter; if the locate step does not complete, the
   * file is neither cached nor extracted.
   */
  private void prepareCacheSelfCopyLocateCdFolder(SetupProcess setup) throws PssInternalException
  {
    String defaultCdFolder=setup.getParameters().getParameterValue("installation-cd-path",false);
    LocateFileSelfCopy locate=new LocateFileSelfCopy(setup.getGuiApi(),defaultCdFolder,getFileName(),m_cdVersion);
    locate.invoke();
    if (locate.isCompleted()==true)
      m_sourceFolder=locate.getSourceFolder();
    else
    {
      m_needToCopyToCache=false;
      m_extractPossibleAndRequired=false;
    }
  }




  /**
   * The whole extract weight is reported once after the worker finishes; each package inside
   * reports zero.
   */
  public void doExtract(SetupProcess setup,FileExtractEventType extractEventType,boolean showLockedErrorsInGui) throws PssInternalException
  {
  	if (isFileDisabled()) return;
    if (getExtract()==false) return;
    doExtractWorker(setup,extractEventType,showLockedErrorsInGui);
    setup.progressReportCompleted(getRequiredProgress(new TransferProgressExtract()),"extract of "+getFileName());
  }





  /**
   * Extracts the root package, then each partial staging package. When partials exist, the marker
   * content is read and deleted after the root extraction and written back only after all partials
   * succeed, so an interrupted run leaves no marker and is re-extracted next time.
   */
  public void doExtractWorker(SetupProcess setup,FileExtractEventType extractEventType,boolean showLockedErrorsInGui) throws PssInternalException
  {
    DistributionSource distributionSource=DistributionSource.getInstance();
    File rootfile=distributionSource.getFile(setup.getProxy(),getFileName(),getUpdateForCacheFolder(),true);
    LinkedList<File> partialsList=distributionSource.getPartialStaging(setup.getProxy(),getFileName());
    doExtractForOnePackage(setup,extractEventType,rootfile.getPath(),showLockedErrorsInGui);

    // Written back as the marker content when the marker could not be read.
    String extractedValue="not found"; // what to write back to the extracted indication
    FilesHandler fileHandeler=new FilesHandler(m_server.getFullName(),m_server.getPort());
    if (partialsList.size()>0)
    {
	try
	{
 		String extractedFileName="distribution/"+getFileName()+EXTRACTED_INDICATION;
		extractedValue=fileHandeler.getFileContent(extractedFileName);
		fileHandeler.deleteFile(extractedFileName);
	 	SetupLogger.getLogger().fine("de-commiting "+getFileName());
	}
	catch(Exception e)
	{
 		SetupLogger.getLogger().fine("extracted not found after extract, ignoring "+getFileName(),e);
	}
    }

    // now go into parts and extract as required
    for (File packagePart : partialsList)
    { doExtractForOnePackage(setup,extractEventType,packagePart.getPath(),showLockedErrorsInGui); }


    if (partialsList.size()>0)
    {
       //re-commit
       SetupLogger.getLogger().fine("re-commiting "+getFileName());
       fileHandeler.transferFileFromString(extractedValue,getFileName()+EXTRACTED_INDICATION);
    }
  }


  /**
   * Sends the package and its signature file to the server, extracts it there by bare file name,
   * logs history, then records the path.
   */
  private void doExtractForOnePackage(SetupProcess setup,FileExtractEventType extractEventType, String rootFilePath,boolean showLockedErrorsInGui) throws PssInternalException
  {

    copyFileToServer(setup,"",rootFilePath);
    copyFileToServer(setup,RSA,rootFilePath);
    EnhancedFile efile=new EnhancedFile(rootFilePath);
    extractOnServer(setup,extractEventType,efile.getFileWithoutFolder(),showLockedErrorsInGui);

    historyLog(setup,rootFilePath);
    m_extractedFiles.add(new File(rootFilePath));
    setup.progressReportCompleted(0,"extract of "+rootFilePath);
 }

  public LinkedList<File> getExtractedFiles() { return(m_extractedFiles);}


  /**
   * A SetupProcessDummy gets a plain text history line; any other process gets a UiMessage
   * carrying file and server parameters.
   */
  private void historyLog(SetupProcess setup,String fileName) throws PssInternalException
  {
    if (setup instanceof SetupProcessDummy)
    {
      String historyMessage="Transferring file "+fileName+" to server "+m_server.getName();
      SetupLogger.history(historyMessage,null);
    }
    else
    {
      UiMessage uiMessage=new UiMessage(17683);
      uiMessage.setParameter("file",fileName);
      uiMessage.setParameter("server",m_server.getName());
      setup.addHistoryLogMessage(uiMessage);
    }
  }

  /**
   * An empty extension sends the package itself and RSA sends its signature file.
   */
  private void copyFileToServer(SetupProcess setup, String extension, String rootFilePath) throws PssInternalException
  {
    CopyToServer copyToServer=new CopyToServer(setup.getGuiApi(),rootFilePath+extension,m_server.getFullName(),m_server.getPort());
    copyToServer.setHandleErrors(m_handleErrors);
    copyToServer.invoke();
  }


  private void extractOnServer(SetupProcess setup,FileExtractEventType extractEventType,String rooFileNameWithoutFolder,boolean showLockedErrorsInGui) throws PssInternalException
  {
    if (m_selfTrace)
       SetupLogger.trace("Extracting package "+rooFileNameWithoutFolder+" on "+m_server.getName()+" mode "+extractEventType.toString());

    ExtractOnServer extractOnServer=new ExtractOnServer(setup.getGuiApi(),rooFileNameWithoutFolder,m_server.getFullName(),m_server.getPort(),extractEventType,showLockedErrorsInGui,m_ignoreLockedError);
    extractOnServer.setHandleErrors(m_handleErrors);
    extractOnServer.invoke();
  }


  /**
   * Lists the package, with a normalized progress weight only in GUI progress mode, and always
   * lists its signature file with no progress.
   */
  public void addFileAction(ActionsFiles filesActions,boolean addProgress,GuiApi guiApi) throws PssInternalException
  {
    if (addProgress)
    {
      ActionFileTransfer fileTransfer=new ActionFileTransfer(getFileName(),m_getFromCdInsteadOfUpdate,m_cdVersion,getClientCd());

      if (GuiApiProgress.isGuiProgressMode(guiApi))
      {
        GuiApiProgress guiApiProgress=(GuiApiProgress)guiApi;
        int progress=getRequiredProgress(new TransferProgressCopyGuiFilePut());
        fileTransfer.setProgress(guiApiProgress.getGuiNormalizedWeight(progress));
      }
      filesActions.addFile(fileTransfer);
    }
    else
      filesActions.addFile(getFileName(),null,m_getFromCdInsteadOfUpdate,m_cdVersion,getClientCd());

    filesActions.addFile(getFileName()+RSA,null,m_getFromCdInsteadOfUpdate,m_cdVersion,getClientCd());
  }

  private String getClientCd() throws PssInternalException
  {
  	// the client cd location is only used when not taking files from an update
  	if (getUpdateForCacheFolder()!=null) return(null);
  	String regPath="/registry/products/infrastructure/setup/cd-path/location";
  	String clientCd=QuickRegistry.getValue(regPath);
  	// An empty stored location counts as no client CD.
  	if (new EnhancedString(clientCd).isEmptyOrNull()) return(null);
  	return(clientCd);
  }

  public void setGetFromCdInsteadOfUpdate(boolean getFromCdInsteadOfUpdate)
  {
    m_getFromCdInsteadOfUpdate=getFromCdInsteadOfUpdate;
  }

  /**
   * Any exception, such as a null server, returns its message instead of the name.
   */
  public String toString()
  {
    try
    {
      return(getServer().getName()+" "+getFileName());
    }
    catch (Exception e)
    {
      return(e.getMessage());
    }
  }

  /**
   * Casts and delegates to the typed overload, so the argument must be a TransferredFile.
   */
  public boolean equals(Object obj)
  {
    return(equals((TransferredFile)obj));
  }


  /**
   * Two entries match when they target an equal server with an identical file name.
   */
  public boolean equals(TransferredFile sf)
  {
    if (
        (getServer().equals(sf.getServer())) &&
        (getFileName().equals(sf.getFileName()))
      ) return(true);
    return(false);
  }

  public void setSize(long size)
  {
    m_size=size;
  }

  /**
   * Hashes the "serverName fileName" string from toString.
   */
  public int hashCode()
  {
    return(toString().hashCode());
  }

  /**
   * Passed to ExtractOnServer so locked-file errors during extraction can be ignored.
   */
  public void setIgnoreLockedErrors(boolean ignore)
  {
    m_ignoreLockedError=ignore;
  }
}
