/*
 * Reassigns storage units to loader servers on each run. TakeChargeMain builds a ServerHost for
 * each storage agent with its liveness and registry-visible units, then reads each visible unit's
 * current loader from the DAO. It queues units whose loader is unknown, NONE, EXCLUDED without the
 * unit still being excluded, down, idle past the cutoff, or still loading an excluded unit.
 * locateUnits offers each queued unit to the live servers that follow the old one in map order,
 * and switchUnitLoader notifies the old and new servers and records the new loader. If any unit
 * moved, the harvester is woken, and run() advances the shared lastGoodRunTimestamp only when that
 * wake did not throw.
 */
package com.sydalia.db.shared.storage;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.storage.harvester.DbStorageHarvesterUtil;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UnitTakeChargeSchedule implements Runnable {

    /**
     * Read once when the class loads; main uses it as both names of the thread group.
     */
    private final static String technology = GlobalParamsMgr.getParams().getParam("technology");
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes; in the shown code it is used only as the
     * inactivity window in TakeChargeMain.
     */
    public static long SLEEP_TIME = (30 * 60 * 1000);
    /**
     * Static and shared by every instance; it starts at class-load time and is changed in place
     * through setTime, so callers of getLastGoodRunTimestamp hold the same object that later runs
     * update.
     */
    private static Timestamp lastGoodRunTimestamp = new Timestamp(I3Time.getTime());
    private static Logger logger = UnitTakeCharge.getLogger();
    /**
     * Static, so it accumulates across runs; it is reset only after a successful harvester
     * refresh, so a failed refresh leaves it true and the next run wakes the harvester again even
     * if no unit moves.
     */
    private static boolean isChanged = false;
    /**
     * Per instance; runOK starts true and becomes false only when refreshing the harvester throws.
     */
    long currentThreadStartTimeSec = 0;
    boolean runOK = true;

    /**
     * Starts one scheduling pass on a new thread inside a logging thread group named by the
     * technology parameter.
     */
    public static void main(String[] args) {
        ThreadGroup pssThreadGroup = new LogThreadGroupExtension(UnitTakeChargeSchedule.technology,
                UnitTakeChargeSchedule.technology, "FP", null, null);
        (new Thread(pssThreadGroup, new UnitTakeChargeSchedule())).start();
    }

    /**
     * Returns the shared mutable object itself, so its value changes after each good run.
     */
    public static Timestamp getLastGoodRunTimestamp() {
        return lastGoodRunTimestamp;
    }

    public void run() {
        try {
            // The start time, not the end time, is what a good run records.
            currentThreadStartTimeSec = I3Time.getTime();
            logger.fine("Starting UnitTakeChargeSchedule");
            TakeChargeMain();
            if (runOK) {
                // Updates the shared static timestamp in place.
                lastGoodRunTimestamp.setTime(currentThreadStartTimeSec);
                logger.fine("Finished UnitTakeChargeSchedule: LastGoodRunTimestamp=" + lastGoodRunTimestamp);
            } else {
                logger.fine("UnitTakeChargeSchedule failed !");
            }
        } catch (Exception e) {
            // Any exception from TakeChargeMain ends the run here without advancing
            // lastGoodRunTimestamp.
            logger.severe("UnitTakeCharge: Unexpected error. Cause:", e);
        }

    }

    /**
     * Rotates the server order so the search starts just after currentHost and wraps around,
     * skipping currentHost and dead servers. Example: keys iterate A, B, C, D, currentHost is C
     * and all are live, giving [D, A, B]. If currentHost is not a key (NONE, EXCLUDED or an
     * uninstalled server), the first pass adds nothing and the second never breaks, so all live
     * servers come back. The order follows HashMap iteration order.
     */
    private ArrayList<String> getServerListOrder(Map<String, ServerHost> allServersHost, String currentHost) {

        Iterator<String> serversIter;
        ServerHost serverHost;

        ArrayList<String> retList = new ArrayList<String>();
        serversIter = allServersHost.keySet().iterator();
        boolean findCurrent = false;
        while (serversIter.hasNext()) {
            String serverName = serversIter.next();
            serverHost = allServersHost.get(serverName);

            // Only servers after currentHost in iteration order are taken in this first pass.
            if (findCurrent) {
                // only servers that are alive will be added to list
                if (serverHost.isLive()) {
                    retList.add(serverName);
                }
            } else {
                if (serverName.equals(currentHost)) {
                    findCurrent = true;
                }
            }
        }

        // The second pass wraps to the start and stops at currentHost, completing the rotation.
        serversIter = allServersHost.keySet().iterator();
        while (serversIter.hasNext()) {
            String serverName = serversIter.next();
            serverHost = allServersHost.get(serverName);
            if (serverName.equals(currentHost)) {
                break;
            }
            // only servers that are alive will be added to list
            if (serverHost.isLive()) {
                retList.add(serverName);
            }
        }
        return retList;
    }

    /**
     * Returns true when the unit was moved, either to EXCLUDED or to another server that accepted
     * it. Otherwise it returns false, including when the unit was parked on NONE.
     */
    private boolean locateUnits(String unitId, String oldServer, Map<String, ServerHost> allServersHost,
            List<String> excludeUnits) {
        ServerHost serverHost;

        serverHost = allServersHost.get(oldServer);
        // here oldServer can be NONE or EXCLUDED
        boolean oldServerIsLive = serverHost == null ? false : serverHost.isLive();
        // Excluded units skip the candidate search and are assigned to EXCLUDED, which only stops
        // the old server and updates the table.
        if (excludeUnits.contains(unitId)) {
            if (switchUnitLoader(unitId, oldServer, "EXCLUDED", oldServerIsLive)) {
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Unit " + unitId + " loading was canceled since unit was excluded");
                }
                return true;
            }
            return false;
        }

        ArrayList<String> serverListOrder = getServerListOrder(allServersHost, oldServer);
        // The first visible candidate whose load notification succeeds wins; a failed notification
        // moves on to the next server.
        for (String server : serverListOrder) {
            serverHost = allServersHost.get(server);
            if (serverHost.getVisibleUnits().contains(unitId)) {
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Trying to change loader agent for unit " + unitId + " to " + server
                            + " server");
                }
                if (switchUnitLoader(unitId, oldServer, server, oldServerIsLive)) {
                    if (logger.isLoggerLevelEnabled(Level.FINE)) {
                        logger.fine("UnitTakeCharge: Change loader agent for unit " + unitId + ", New loader: " + server);
                    }
                    return true;
                }
            } else {
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Will not change loader agent for unit " + unitId + " to " + server
                            + " server because it's not visible");
                }
            }
        }
        // With no taker and a dead old server, the unit is set to NONE, which queues it again on
        // the next run. A live old server keeps the unit.
        if (!oldServerIsLive) {
            switchUnitLoader(unitId, oldServer, "NONE", oldServerIsLive);
        }
        if (logger.isLoggerLevelEnabled(Level.FINE)) {
            logger.fine("UnitTakeCharge: Can not find a new loader agent for unit " + unitId);
        }
        return false;
    }

    /**
     * A failed stop notice to the old server is only logged, but a failed load notice to the new
     * server returns false before the table is touched. NONE and EXCLUDED are never notified, yet
     * they are still written as the new loader.
     */
    private boolean switchUnitLoader(String unitId, String oldServer, String newServer, boolean oldServerIsLive) {
        // send notification to old server: stop loading unit: only if old server status is UP
        if (!oldServer.equals("NONE") && !oldServer.equals("EXCLUDED")
                && oldServerIsLive && !UnitTakeCharge.notifyServerWithUnit(oldServer, null, unitId)) {
            logger.fine("switchUnitLoader : Can't notify previous server.");
        }
        // send notification to new server: load unit
        if (!newServer.equals("NONE") && !newServer.equals("EXCLUDED")) {
            if (!UnitTakeCharge.notifyServerWithUnit(newServer, unitId, null)) {
                logger.fine("switchUnitLoader : Can't notify new server.");
                return false;
            }
        }
        UnitTakeCharge.updateSTULTableWithNewLoader(unitId, newServer);
        return true;
    }

    /**
     * Runs three passes: it collects servers and visible units, queues the units needing a new
     * loader, then relocates each queued unit.
     */
    private void TakeChargeMain() {
        ServerHost serverHost;
        StorageCollectorAgent agent;
        UnitLoader unitLoader;
        String serverName;
        String unitName;
        Iterator<String> serversIter;
        Iterator<String> unitsIter;
        Map<String, ServerHost> allServersHost = new HashMap<String, ServerHost>();
        Map<String, String> unitsToReallocate = new HashMap<String, String>();
        Map<String, Map<String, String>> unitsVisibleByServers = new HashMap<String, Map<String, String>>();
        Map<String, String> serversMap;
        List<String> excludedUnits = UnitTakeCharge.getExcludeUnits();
        // Units whose last load and last loader change both fall before this cutoff count as idle.
        // Example: a unit last loaded 40 minutes ago and reassigned 2 hours ago has both times
        // before now minus 1,800,000 ms, so it is queued.
        Timestamp lastActivityAllowedTimestamp = new Timestamp(I3Time.getTime() - SLEEP_TIME);

        UnitLoaderDAOSetupAPI dao = UnitLoaderDAO.getSetupInstance();
        Map<String, StorageCollectorAgent> allAgents = dao.getStorageAgents();

        serversIter = allAgents.keySet().iterator();
        while (serversIter.hasNext()) {
            serverName = serversIter.next();
            agent = allAgents.get(serverName);
            serverHost = new ServerHost(serverName);
            allServersHost.put(serverName, serverHost);
            boolean isLive = agent.isUpAndRunning();
            serverHost.setLive(isLive);
            // Each server's visible units are read from its own registry instance path.
            String registeryLocalInstance = "/registry/instances/storage/" + serverName;
            ArrayList<String> visibleUnits = UnitTakeCharge.getVisibleUnits(registeryLocalInstance);
            serverHost.setVisibleUnits(visibleUnits);
            for (String unit : visibleUnits) {
                serversMap = unitsVisibleByServers.get(unit);
                if (serversMap == null) {
                    serversMap = new HashMap<String, String>();
                    unitsVisibleByServers.put(unit, serversMap);
                }
                // The inner map is used as a set; only the outer key set is read later, so units
                // visible to no server are never examined.
                serversMap.put(serverName, serverName);
            }

            if (logger.isLoggerLevelEnabled(Level.FINE)) {
                logger.fine("UnitTakeCharge: Visible units of " + serverName + " server:" + serverHost.getVisibleUnits());
            }
        }

        unitsIter = unitsVisibleByServers.keySet().iterator();
        while (unitsIter.hasNext()) {
            unitName = unitsIter.next();
            unitLoader = dao.getLoaderByUnitId(unitName);
            // Units without a loader record are left untouched.
            if (unitLoader == null) {
                continue;
            }
            serverName = unitLoader.getCurrLoaderHost();
            serverHost = allServersHost.get(serverName);

            Timestamp lastLoadTimestamp = unitLoader.getLastPerfLoadDate();
            Timestamp lastLoaderChangeTimestamp = unitLoader.getLastLoaderChangeDate();

            // A loader name absent from allServersHost is queued here; this covers NONE and
            // EXCLUDED unless an agent bears those names. The branches below can only queue it
            // again with the same value.
            if (serverHost == null) {
                unitsToReallocate.put(unitName, serverName);
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Unit's " + unitName + " loader could not be found, probably uninstalled.");
                }
            }
            if (serverName.equals("EXCLUDED")) {
                if (excludedUnits.contains(unitName)) {
                    // unit was locate to EXCLUDED loader by UnitTakeCharge
                    if (logger.isLoggerLevelEnabled(Level.FINE)) {
                        logger.fine("UnitTakeCharge: Unit " + unitName + " is not loaded by any server since it's excluded");
                    }
                } else {
                    unitsToReallocate.put(unitName, serverName);
                    if (logger.isLoggerLevelEnabled(Level.FINE)) {
                        logger.fine("UnitTakeCharge: Unit " + unitName + " was excluded in past and now is not excluded.");
                    }
                }
            } else if (serverName.equals("NONE")) {
                unitsToReallocate.put(unitName, serverName);
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Unit " + unitName + " is not loaded by any server currently");
                }
            } else if (serverHost != null && !serverHost.isLive()) {
                unitsToReallocate.put(unitName, serverName);
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Unit's " + unitName + " current loader agent " + serverName + " went DOWN.");
                }
            } else if ((lastLoadTimestamp.before(lastActivityAllowedTimestamp) && lastLoaderChangeTimestamp
                    .before(lastActivityAllowedTimestamp)) || !allAgents.keySet().contains(serverName)) {
                unitsToReallocate.put(unitName, serverName);
                if (logger.isLoggerLevelEnabled(Level.FINE)) {
                    logger.fine("UnitTakeCharge: Unit's " + unitName + " current loader agent " + serverName
                            + " doesn't load for last 30 minutes because of any failure or uninstallation.");
                }
            } else {
                // A live, active loader of an excluded unit is queued so locateUnits moves the
                // unit to EXCLUDED.
                if (excludedUnits.contains(unitName)) {
                    if (logger.isLoggerLevelEnabled(Level.FINE)) {
                        logger.fine("UnitTakeCharge: Unit " + unitName + " was excluded. It's loading will be canceled");
                    }
                    unitsToReallocate.put(unitName, serverName);
                }
            }
        }
        unitsIter = unitsToReallocate.keySet().iterator();
        while (unitsIter.hasNext()) {
            unitName = unitsIter.next();
            serverName = unitsToReallocate.get(unitName);
            // locateUnits is the left operand, so it runs for every queued unit even after
            // isChanged is already true.
            isChanged = locateUnits(unitName, serverName, allServersHost, excludedUnits) || isChanged;
        }
        // An exception sets runOK false and leaves isChanged true, so the next run tries the
        // refresh again.
        if (isChanged) {
            // wake the harvester so it picks up the new unit allocation
            try {
                DbStorageHarvesterUtil.refreshHarvester();
                isChanged = false;
            } catch (Exception ex) {
                logger.fine("Starting UnitTakeChargeSchedule: currentThreadStartTimeSec=" + currentThreadStartTimeSec);
                runOK = false;
                logger.severe("7900454", null, null, ex);
            }
        }
    }

}
