/*
 * Server-side record of translated instance ids that have sent packages, each mapped to the I3Time
 * of its latest add. dump writes them as instance elements without server children. initOnlyOnce
 * must run before getInstance, which otherwise returns null, and calling initOnlyOnce again
 * replaces the map.
 */
package com.sydalia.infra.thin.core.server.available;

import com.sydalia.shared.util.time.I3Time;

import java.util.HashMap;

import org.jdom.Element;

public class ThinAvailableInstancesServer
{
   private static volatile ThinAvailableInstancesServer m_instance;
   private HashMap<Integer, Long> m_instances;

   private ThinAvailableInstancesServer()
   {
      m_instances = new HashMap<>();
   }
   public static void initOnlyOnce()
   {
      m_instance = new ThinAvailableInstancesServer();
   }
   public static ThinAvailableInstancesServer getInstance()
   {
      return m_instance;
   }
   public synchronized void add(int translatedId)
   {
      // A repeated id overwrites the stored time, so only the latest add is kept.
      m_instances.put(translatedId, I3Time.getTime());
   }
   public synchronized void dump(Element response)
   {
      for (Integer id : m_instances.keySet())
      {
         Long value = m_instances.get(id);
         response.addContent(ThinAvailableInstance.toXml(id, value, null));
      }
   }
}
