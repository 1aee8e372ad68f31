/*
 * Pulls vCenter events of the configured types and turns them into VirtEvent records. init reads
 * the event type names from the instance configuration and, once a connection exists, initVMWare
 * creates a server-side event history collector rooted at the root folder plus a property filter
 * on its latestPage property. Each getEvents call then waits on the property collector for the
 * next version of that page, converts events newer than latestEvent into VirtEvents, and moves
 * latestEvent forward so the same events are not reported twice.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.EventCollector;
import com.sydalia.insight.agents.collector.virtualization.VirtEvent;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.vmware.apputils.version.ExtendedAppUtil;
import com.vmware.vim25.ArrayOfEvent;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecByTime;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VmBeingMigratedEvent;
import com.vmware.vim25.VmMigratedEvent;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TimeZone;

/**
 * Collects events from VMWare
 */
public class VMWareEventCollector extends EventCollector {

	/**
	 * Connection taken from the connection manager; it stays null until a connected manager
	 * supplies one, which getEvents checks before each poll.
	 */
	private ExtendedAppUtil cb;
	private VimPortType _service;
    private ServiceContent _sic; 
    private ManagedObjectReference _propCol;
    private ManagedObjectReference _eventManager;
    /**
     * Server-side collector created in createEventHistoryCollector; the property filter watches
     * its latestPage property.
     */
    private ManagedObjectReference _eventHistoryCollector;
    private EventFilterSpecByTime timeFilter;
    private PropertyFilterSpec eventFilterSpec;
    EventFilterSpec eventFilter;
    private String[] events;
    String inputFilePath;
    /**
     * Result of the last waitForUpdates; its version is passed to the next call so only newer
     * changes come back.
     */
    UpdateSet updateSet;
    DateFormat formatter;
    static int fileCounter = 0;
    /**
     * Creation-time boundary: only events created strictly after it are reported, and getEvents
     * moves it forward after each poll.
     */
    Calendar latestEvent;

    /**
     * Constructor
     * @param instInfo     Configuration of current agent instance
     * @param cm           Connection manager implementation
     * @param inventory    Inventory manager implementation
     * @throws Exception from base class
     */
    public VMWareEventCollector(VCInsightInstanceInfo instInfo,
			ConnectionManager cm, InventoryManager inventory) throws Exception {
		super(instInfo, cm, inventory);
	}

