/*
 * Binds a fixed list of inbound service ids to the handler classes that serve them. loadEntries
 * parses the listener XML once and keeps its root in m_entries, then calls add for each id; add
 * builds a MessageParmsData carrying the handler's class name, the action "CLASS" and a clear-text
 * flag, lets it pull trace settings for that id from the XML root, and registers it with
 * MessageParms. Because add reads m_entries, the file has to be parsed before the first add call,
 * which is why loading comes first in loadEntries. The only lock is the class monitor taken by the
 * synchronized loadEntries, and MessageParms is filled through its non-synchronizing entry point.
 */
package com.sydalia.infra.communication.core;

import com.sydalia.infra.actionitem.HandlerActionItemProgress;
import com.sydalia.infra.actionitem.HandlerActionItemSimple;
import com.sydalia.infra.actionitem.HandlerActionItemStreaming;
import com.sydalia.infra.agents.HandlerAgentsProgress;
import com.sydalia.infra.agents.HandlerAgentsSimple;
import com.sydalia.infra.agents.HandlerAgentsStreaming;
import com.sydalia.infra.applications.HandlerApplicationsProgress;
import com.sydalia.infra.applications.HandlerApplicationsSimple;
import com.sydalia.infra.applications.HandlerApplicationsStreaming;
import com.sydalia.infra.cli.CliRequestHandler;
import com.sydalia.infra.cli.CliServerRequestHandler;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainFromAnyProxy;
import com.sydalia.infra.cluster.HandlerClusterProgress;
import com.sydalia.infra.cluster.HandlerClusterSimple;
import com.sydalia.infra.cluster.HandlerClusterStreaming;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.communication.services.PongServer;
import com.sydalia.infra.communication.services.RequestDisableDirectRout;
import com.sydalia.infra.communication.services.ShutJVM;
import com.sydalia.infra.communication.services.TargetRouterServerClass;
import com.sydalia.infra.dashboard.HandlerDashboardSimple;
import com.sydalia.infra.dashboard.HandlerDashboardStreaming;
import com.sydalia.infra.dialogs.grouping.GroupDialog;
import com.sydalia.infra.dialogs.identifiers.DialogsIdMain;
import com.sydalia.infra.dialogs.locations.LocationsDialog;
import com.sydalia.infra.dialogs.sla.AvailabilitySlaDialog;
import com.sydalia.infra.dialogs.sla.PerformanceSlaDialog;
import com.sydalia.infra.downtime.requests.DTRequestsHandler;
import com.sydalia.infra.files.FilesRequestsHandler;
import com.sydalia.infra.i3focalpoint.GetListenerPorts;
import com.sydalia.infra.i3focalpoint.InfraGeneralHandler;
import com.sydalia.infra.i3focalpoint.ListLogs;
import com.sydalia.infra.i3focalpoint.TimeServer;
import com.sydalia.infra.informer.InformerHandler;
import com.sydalia.infra.infraRequest.InfraRequestHandler;
import com.sydalia.infra.license.LicensesHandlerSimple;
import com.sydalia.infra.license.LicensesHandlerStreaming;
import com.sydalia.infra.logger.HandlerLoggerSimple;
import com.sydalia.infra.logger.core.LogConfigUpdate;
import com.sydalia.infra.main.MainHandlerProgress;
import com.sydalia.infra.main.MainHandlerSimple;
import com.sydalia.infra.main.MainHandlerSimpleNoUser;
import com.sydalia.infra.main.core.UiAsdHandler;
import com.sydalia.infra.main.core.UiUpdateAsdPwAdapter;
import com.sydalia.infra.main.core.dispatch.MainRoutingHandler;
import com.sydalia.infra.main.core.dispatch.ProxyRoutingHandler;
import com.sydalia.infra.registry.RegistryNewHandler;
import com.sydalia.infra.registry.core.RegistryHandler;
import com.sydalia.infra.registry.editor.RegistryEditorHandler;
import com.sydalia.infra.renamemove.RenameMoveHandlerSimple;
import com.sydalia.infra.retriever.RetrieverHandlerStreaming;
import com.sydalia.infra.roles.RolesHandler;
import com.sydalia.infra.sdk.SdkHandler;
import com.sydalia.infra.sdk.core.i3fp.PlugInActionItems;
import com.sydalia.infra.sdk.core.i3fp.PlugInInternal;
import com.sydalia.infra.sdk.core.i3fp.PlugInPublish;
import com.sydalia.infra.sdk.core.i3fp.PlugInUpdate;
import com.sydalia.infra.sdk.core.i3fp.PlugOutActionItems;
import com.sydalia.infra.sdk.core.i3fp.PlugOutInternal;
import com.sydalia.infra.sdk.core.i3fp.PlugOutPublish;
import com.sydalia.infra.sdk.core.i3fp.PlugOutUpdate;
import com.sydalia.infra.security.SecurityHandler;
import com.sydalia.infra.services.ServicesHandler;
import com.sydalia.infra.setup.SetupProgressRequestsHandler;
import com.sydalia.infra.setup.SetupSimpleRequestsHandler;
import com.sydalia.infra.setup.requests.pmdb.RequestSwitchToPmdbOnManualSchema;
import com.sydalia.infra.sitemap.HandlerSiteMapProgress;
import com.sydalia.infra.sitemap.HandlerSiteMapSimple;
import com.sydalia.infra.sitemap.HandlerSiteMapStreaming;
import com.sydalia.infra.sts.HandlerStsSimple;
import com.sydalia.infra.sts.HandlerStsSimpleInternal;
import com.sydalia.infra.sts.requests.RequestClearApplicationsSlices;
import com.sydalia.infra.supportfiles.HandlerSupportProgress;
import com.sydalia.infra.supportfiles.HandlerSupportSimple;
import com.sydalia.infra.supportfiles.requests.RequestI3fpInternalSupport;
import com.sydalia.infra.supportfiles.requests.RequestListSortedFiles;
import com.sydalia.infra.supportfiles.requests.RequestMi3InternalSupport;
import com.sydalia.infra.thin.ThinHandlerSimple;
import com.sydalia.infra.thin.requests.RequestThinConsume;
import com.sydalia.infra.thin.requests.RequestThinInformSmartlink;
import com.sydalia.infra.thin.requests.RequestThinStatus;
import com.sydalia.infra.time.HandlerTimeSimple;
import com.sydalia.infra.time.requests.TimeZoneServer;
import com.sydalia.infra.tree.TreeHandler;
import com.sydalia.infra.ui.UiAccessHandler;
import com.sydalia.infra.update.HandlerUpdateProgress;
import com.sydalia.infra.update.HandlerUpdateSimple;
import com.sydalia.infra.update.HandlerUpdateStreaming;
import com.sydalia.infra.update.requests.internal.RequestServiceCopy;
import com.sydalia.infra.upgrade.v96xToV963.RequestRemoveOsProcess;
import com.sydalia.infra.upgrade.v96xToV963.UpgradeServerInformHandle;
import com.sydalia.infra.virtualization.VirtualizationHandlerSimple;
import com.sydalia.pw.processes.PwProcessesHandler;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.dbms.RunScriptOnPW;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LM;
import com.sydalia.shared.util.memory.ThreadsReporter;
import com.sydalia.shared.util.scheduler.SchedulerReporter;
import com.sydalia.shared.util.session.ListSessions;
import com.sydalia.shared.util.sync.SyncComm.DstJDBCMsgHandler;
import com.sydalia.shared.util.sync.SyncComm.SrcJDBCMsgHandler;
import com.sydalia.shared.util.sync.SyncHandler;
import com.sydalia.shared.util.sync.requests.RequestSyncAllBackward;
import com.sydalia.shared.util.taskpools.Reporter;

