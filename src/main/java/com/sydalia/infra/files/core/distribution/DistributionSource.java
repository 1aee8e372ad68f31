/*
 * Keeps the distribution source root folder and, for each proxy, a ProxyDistribution model of its
 * updates and files, and works out where installer, update and partial-staging files live. A
 * lazily built singleton reads the location setting and loads one model per database proxy from
 * the registry; clearCache drops it so the next getInstance rereads everything. Calls that change
 * a model (delete marks, addUpdate, copyForNewFw, attach, detach) save it to the registry right
 * away. Attach and regular detach fetch the remote distribution source automatically when the
 * remote uses the default folder and relay is off; otherwise they raise action items for a manual
 * copy or restore. verifyDistributionSourceOk refuses while any of those action items is still
 * pending.
 */
package com.sydalia.infra.files.core.distribution;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.files.PackagesSpecifierI3fp;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class DistributionSource 
{
  /**
   * Action item message numbers; the same constants create the items and query pending ones in
   * isDistributionSourceOk, so both uses stay in step.
   */
  private static final int ACTION_ITEM_RESTORE_FOLDER = 11748;
  private static final int ACTION_ITEM_HANDLE_DISTRIBUTION_ON_PROXY = 11749;
  private static final int ACTION_ITEM_COPY_FOLDER = 11728;
  
  /**
   * Relative default root. isDefault compares any location against it, and
   * copyDistributionSourceAuto always reads the remote files from this folder.
   */
  public static final String FOLDER_ROOT_DEFAULT = "products/i3fp/distribution_source/";
  public static final String FOLDER_INSTALLER = "installer";
  
  /**
   * Appended to a package path and to its .rsa path to form the two marker files written by
   * markPackageDeleted.
   */
  public static final String FILE_SUFFIX_DELETED = "_deleted";
  
  /**
   * Registry key for the root folder, also used as the last element of the remote registry path in
   * getLocationRemote.
   */
  private static final String LOCATION_SETTING = "distribution-source-location";

  /**
   * clearCache writes this without the class lock; volatile makes the null visible to the next
   * getInstance call.
   */
  private static volatile DistributionSource m_instance = null;
  
  /**
   * Root as read from the registry; every folder getter appends "/" after it.
   */
  private String m_root;
  
  /**
   * Models keyed by proxy id, filled from all database proxies at construction and extended on
   * demand by getOrCreate.
   */
  private HashMap< Integer , ProxyDistribution > m_proxies = new HashMap<>();
  
  //------------------------------------------------------------------------------------------------------------------
  public static synchronized DistributionSource getInstance() throws PssInternalException
  {
    // Built under the class lock. Construction reads the registry and loads every proxy, so a
    // failure there propagates and leaves m_instance null for the next attempt.
    DistributionSource result = m_instance;
    if( result == null )
    {
      result = new DistributionSource();
      m_instance = result;
    }
    return result;
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private DistributionSource() throws PssInternalException
  {
    // Read once; a later setLocationInRegistry does not change this instance, only a rebuild after
    // clearCache does.
    m_root = SetupRegistrySettings.getInstance().getSetting( LOCATION_SETTING );
    loadProxiesDistribution();
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private void loadProxiesDistribution() throws PssInternalException
  {
    for( DbProxy dbProxy : DbProxies.loadAll( false ) )
    {
      // Each model loads its updates from the registry before it is stored.
      ProxyDistribution proxyDistribution = new ProxyDistribution( dbProxy.getId() );
      proxyDistribution.loadUpdatesFromRegistry();
      m_proxies.put( proxyDistribution.getProxyId() , proxyDistribution );
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  public void saveToRegistry() throws PssInternalException
  {
    // Writes every known model, including those added later by getOrCreate.
    for( ProxyDistribution proxyDistribution : m_proxies.values() )
    {
      proxyDistribution.saveToRegistry();
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private ProxyDistribution getOrCreate( int proxyId ) throws PssInternalException
  {
    ProxyDistribution proxyDistribution = m_proxies.get( proxyId );
    if( proxyDistribution == null )
    {
      // Unlike loadProxiesDistribution, this path does not call loadUpdatesFromRegistry on the new
      // model.
      proxyDistribution = new ProxyDistribution( proxyId );
      m_proxies.put( proxyId , proxyDistribution );
    }
    return proxyDistribution;
  }
  
  
  //------------------------------------------------------------------------------------------------------------------
  public static void clearCache()
  {
    // Only drops the reference; code still holding the old instance keeps its old root and models.
    m_instance = null;
  }

  //------------------------------------------------------------------------------------------------------------------
  private boolean isDefault( String location ) throws PssInternalException
  {
    // Both sides pass through the same getStandardName(false, false) call, so only the normalised
    // forms must match.
    if( new EnhancedFile( location ).getStandardName( false , false ).equals( new EnhancedFile( FOLDER_ROOT_DEFAULT ).getStandardName( false , false ) ) )
    {
      return true;
    }
    return false;
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public boolean isDefault() throws PssInternalException
  {
    return isDefault( m_root );
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public static void setLocationInRegistry( String newValue ) throws PssInternalException
  {
    SetupRegistrySettings settings = SetupRegistrySettings.getInstance();
    settings.setSetting( LOCATION_SETTING , newValue );
    // Saved at once, but the cached instance keeps the old root until clearCache.
    settings.save();
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public HashMap< String , File > getProxyFiles( DbProxy dbProxy ) throws PssInternalException
  {
    // Goes through getOrCreate, so an unknown proxy id adds a new model instead of failing.
    ProxyDistribution proxyDistribution = getOrCreate( dbProxy.getId() );
    return proxyDistribution.getProxyFiles();
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public File getFile( DbProxy dbProxy , String fileName , UpdateId updateId , boolean mandatory ) throws PssInternalException
  {
    // With an update id the file is checked on disk under the update folder, e.g. root "dist",
    // update U gives "dist/U/" + fileName; without one it comes from the proxy's file map.
    if( updateId != null )
    {
      File file = new File( getFolderUpdate( updateId ) + fileName );
      if( file.exists() )
      {
        return file;
      }
      // Missing files give null when not mandatory and an InfraException when mandatory.
      provideError( dbProxy , fileName , updateId , mandatory );
      return null;
    }
    
    // no update: look the file up in the proxy's files
    File file = getProxyFiles( dbProxy ).get( fileName );
    if( file == null )
    {
      provideError( dbProxy , fileName , updateId , mandatory );
    }
    return file;
  }

  //------------------------------------------------------------------------------------------------------------------
  private void provideError( DbProxy dbProxy , String fileName , UpdateId updateId , boolean mandatory ) throws PssInternalException
  {
    if( !mandatory )
    {
      return;
    }
    // updateId may be null here, in which case the message reads "update(null)" for proxy-file
    // lookups.
    throw new InfraException( null , "file (" + fileName + ") for proxy (" + dbProxy.getId() + ") update(" + updateId + ") not located" );
  }
  
  //======================================================================================================
  // location handling
  //======================================================================================================

  //------------------------------------------------------------------------------------------------------------------
  private void resetDistributionSourceLocation() throws PssInternalException
  {
    // Only a non-default location is reset; the default case adds no action item.
    if( isDefault() )
    {
      return;
    }
    // 1. reset value in the registry
    DistributionSource.setLocationInRegistry( FOLDER_ROOT_DEFAULT );  // note: local object is not updated, the cache is cleared instead
    // After this, getInstance() builds a fresh instance with the default root, while this object
    // keeps the old one; detachOnProxy relies on that split.
    clearCache();
    
    // 2. action item reporting the reset
    UiMessage message = new UiMessage( 11718 , "distribution source was reset" );
    new ActionItem( RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb() , null , ActionItemOrigin.UNINSTALL , null , message , null ).add();
  }
  
  //======================================================================================================
  // folders handling
  //======================================================================================================

  //------------------------------------------------------------------------------------------------------------------
  public String getFolderRoot() throws PssInternalException
  {
    // The trailing slash lets callers append a relative path directly, as
    // copyDistributionSourceAuto does.
    return m_root + "/";
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public static String getFolderRootDirect() throws PssInternalException
  {
    // read directly from the registry, not from the cached instance
    return SetupRegistrySettings.getInstance().getSetting( LOCATION_SETTING ) + "/";
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public String getFolderInstaller() throws PssInternalException
  {
    // E.g. root "dist" gives "dist/installer/".
    return m_root + "/" + FOLDER_INSTALLER + "/";
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public String getFolderUpdate( UpdateId id ) throws PssInternalException
  {
    // The folder name is UpdateId.toString(), the same string addUpdate and the delete marks
    // store.
    return getFolderUpdate( id.toString() );
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public String getFolderUpdate( String id ) throws PssInternalException
  {
    return m_root + "/" + id + "/";
  }

  //------------------------------------------------------------------------------------------------------------------
  public String getFolderInstallerOrUpdate( UpdateId updateId ) throws PssInternalException
  {
    // A null update id selects the base installer folder.
    if( updateId == null )
    {
      return getFolderInstaller();
    }
    return getFolderUpdate( updateId );
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public LinkedList< File > getPartialStaging( DbProxy dbProxy , String originalfileName ) throws PssInternalException
  {
    // The prefix is the name up to the first dot, e.g. "pkg.zip" gives "pkg".
    String prefix = originalfileName;
    int extensionPosition = prefix.indexOf( "." );
    if( extensionPosition != -1 )
    {
      prefix = prefix.substring( 0 , extensionPosition );
    }

    // Keyed by file name, so map entries with the same name collapse into one.
    HashMap< String , File > partialStaging = new HashMap<>();
    for( File file : getProxyFiles( dbProxy ).values() )
    {
      if( isPartialStaging( originalfileName , prefix , file ) )
      {
        partialStaging.put( file.getName() , file );
      }
    }
    
    // sort by name.
    LinkedList< String > namesSorted = new LinkedList<>();
    namesSorted.addAll( partialStaging.keySet() );
    // Plain string order, so "pkg_10.zip" sorts before "pkg_2.zip".
    Collections.sort( namesSorted );
    LinkedList< File > fileSorted = new LinkedList<>();
    for( String name : namesSorted )
    {
      fileSorted.addLast( partialStaging.get( name ) );
    }
    return fileSorted;
  }

  //------------------------------------------------------------------------------------------------------------------
  private boolean isPartialStaging( String originalfileName , String prefix , File file )
  {
    // A file must start with the prefix and differ from the original name before the suffix rules
    // are applied.
    if( !file.getName().startsWith( prefix ) )
    {
      return false;
    }
    if( file.getName().equals( originalfileName ) )
    {
      return false;
    }
    return isPartialStaging( file.getName() , prefix );
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public static boolean isPartialStaging( String fileName )
  {
    // The name must contain an underscore; the prefix is everything before the last one, e.g.
    // "pkg_3.zip" gives "pkg", and the overload then accepts the suffix "3".
    return isPartialStaging( fileName , fileName.substring( 0 , fileName.lastIndexOf( "_" ) ) );
  }

  //------------------------------------------------------------------------------------------------------------------
  public static boolean isPartialStaging( String fileName , String prefix )
  {
    // Only names without a dot or ending in ".zip" qualify, so "pkg_3.zip.rsa" is rejected here.
    if( ( fileName.indexOf( "." ) != -1 ) && ( !fileName.endsWith( ".zip" ) ) )
    {
      return false;
    }
    // This finds the first underscore at or after the prefix length, e.g. "pkg_3.zip" with prefix
    // "pkg" gives index 3.
    int lastUnderscore = fileName.indexOf( "_" , prefix.length() );
    if( lastUnderscore == -1 )
    {
      return false;
    }
    String suffix = fileName.substring( lastUnderscore + 1 );
    int dotPosition = suffix.indexOf( "." );
    if( dotPosition != -1 )
    {
      suffix = suffix.substring( 0 , dotPosition );
    }
    // The whole suffix must be digits; "pkg_a_1.zip" yields "a_1" and fails, and a name ending in
    // "_" yields an empty suffix that fails too.
    if( !suffix.matches( "\\d+" ) )
    {
      return false;
    }
    return true;
  }
  
  //======================================================================================================
  // deleted package marks
  //======================================================================================================
  
  //------------------------------------------------------------------------------------------------------------------
  public void markPackageDeleted( int proxyId , UpdateId updateId , String packageName , boolean refreshProxyUpdates ) throws PssInternalException
  {
    // The caller chooses whether the update is added back to the proxy's updates.
    handleMarkDeleted( proxyId , updateId , packageName , true , refreshProxyUpdates );
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public void removePackageDeletedMark( int proxyId , UpdateId updateId , String packageName ) throws PssInternalException
  {
    // Removing a mark always adds the update to the proxy's updates.
    handleMarkDeleted( proxyId , updateId , packageName , false , true );
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private void handleMarkDeleted( int proxyId , UpdateId updateId , String packageName , boolean addIndication , boolean refreshProxyUpdates ) throws PssInternalException
  {
    // 1. delete (or add) the indication to the package.
    String filePath = getFolderUpdate( updateId ) + packageName;
    // E.g. package "p.zip" in update U gives "root/U/p.zip_deleted" and
    // "root/U/p.zip.rsa_deleted".
    String markPackage = filePath + FILE_SUFFIX_DELETED;
    String markPackageRsa = filePath + ".rsa" + FILE_SUFFIX_DELETED;
    
    if( addIndication )
    {
      // Both markers get the same timestamp text; the removal branch deletes them by name without
      // reading it.
      String now = new EnhancedTime().getTimeForTextMessage();
      new EnhancedFile( markPackage ).createWithData( now );
      new EnhancedFile( markPackageRsa ).createWithData( now );
    }
    else
    {
      // File.delete returns false instead of throwing when a marker is absent, and the result is
      // ignored, so removing a mark twice has no effect.
      new File( markPackage ).delete();
      new File( markPackageRsa ).delete();
    }
    
    // 2. refresh the internal model for the distribution.
    ProxyDistribution proxyDistribution = getOrCreate( proxyId );
    // Refreshed after the markers change, so the saved model matches the files on disk.
    proxyDistribution.refreshFiles();
    
    // 3. add the update to the proxy's updates.
    if( refreshProxyUpdates )
    {
      proxyDistribution.addUpdate( updateId.toString() );
    }
    
    // 4. save.
    proxyDistribution.saveToRegistry();
  }
  
  //======================================================================================================
  // attach / detach
  //======================================================================================================

  //------------------------------------------------------------------------------------------------------------------
  public void attach( DbProxy dbProxy , ActionItems items , GuiApi guiApi ) throws PssInternalException
  {
    // Copies from the proxy's own host and port as an attach with relay off, so a default remote
    // is copied automatically and a non-default one becomes a manual action item.
    copyDistributionSource( dbProxy.getFullName() , dbProxy.getPort() , false , false , items , guiApi );
    
    // Runs even when the copy was left to a manual action item.
    setProxyUpdatesForAttach( dbProxy );
  }

  //------------------------------------------------------------------------------------------------------------------
  private void setProxyUpdatesForAttach( DbProxy dbProxy ) throws PssInternalException
  {
    ProxyDistribution distribution = getOrCreate( dbProxy.getId() );
    distribution.setProxyUpdatesForAttach();
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public void detachOnMain( DbProxy dbProxy , boolean forced , ActionItems items ) throws PssInternalException
  {
    // When not forced, the proxy does not relay to main and this location is default, nothing is
    // raised; otherwise the main installation gets an action item for that proxy.
    if( ( !forced ) && ( !dbProxy.getRelayToMain() ) && ( isDefault() ) )
    {
      return;  // no need to handle.
    }
    
    UiMessage message = new UiMessage( ACTION_ITEM_HANDLE_DISTRIBUTION_ON_PROXY , "handle distribution on proxy" );
    message.setParameter( "proxy" , dbProxy.getAlias() );
    ActionItem item = new ActionItem( RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation() , null , ActionItemOrigin.UNINSTALL , null , message , null );
    item.add();
    // Stored through add() and also appended to the caller's items collection.
    items.add( item );
  }

  //------------------------------------------------------------------------------------------------------------------
  public void detachOnProxy( Element request , String oldMainServerName , ActionItems items ) throws PssInternalException
  {
    // Runs first: the copy later fetches through getInstance() and so writes under the default
    // root, while the list below still uses this instance's models.
    resetDistributionSourceLocation();

    // Built and saved before branching, though only the forced branch uses the list.
    LinkedList< String > files = createUpdatesListInDetachedProxy();
    
    if( request == null )
    {
      // A null request means no main host is known, so a manual restore action item takes the
      // place of the copy.
      detachOnProxyForced( files , oldMainServerName );
    }
    else
    {
      detachOnProxyRegular( request , items );
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private static boolean isDistributionSourceOk() throws PssInternalException
  {
    // no distribution action item may be pending
    if( ActionItems.getPendingItems( ACTION_ITEM_HANDLE_DISTRIBUTION_ON_PROXY ).getSize() > 0 )
    {
      return false;
    }
    
    // Any pending item of the three kinds this class raises makes the check fail.
    if( ActionItems.getPendingItems( ACTION_ITEM_RESTORE_FOLDER ).getSize() > 0 )
    {
      return false;
    }
    
    if( ActionItems.getPendingItems( ACTION_ITEM_COPY_FOLDER ).getSize() > 0 )
    {
      return false;
    }
    return true;
  }

  //------------------------------------------------------------------------------------------------------------------
  public static void verifyDistributionSourceOk() throws PssInternalException
  {
    if( isDistributionSourceOk() )
    {
      return;
    }
    InfraException e = new InfraException( null , "complete distribution action items" );
    // The exception carries a fixed error number as well as the message.
    e.setErrorNumber( 17545 );
    throw e;
  }

  //------------------------------------------------------------------------------------------------------------------
  private void detachOnProxyForced( LinkedList< String > files , String oldMainServerName ) throws PssInternalException
  {
    // The action item points at the absolute path of the saved restore list.
    String filePath = createFilesList( files );

    // creating new action item to manually recover folder.
    UiMessage message = new UiMessage( ACTION_ITEM_RESTORE_FOLDER , "manually recover distribution source" );
    message.setParameter( "proxy" , DbProxy.loadFirst().getAlias() );
    message.setParameter( "old-main" , oldMainServerName );
    message.setParameter( "file" , filePath );
    new ActionItem( RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb() , null , ActionItemOrigin.UNINSTALL , null , message , null ).add();
  }

  //------------------------------------------------------------------------------------------------------------------
  private String createFilesList( LinkedList< String > files ) throws PssInternalException
  {
    // Extends the caller's list in place with each installer file and its .rsa unless the file is
    // already listed.
    for( TransferredFile file : new PackagesSpecifierI3fp().getBAsInstallationFiles().getAll() ) 
    {
      // Matching is by a trailing "/name" only, so the same name in any folder counts as present,
      // and then neither the file nor its .rsa is added.
      if( !isFileIncluded( files , file.getFileName() ) )
      {
        files.add( FOLDER_INSTALLER + "/" + file.getFileName() );
        files.add( FOLDER_INSTALLER + "/" + file.getFileName() + ".rsa" );
      }
    }
    
    LinkedList< String > sorted = new LinkedList<>();
    sorted.addAll( files );
    Collections.sort( sorted );
    
    // save the file.
    String data = new EnhancedList< String >( sorted ).toNiceString( "~" );
    // A time-based name relative to the working directory; the absolute path is returned.
    String filePath = "./products/i3fp/main/restore_list_" + new EnhancedTime().getTimeForFileName() + ".txt";
    new EnhancedFile( filePath ).createWithData( data );
    return new File( filePath ).getAbsolutePath();
  }

  //------------------------------------------------------------------------------------------------------------------
  private boolean isFileIncluded( LinkedList< String > files , String fileName )
  {
    for( String existing : files )
    {
      // E.g. "U1/pkg.zip" matches "pkg.zip", but "U1/xpkg.zip" does not because of the leading
      // slash.
      if( existing.endsWith( "/" + fileName ) )
      {
        return true;
      }
    }
    return false;
  }

  //------------------------------------------------------------------------------------------------------------------
  private void detachOnProxyRegular( Element request , ActionItems items ) throws PssInternalException
  {
    // All three elements are mandatory, so a missing one fails the detach before anything is
    // copied.
    String mainHost = XmlUtility.getChildTextMandatory( request , "host" );
    int mainPort = XmlUtility.getChildTextMandatoryAsInt( request , "port" );
    boolean relayToMain = XmlUtility.getChildTextMandatoryAsBoolean( request , "relay-to-main" );
    
    // detach is true here, so installer files whose path contains "psin_ba_" are copied as well.
    copyDistributionSource( mainHost , mainPort , true , relayToMain , items , null );
  }

  //------------------------------------------------------------------------------------------------------------------
  private String getLocationRemote( String remoteHost , int remotePort ) throws PssInternalException
  {
    RegistryRequestBuilder requestBuilder = new RegistryRequestBuilder();
    // Asks the remote registry for the same location setting this class reads locally.
    requestBuilder.addGet( 555 , "/registry/products/infrastructure/setup/settings/" + LOCATION_SETTING );
    RegistryResponseHandler responseHandler = requestBuilder.sendRequestToServer( remoteHost , remotePort );
    Element result = responseHandler.getResponse();
    // Errors at any level of the answer throw before parsing.
    XmlAnswer.checkNoErrorAllLevels( result );
    
    // parse result.
    Element get = result.getChild( "get" );
    // Expects a "get" element whose first child holds the location text.
    Element valueElement = (Element)get.getChildren().get( 0 );
    return valueElement.getText();
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private void copyDistributionSource( String remoteHost , int remotePort , boolean detach , boolean relayToMain , ActionItems items , GuiApi guiApi ) throws PssInternalException
  {
    // check that the remote is default unless relay is used
    if( ( relayToMain ) || ( !isDefault( getLocationRemote( remoteHost , remotePort ) ) ) )
    {
      // The auto copy always reads the fixed default folder, so relay or a non-default remote
      // turns the copy into a manual action item; with relay on, the remote is not queried at all.
      addCopyActionItem( remoteHost , remotePort , detach , items );
    }
    else
    {
      copyDistributionSourceAuto( remoteHost , remotePort , detach , guiApi );
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  private void addCopyActionItem( String remoteHost , int remotePort , boolean detach , ActionItems items ) throws PssInternalException
  {
    UiMessage message = new UiMessage( ACTION_ITEM_COPY_FOLDER , "manually copy distribution source" );
    message.setParameter( "host" , remoteHost );
    ActionItemOrigin origin;
    // The origin follows the operation: uninstall for detach, install for attach.
    if( detach )
    {
      origin = ActionItemOrigin.UNINSTALL;
    }
    else
    {
      origin = ActionItemOrigin.INSTALL;
    }
    ActionItem item = new ActionItem( RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb() , null , origin , null , message , null );
    item.add();
    items.add( item );
  }

  //------------------------------------------------------------------------------------------------------------------
  private void copyDistributionSourceAuto( String remoteHost , int remotePort , boolean detach , GuiApi guiApi ) throws PssInternalException
  {
    FilesHandler handler = new FilesHandler( remoteHost , remotePort );
    String remoteFolder = FOLDER_ROOT_DEFAULT;
    HashSet< String > files = handler.getAllFilesList( remoteFolder );
    // A manifest_ready.txt is held back and emitted after the other sorted files of its folder,
    // when the folder changes.
    LinkedList< String > sorted = sortFilesManifestReadyLast( files );
    for( String filePath : sorted )
    {
      // Strips the remote root, e.g. "products/i3fp/distribution_source/U1/a.zip" becomes
      // "U1/a.zip".
      String fileNameAndSubFolder = filePath.substring( remoteFolder.length() );
      // Uses getInstance() rather than this: after a detach reset, the fresh instance carries the
      // default root.
      String localPath = getInstance().getFolderRoot() + fileNameAndSubFolder;
      // Existing local files are never overwritten, so a rerun after a partial copy fetches only
      // the missing files.
      if( isCopyRequired( detach , localPath ) )
      {
        EnhancedFile localEnhancedFile = new EnhancedFile( localPath );
        UiMessage message = new UiMessage( 11763 , "copy file" );
        message.setParameter( "file" , localEnhancedFile.getFileWithoutFolder() );
        // Reported only for files actually copied; guiApi is null on the detach path.
        GuiApiProgress.updateProgressMessage( guiApi , message );
        
        // Parent folders are created before the download writes to localPath.
        localEnhancedFile.createFoldersForFile();
        handler.getFile( filePath , localPath );
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------
  // in: aa.txt, bb.txt, someFolder/manifest_ready.txt, someFolder/xx.txt, someFolder/yy.txt
  // out: aa.txt, bb.txt, someFolder/xx.txt, someFolder/yy.txt, someFolder/manifest_ready.txt
  //------------------------------------------------------------------------------------------------------------------
  private LinkedList< String > sortFilesManifestReadyLast( HashSet< String > files )
  {
    LinkedList< String > sortedManifestLast = new LinkedList<>();
    LinkedList< String > sortedTemp = new LinkedList<>();
    sortedTemp.addAll( files );
    Collections.sort( sortedTemp );
    
    String manifestReadyPath = null;
    String lastFolder = "";
    for( String path : sortedTemp )
    {
      // The folder is everything before the last "/", so every listed path must contain a slash.
      String currentFolder = path.substring( 0 , path.lastIndexOf( "/" ) );
      if( !currentFolder.equals( lastFolder ) )
      {
        if( manifestReadyPath != null )
        {
          sortedManifestLast.addLast( manifestReadyPath );
          manifestReadyPath = null;
        }
        lastFolder = currentFolder;
      }
      // endsWith accepts any name ending in manifest_ready.txt, not only that exact name.
      if( path.endsWith( "manifest_ready.txt" ) )
      {
        manifestReadyPath = path;
      }
      else
      {
        sortedManifestLast.addLast( path );
      }
    }
    if( manifestReadyPath != null )
    {
      sortedManifestLast.addLast( manifestReadyPath );
    }
    return sortedManifestLast;
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private boolean isCopyRequired( boolean detach , String localPath ) throws PssInternalException
  {
    // file exists
    if( new File( localPath ).exists() )
    {
      return false;
    }

    // installer file ?
    if( !localPath.contains( DistributionSource.FOLDER_INSTALLER + "/" ) )
    {
      // Any path containing "installer/" counts as an installer file, so on attach such files are
      // never copied and on detach only "psin_ba_" ones are.
      return true;  // not an installer file
    }
    
    // installer files are copied on detach only for these packages
    if( ( detach ) && ( localPath.contains( "psin_ba_" ) ) )
    {
      return true;
    }
    
    // not copy
    return false;
  }
  
  //------------------------------------------------------------------------------------------------------------------
  private LinkedList< String > createUpdatesListInDetachedProxy() throws PssInternalException
  {
    // Uses the model of the proxy registered as main and saves it right after building the list.
    ProxyDistribution proxyDistribution = getOrCreate( RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId() );
    LinkedList< String > files = proxyDistribution.createUpdatesListInDetachedProxy();
    proxyDistribution.saveToRegistry();
    return files;
  }

  //======================================================================================================
  // updates
  //======================================================================================================

  //------------------------------------------------------------------------------------------------------------------
  public synchronized void addUpdate( DbProxy dbProxy , UpdateId updateId ) throws PssInternalException
  {
    // synchronized on this instance, so concurrent addUpdate calls add and save one at a time.
    ProxyDistribution proxyDistribution = getOrCreate( dbProxy.getId() );
    proxyDistribution.addUpdate( updateId.toString() );
    proxyDistribution.saveToRegistry();
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public void copyForNewFw( DbProxy newFw ) throws PssInternalException
  {
    DbProxy main = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
    ProxyDistribution mainDistribution = getOrCreate( main.getId() );
    ProxyDistribution newFwDistribution = getOrCreate( newFw.getId() );
    // saveToRegistry then writes every model, not only the new one.
    newFwDistribution.copyFrom( mainDistribution );
    saveToRegistry();
  }
  
//------------------------------------------------------------------------------------------------------------------
public void cleanAllPartialStagingPcakges( UpdateId updateId , DbProxy dbProxy ) throws PssInternalException
{
  // skip if already done for this update and proxy.
  String indication  = "./products/i3fp/update/indication/new_clean_staging_" + updateId + "_proxy" + dbProxy.getId();
  // E.g. update U and proxy 4 give ".../new_clean_staging_U_proxy4". The marker is written only
  // after cleaning returns, so a clean that throws runs again next time.
  if( new File( indication ).exists() )
  {
    return;
  }
  
  // clean
  ProxyDistribution proxyDistribution = getOrCreate( dbProxy.getId() );
  proxyDistribution.cleanPartialStaging( updateId );
  
  //indication
  new EnhancedFile( indication ).createWithData( new EnhancedTime().getTimeForTextMessage() );
}
}
