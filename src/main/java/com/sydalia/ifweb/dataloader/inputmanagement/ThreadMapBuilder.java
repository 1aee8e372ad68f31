/*
 * Rebuilds the mapping of servers to loader threads against the server list in the pdq rowset,
 * then writes the result to a separate output file. updateMap first gathers the pdq server names,
 * then walks each thread entry, counting its servers that are still listed and rewriting its
 * server children without those that are not. Servers listed in pdq but in no thread are then
 * added one by one to the thread with the fewest servers. A Hashtable of thread name to server
 * count, kept up to date by addServer and read by getSmallestThread, carries the load between
 * these steps.
 */
package com.sydalia.ifweb.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * ThreadMapBuilder is a tool for defining servers to tdl_threads mapping of
 * the data load servlet. 
 * 
 */
public class ThreadMapBuilder implements WWConfKeys {

    // ==========================================================
    // ===================== Methods ===========================
    // ==========================================================

    /**
     * updates the Data Loader mapping by the pdq
     * 
     */
    @SuppressWarnings("unchecked")
    public static void updateMap(Conf DLServiceConf) {
        String currServer = null;
        String currThread = null;
        String smallestThread = null;
        ArrayList serversInPW = new ArrayList();
        ArrayList serversInFile = new ArrayList();
        ArrayList currServersInThread = new ArrayList();
        ArrayList currServers4delete = new ArrayList();
        Hashtable threadsSizeTable = new Hashtable();
        Conf serverConf = null;
        Conf threadConf = null;
        Conf threadMapConf = DLServiceConf.getConf("dl-thread-mapping");
        Conf pdqConf = DLServiceConf.getConf("pdq");
        Iterator serverIterator;

        // Server names are upper-cased here and again when read from the mapping, so matching
        // between pdq and the mapping ignores case.
        serverIterator = pdqConf.getConf("rowset").getConfs("row");
        while (serverIterator.hasNext()) {
            serverConf = (Conf) serverIterator.next();
            currServer = serverConf.getString("SERVER_NAME").toUpperCase();
            serversInPW.add(currServer);
        }

        Iterator threadsIter=null, serversIter=null;

        threadsIter = threadMapConf.getConfs();
        while (threadsIter.hasNext()) {
            currThread = ((Conf) threadsIter.next()).getHeader();
            threadConf = threadMapConf.getConf(currThread);
            // Each thread starts at zero and is counted only for servers still listed in pdq, so
            // its count reflects its live load.
            threadsSizeTable.put(currThread, new Integer(0));

            serversIter = Arrays.asList(threadMapConf.getStringArray(currThread, "server")).iterator();
            while (serversIter.hasNext()) {
                currServer = ((String) serversIter.next()).toUpperCase();
                serversInFile.add(currServer);
                currServersInThread.add(currServer);
                if (serversInPW.contains(currServer)) {
                    if (!currServersInThread.contains(currServer)) {
                        currServersInThread.add(currServer);
                    }
                    addServer(threadsSizeTable, currThread);
                } else {
                    if (!currServers4delete.contains(currServer)) {
                        currServers4delete.add(currServer);
                    }
                }
            }
            // Only when a thread holds a server missing from pdq are its server children
            // rewritten, with the count reset and rebuilt from the re-added servers; for example,
            // S1 and S2 listed in pdq and S3 not gives S1 and S2 re-added in upper case and a
            // count of 2.
            if (!currServers4delete.isEmpty()) {
                threadConf.removeConfs("server");
                System.out.println("deleting childs of: " + currThread);
                threadsSizeTable.remove(currThread);
                threadsSizeTable.put(currThread, new Integer(0));
                for (int i = 0; i < currServersInThread.size(); i++) {
                    if (!currServers4delete.contains(currServersInThread
                            .get(i))) {
                        threadConf.addConf("server", ((String) currServersInThread
                                .get(i)));
                        System.out.println("adding server: "
                                + currServersInThread.get(i) + " in thread: "
                                + currThread);
                        addServer(threadsSizeTable, currThread);
                    }
                }
            }

            // Fresh lists for each thread keep one thread's servers and deletions from affecting
            // the next thread.
            currServersInThread = new ArrayList();
            currServers4delete = new ArrayList();
        }

        // Each assignment bumps the count before the next lookup, so new servers spread out: with
        // counts T1=1 and T2=3, two new servers both go to T1, leaving 3 and 3.
        for (int i = 0; i < serversInPW.size(); i++) {
            if (!serversInFile.contains(serversInPW.get(i))) {
                smallestThread = getSmallestThread(threadsSizeTable);
                threadConf = threadMapConf.getConf(smallestThread);
                threadConf.addConf("server", (String) serversInPW.get(i));
                System.out.println("adding server: " + serversInPW.get(i)
                        + " in thread: " + smallestThread);
                addServer(threadsSizeTable, smallestThread);
            }
        }

        // The rebuilt mapping is written to the path under dl-thread-mapping-output, not back to
        // the file it was read from.
        String outputFile = DLServiceConf.getString("dl-thread-mapping-output");
        threadMapConf.write(outputFile);
        System.out.println("writing new conf");
    }

    /**
     * adds a server to a thread.
     * @param ht Hash table with threads names as keys and their servers number as values
     * @param threadName thread name to update
     */
    private static void addServer(Hashtable ht, String threadName) {
        if (ht.containsKey(threadName)) {
            int numOfServers = ((Integer) ht.get(threadName)).intValue();
            // An existing count of 3 becomes 4, while a thread not yet in the table starts at 1.
            ht.put(threadName, new Integer(numOfServers + 1));
        } else {
            ht.put(threadName, new Integer(1));
        }
    }

    /**
     * returns the thread with the smallest size in the hashtable.
     * @param ht Hash table with threads names as keys and their servers number as values
     * @return thread name with the smallest number of servers 
     */
    private static String getSmallestThread(Hashtable ht) {
        int minServers = 10000000;
        String currThread = null;
        String minThread = null;
        int currMin;

        Enumeration keys = ht.keys();
        currMin = 0;
        while (keys.hasMoreElements()) {
            currThread = (String) keys.nextElement();
            currMin = ((Integer) ht.get(currThread)).intValue();
            System.out.println("thread: " + currThread + " has: " + currMin
                    + " elements");
            // With <=, ties go to the thread enumerated last, and Hashtable enumeration order is
            // not defined, so the choice between equal counts is not predictable.
            if (currMin <= minServers) {
                minServers = currMin;
                minThread = currThread;
            }
        }
        return minThread;
    }

    /**
     * @param args command line argument. ignored. 
     */
    public static void main(String[] args) {
        new ThreadMapBuilder();
        Conf conf = ConfFactory
                .createXMLConf("K:\\products\\www\\focalpoint\\dataloader\\resources\\multi_dataloaderservice.xml");
        updateMap(conf);
    }

}
