/*
 * Keeps the list of registry entries that other classes register and applies registry values to
 * them. update reads one registry subtree, sorts the entries by getPriority so lower numbers are
 * set first, and calls setValue with the text of the child element named by each entry; an entry
 * whose child is absent keeps its current value and a warning is logged. A daemon thread started
 * at class load repeats update every 15 minutes for the life of the process without keeping the
 * JVM alive. The registering classes shown add their entries and then call update at once for
 * immediate values.
 */
package com.sydalia.insight.shared.stc.dispatcherSummary;

import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Updater {
    // 15 minutes
    private final static long SLEEP_TIME = 15 * 60 * 1000L;
    
    private final static List VALUES;
    
    static
    {
        VALUES = Collections.synchronizedList(new ArrayList());        
        
        Thread updater = new Thread(new Runnable()
        {
            public void run()
            {                
                while(true)
                {
                    try
                    {
                        Thread.sleep(SLEEP_TIME);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt cuts the sleep short and the update runs early; the loop
                        // never ends.
                        e.printStackTrace();
                    }

                    SmartlinkCollectors.getLogger().logFine("Updating all Smartlink Collector data from registry.");
                    Updater.update();
                }
            }
        }, "IS-SL-collector-registry-update-thread");
        
        updater.setDaemon(true);
        updater.start();
    }
    

    private Updater()
    {
        // The class is static-only; creating an instance fails.
        throw new AssertionError();
    }

    public static void add(RegistryValue aRegistryValue)
    {
        VALUES.add(aRegistryValue);
    }
    
    public static void update()
    {
        try
        {
            Element root = QuickRegistry.getTree("registry/products/insight/focalpoint/stc");

            // Sorting and iterating hold the list's own lock, which the synchronized list also
            // uses, so an add from another thread waits until the pass ends.
            synchronized (VALUES)
            {
                Collections.sort(VALUES);
                for (Iterator iterator = VALUES.iterator(); iterator.hasNext();)
                {
                    RegistryValue aValue = (RegistryValue) iterator.next();
                    
                    String name = aValue.getName();
                    String val = root.getChildText(name);

                    if (val != null)
                    {
                        aValue.setValue(val);
                    }
                    else
                    {
                        // parameter missing from the registry
                        SmartlinkCollectors.getLogger().logWarning("3010038", "Cannot find parameter in i3 registry", new String [] {name} );
                    }
                }
            }
        }
        catch (PssInternalException e)
        {
            // If the subtree cannot be read, no entry is changed and each keeps its current or
            // default value.
            SmartlinkCollectors.getLogger().logWarning("3010506", "Failed after reading from registry. Set default value.", null, e);
        }
    }    

}