import org.jdom.Element;

/**
 * Holds only static state and methods; nothing here creates instances, and the registry it fills
 * lives in MessageParms, not in this class.
 */
public class StaticListenerEntries {

    /**
     * Root element of the parsed listener file. Each loadEntries call replaces it, and every add
     * hands it to updateTraceForStatic so the entry for a service id can pick up its trace
     * settings from that file.
     */
    private static Element m_entries;

    /**
     * Use this method in order to load all the listeners entries
     */
    public static synchronized void loadEntries() throws PssInternalException {
        // Load the XML file
        m_entries = new MessageParmsData("in-x").loadListenerFile().getRootElement();

        // These first three, like most entries, use the two-argument add, so they are registered
        // with allowClearText set to false.
        add("in-infra-retriever-streaming", RetrieverHandlerStreaming.class);
        add("in-files-handler", FilesRequestsHandler.class);
        add("in-logger-simple", HandlerLoggerSimple.class);

        // Each string is the key an entry is stored under in MessageParms, and each class must
        // implement ServerClassInterface, which the add signatures enforce at compile time. No id
        // appears twice in this list, so every id maps to exactly one handler.
        add("in-license-simple",                                     LicensesHandlerSimple.class);
        add("in-thin-inform-smartlink",                              RequestThinInformSmartlink.class);
        add("in-thin-simple",                                        ThinHandlerSimple.class);
        add("in-thin-status",                                        RequestThinStatus.class);
        add("in-thin-consume",                                       RequestThinConsume.class);
        add("in-switch-to-pmdb-manual-schema",                       RequestSwitchToPmdbOnManualSchema.class);
        add("in-list-sessions",                                      ListSessions.class);
        add("in-cli-driver-through-main",                            DriverRunThroughMainFromAnyProxy.class);
        add("in-rename-move-simple",                                 RenameMoveHandlerSimple.class);
        add("in-infra-handler",                                      InfraGeneralHandler.class);

        // One of six entries passed true for allowClearText; the others are in-target-router,
        // in-update-all, in-server-security-handler, in-check-listener-id and in-ping-pong. Any
        // other id added later stays at false unless the three-argument add is used.
        add("in-nrt-simple-internal",                                HandlerStsSimpleInternal.class, true);
        add("in-nrt-simple",                                         HandlerStsSimple.class);

        // The plain id maps to the no-user handler and the "-with-user" id to MainHandlerSimple,
        // so callers pick user handling by which id they send.
        add("in-main-simple-handler",                                MainHandlerSimpleNoUser.class);
        add("in-main-simple-handler-with-user",                      MainHandlerSimple.class);
        add("in-main-progress-handler",                              MainHandlerProgress.class);

        add("in-action-item-streaming",                              HandlerActionItemStreaming.class);
        add("in-action-item-progress",                               HandlerActionItemProgress.class);
        add("in-action-item-simple",                                 HandlerActionItemSimple.class);

        // As written, in-sitemap-simple is bound to the progress handler and in-installer-online
        // to the simple one; changing either class or id changes which handler those requests
        // reach.
        add("in-sitemap-simple",                                     HandlerSiteMapProgress.class);
        add("in-installer-online",                                   HandlerSiteMapSimple.class);

        add("in-cli-handler",                                        CliRequestHandler.class);

        add("in-i3fp-support-data",                                  RequestI3fpInternalSupport.class);
        add("in-mi3-support-data",                                   RequestMi3InternalSupport.class);
        add("in-downtime",                                           DTRequestsHandler.class);
        // LM is registered here as a listener class as well, so it has to keep implementing
        // ServerClassInterface for this line to compile.
        add("in-lm",                                                 LM.class);
        add("in-licenses",                                           LicensesHandlerStreaming.class);
        add("in-support",                                            HandlerSupportProgress.class);
        add("in-support-simple",                                     HandlerSupportSimple.class);
        add("in-list-threads",                                       ThreadsReporter.class);
        add("in-list-taskpools",                                     Reporter.class);
        add("in-list-scheduler",                                     SchedulerReporter.class);

        // The service id used to reach ShutJVM; removing this entry leaves MessageParms with no
        // entry for in-shutdown-listener.
        add("in-shutdown-listener",                                  ShutJVM.class);
        add("in-list-logs",                                          ListLogs.class);
        add("in-agents-streaming",                                   HandlerAgentsStreaming.class);
        add("in-agents-progress",                                    HandlerAgentsProgress.class);
        add("in-agents-simple",                                      HandlerAgentsSimple.class);
        // Registered with clear text allowed, like the other true entries listed at
        // in-nrt-simple-internal.
        add("in-target-router",                                      TargetRouterServerClass.class, true);
        add("in-get-tz",                                             TimeZoneServer.class);
        add("in-time-simple",                                        HandlerTimeSimple.class);
        add("in-time-server",                                        TimeServer.class);
        add("in-get-listener-ports",                                 GetListenerPorts.class);
        add("in-infra",                                              InfraRequestHandler.class);
        // The id in-update-all is bound to CacheUpdate and allows clear text.
        add("in-update-all",                                         CacheUpdate.class, true);
        add("in-update-progress",                                    HandlerUpdateProgress.class);
        add("in-update-streaming",                                   HandlerUpdateStreaming.class);
        add("in-update-simple",                                      HandlerUpdateSimple.class);
        add("in-applications-simple",                                HandlerApplicationsSimple.class);
        add("in-applications-streaming",                             HandlerApplicationsStreaming.class);
        add("in-applications-progress",                              HandlerApplicationsProgress.class);
        add("in-update-logger-conf",                                 LogConfigUpdate.class);
        add("in-registry",                                           RegistryHandler.class);
        add("in-new-registry",                                       RegistryNewHandler.class);
        add("in-registry-editor",                                    RegistryEditorHandler.class);
        add("in-sync-src-handler",                                   SrcJDBCMsgHandler.class);
        add("in-sync-dst-handler",                                   DstJDBCMsgHandler.class);
        add("in-sync-handler",                                       SyncHandler.class);
        add("in-sync-all",                                           RequestSyncAllBackward.class);
        add("in-grouping",                                           GroupDialog.class);
        add("in-performance-sla",                                    PerformanceSlaDialog.class);
        add("in-availability-sla",                                   AvailabilitySlaDialog.class);
        add("in-locations",                                          LocationsDialog.class);
        add("in-identifiers",                                        DialogsIdMain.class);
        add("in-sdk",                                                SdkHandler.class);
        add("in-plug-in-internal",                                   PlugInInternal.class);
        add("in-plug-in-publish",                                    PlugInPublish.class);
        add("in-plug-in-update",                                     PlugInUpdate.class);
        add("in-plug-in-get-action-items",                           PlugInActionItems.class);
        add("in-plug-out-internal",                                  PlugOutInternal.class);
        add("in-plug-out-publish",                                   PlugOutPublish.class);
        add("in-plug-out-update",                                    PlugOutUpdate.class);
        add("in-plug-out-get-action-items",                          PlugOutActionItems.class);
        add("in-tree",                                               TreeHandler.class);
        add("in-informer",                                           InformerHandler.class);
        add("in-setup-progress",                                     SetupProgressRequestsHandler.class);
        add("in-setup-simple",                                       SetupSimpleRequestsHandler.class);
        add("in-roles",                                              RolesHandler.class);
        add("in-cluster-progress",                                   HandlerClusterProgress.class);
        add("in-cluster-simple",                                     HandlerClusterSimple.class);
        add("in-cluster-streaming",                                  HandlerClusterStreaming.class);
        add("in-security-handler",                                   SecurityHandler.class);
        // The server-side CLI handler allows clear text, while the plain in-cli-handler entry
        // above does not.
        add("in-server-security-handler",                            CliServerRequestHandler.class, true);
        // The id in-start-point is bound to the site map streaming handler, not to a separately
        // named start-point class.
        add("in-start-point",                                        HandlerSiteMapStreaming.class);
        add("in-pw-processes",                                       PwProcessesHandler.class);
        // Proxy and main routing handlers are registered next to each other under separate ids, so
        // each side is reached by its own id.
        add("in-proxy-routing",                                      ProxyRoutingHandler.class);
        add("in-main-routing",                                       MainRoutingHandler.class);
        add("in-dashboard",                                          HandlerDashboardStreaming.class);
        add("in-dashboard-simple",                                   HandlerDashboardSimple.class);
        add("in-ui-access",                                          UiAccessHandler.class);
        add("in-support-list-files",                                 RequestListSortedFiles.class);
        // Listener id checks and ping-pong both accept clear text, which completes the six true
        // entries.
        add("in-check-listener-id",                                  ListenerIdCheck.class, true);
        add("in-ping-pong",                                          PongServer.class, true);
        add("in-disable-direct-rout",                                RequestDisableDirectRout.class);
        add("in-services",                                           ServicesHandler.class);
        add("in-virtualization-simple",                              VirtualizationHandlerSimple.class);
        add("in-ui-handle-asd",                                      UiAsdHandler.class);
        add("in-ui-update-pw-adapter",                               UiUpdateAsdPwAdapter.class);
        add("in-run-sql-script-on-pw",                               RunScriptOnPW.class);

        // These remaining entries use the default add as well, so none of them accepts clear text.
        add("in-clear-environments-slices",                          RequestClearApplicationsSlices.class);
        add("in-service-copy",                                       RequestServiceCopy.class);
        add("in-upgrade-inform",                                     UpgradeServerInformHandle.class);

        // Last registration; because loadEntries holds the class lock until it returns, a second
        // concurrent call waits until all entries above have been registered.
        add("in-remove-os-pw-process",                               RequestRemoveOsProcess.class);
    }