    /**
     * Initialize event collector
     * This method can be called more then once with no adverse effect.
     *
     * @return true once initialization has been performed
     *
     * @throws  Exception if the connection to vCenter fails
     *
     * @see com.sydalia.end2end.shared.AppLogger
     */
    @Override
    protected boolean init() throws Exception {
        // Repeated calls return at once; the flag is set at the end even when no connection was
        // available, so a later connection is picked up by getEvents rather than here.
        if(bAlreadyInit) return bAlreadyInit;
        super.init();
        VCInsightInstanceInfo instInfo = (VCInsightInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(InstanceID);
        // The keys of eventsToReport are event class simple names; they become the type filter of
        // the history collector, so they must be loaded before initVMWare runs.
        Set<String> set = instInfo.eventsToReport.keySet();
        events = new String[set.size()];
        events = (set.toArray(events));
        // Without a connection only an error is logged and cb stays null, leaving getEvents to
        // retry.
        if (!cm.isConnected())
        {
            logger.severe("3010701", "3010701", new Object[]{instInfo.getInstanceName()});
        }
        else
        {
            cb = (ExtendedAppUtil) cm.getConnection();
            initVMWare();
        }
        bAlreadyInit = true;
        return true;
    }

    /**
     * Initialize the VMWare SDK
     *
     * @throws Exception if initialization fails
     */
    private void initVMWare() throws Exception {
        // All three handles come from the same service connection of cb, so cb must be set before
        // this runs.
        _sic = cb.getServiceConnection3().getServiceContent();
        _service = cb.getServiceConnection3().getService();
        _propCol = cb.getServiceConnection3().getPropCol();


        _eventManager = _sic.getEventManager();

        // Must run before createEventFilterSpec, which reads _eventHistoryCollector for the object
        // and type of its property spec.
        createEventHistoryCollector();

        eventFilterSpec = createEventFilterSpec();
        // Registers the filter with the property collector; the returned reference is not kept,
        // and changes are read through waitForUpdates.
        _service.createFilter(_propCol, eventFilterSpec, false);

        // An empty version asks for the full current state; this set is kept only for its version,
        // so getEvents starts from this baseline and these events are not reported.
        updateSet = _service.waitForUpdates(_propCol, "");

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        formatter.setTimeZone( TimeZone.getTimeZone("GMT"));
    }

    /**
     * Create a PropertyFilterSpec to identify a portion of the Vim Object containing recent events
     * @return  The created PropertyFilterSpec
     */
    private PropertyFilterSpec createEventFilterSpec() {
        // Asks only for latestPage, with setAll false, so no other collector property is returned.
        PropertySpec propSpec = new PropertySpec();
        propSpec.setAll(new Boolean(false));
        propSpec.setPathSet(new String[] { "latestPage" });
        propSpec.setType(_eventHistoryCollector.getType());
        PropertySpec[] propSpecAry = new PropertySpec[] { propSpec };

        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(_eventHistoryCollector);
        objSpec.setSkip(new Boolean(false));
        // No traversal: the spec covers only the collector object itself.
        objSpec.setSelectSet(new SelectionSpec[0]);
        ObjectSpec[] objSpecAry = new ObjectSpec[] { objSpec };

        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.setPropSet(propSpecAry);
        spec.setObjectSet(objSpecAry);
        return spec;
    }

    /**
     * Create an event history collector
     * @throws Exception if event history collector creation failed
     */
    private void createEventHistoryCollector() throws Exception {
        EventFilterSpecByEntity entitySpec =
                new EventFilterSpecByEntity();
        // Events of the root folder and its children are selected, and the time filter begins at
        // the moment of creation, so older events are excluded.
        ManagedObjectReference rootFolder = _sic.getRootFolder();
        entitySpec.setEntity(rootFolder);
        entitySpec.setRecursion(EventFilterSpecRecursionOption.children);
        // latestEvent starts at the current time and is also used as the begin time of the time
        // filter.
        latestEvent = new GregorianCalendar();
        timeFilter = new EventFilterSpecByTime();
        timeFilter.setBeginTime(latestEvent);

        eventFilter = new EventFilterSpec();
        eventFilter.setEntity(entitySpec);
        eventFilter.setType(events);
        eventFilter.setTime(timeFilter);

        _eventHistoryCollector =
                _service.createCollectorForEvents(_eventManager, eventFilter);
    }

    /**
     * Load events from VCenter
     *
     * @param gotEvents A buffer to which the collected events will be written
     * @throws Exception in any case of failure to write events
     */
    @Override
    protected void getEvents(ArrayList<VirtEvent> gotEvents) throws Exception {
        // The configuration is looked up on each call, and its eventsToReport map is used below to
        // pick and name events.
        VCInsightInstanceInfo instInfo = (VCInsightInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(InstanceID);
        // If init ran without a connection, this retries getting one and runs the SDK setup; if
        // there is still none it logs and returns with no events.
        if(cb == null)
        {
            cb = (ExtendedAppUtil) cm.getConnection();
            if(cb == null)
            {
                logger.severe("3010701", "3010701", new Object[]{Long.valueOf(InstanceID)});
                return;
            }
            initVMWare();
        }

        try
        {
            // Blocks until the latestPage property changes after the last seen version or the
            // request fails.
            updateSet = _service.waitForUpdates(_propCol, updateSet.getVersion());
        }
        catch (Exception ex)
        {
            String localizedMessage =  ex.getLocalizedMessage();
            // A timeout is recognised by exception class or by message text; it is logged at fine
            // level and returns no events, leaving updateSet unchanged so the next call waits from
            // the same version.
            boolean timeoutException = (localizedMessage == null) ? false : localizedMessage.contains("SocketTimeoutException");
            if(ex.getClass() == SocketTimeoutException.class || timeoutException)
                logger.fine("got event timeout");
            else
                logger.severe(ex);
            return;
        }

        PropertyFilterUpdate[] update = updateSet.getFilterSet();
        if (update == null) return;
        // Starts at the current time; if no events arrive it stays there, so the final step still
        // moves latestEvent to just past this call.
        Calendar tempCal = new GregorianCalendar();

        for (int updateIndex = 0; updateIndex < update.length; updateIndex++)
        {
            ObjectUpdate[] objUpdate = update[updateIndex].getObjectSet();
            for (int oui = 0; oui < objUpdate.length; oui++)
            {
                PropertyChange[] propChange = objUpdate[oui].getChangeSet();
                // Only the first change of each object is examined, and only when it holds an
                // event array.
                if (propChange[0].getVal() instanceof ArrayOfEvent)
                {
                    ArrayOfEvent eventArray = (ArrayOfEvent) propChange[0].getVal();

                    Event[] events = eventArray.getEvent();
                    if (events != null)
                    {
                        for (int i = 0; i < events.length; i++)
                        {
                            Event anEvent = events[i];
                            // tempCal is reset to the first event of each page and then raised to
                            // the newest creation time among events newer than latestEvent.
                            if(i == 0)
                                tempCal = anEvent.getCreatedTime();
                            if(latestEvent.getTimeInMillis() < anEvent.getCreatedTime().getTimeInMillis())
                            {
                                if(tempCal.getTimeInMillis() < anEvent.getCreatedTime().getTimeInMillis())
                                    tempCal = anEvent.getCreatedTime();
                                // Splitting com.vmware.vim25.VmMigratedEvent on dots gives four
                                // parts, and index 3, VmMigratedEvent, is the key looked up in
                                // eventsToReport.
                                String[] EventName = anEvent.getClass().getName().split("\\.");
                                if (instInfo.eventsToReport.containsKey(EventName[3]))
                                {
                                    VirtEvent virtEvent = new VirtEvent(instInfo.eventsToReport.get(EventName[3]));
                                    virtEvent.setCreatedTime(anEvent.getCreatedTime());
                                    // Messages longer than 100 characters are shortened to a
                                    // prefix before being stored.
                                    if (anEvent.getFullFormattedMessage().length() > 100)
                                        virtEvent.setEventData(anEvent.getFullFormattedMessage().substring(0, 99));
                                    else
                                        virtEvent.setEventData(anEvent.getFullFormattedMessage().toString());
                                    // The VirtEvent flags decide which machine names are filled;
                                    // the source comes from a VmMigratedEvent's source host and
                                    // the destination from a VmBeingMigratedEvent's destination
                                    // host, otherwise both use the event's own host.
                                    if (virtEvent.isRelevantForVM())
                                        virtEvent.setVM(anEvent.getVm().getName());
                                    if (virtEvent.isRelevantForSourceMachine())
                                        virtEvent.setSourceMachine((anEvent instanceof VmMigratedEvent) ? ((VmMigratedEvent) anEvent).getSourceHost().getName() : anEvent.getHost().getName());
                                    if (virtEvent.isRelevantForDestMachine())
                                        virtEvent.setDestMachine((anEvent instanceof VmBeingMigratedEvent) ? ((VmBeingMigratedEvent) anEvent).getDestHost().getName() : anEvent.getHost().getName());
                                    logger.fine("wrote event " + anEvent.getFullFormattedMessage());
                                    gotEvents.add(virtEvent);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Moves latestEvent one millisecond past the newest event seen; a boundary of 10:00:00.000
        // with events at 10:00:05.000 and 10:00:07.000 becomes 10:00:07.001, so the check above
        // skips both next time.
        if(latestEvent.getTimeInMillis() <= tempCal.getTimeInMillis()) {
            latestEvent.setTimeInMillis(tempCal.getTimeInMillis() + 1);
            timeFilter.setBeginTime(latestEvent);
        }
    }
    
}