    /**
     * Convenience overload that defaults allowClearText to false; it is used by every entry except
     * the six that pass true explicitly.
     */
    private static void add(String serviceId, Class<? extends ServerClassInterface> clazz) throws PssInternalException {
        add(serviceId, clazz, false);
    }

    /**
     * Builds one registry entry and publishes it. The class name comes from clazz.getName(), so
     * renaming or moving a handler class changes the stored name but keeps the service id; the
     * action string "CLASS" is fixed for every entry made here. The trace update runs after the
     * class, action and flag are set, and the entry is handed to MessageParms only as the last
     * step, so it is fully populated before it is stored. This method is private and only
     * loadEntries calls it, which gives it the class lock it relies on.
     */
    private static void add(String serviceId, Class<? extends ServerClassInterface> clazz, boolean allowClearText) throws PssInternalException {
        MessageParmsData messageParmsData = new MessageParmsData(serviceId);
        messageParmsData.setClassName(clazz.getName());
        messageParmsData.setAction("CLASS");
        messageParmsData.setAllowClearText(allowClearText);
        // Passes the service id together with the XML root from loadEntries, so this call depends
        // on m_entries having been set by the parse at the start of loadEntries.
        messageParmsData.updateTraceForStatic(serviceId, m_entries);
        MessageParms.addEntryNotSynchronized(serviceId, messageParmsData); // Since we already handle our own synchronizations
    }
}
