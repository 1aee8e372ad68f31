/*
 * Availability record for one translated instance id, holding its last data time and the SSL
 * servers that report it. Records are built from "instance" XML elements, merged into a map keyed
 * by translated id through update, and written back to the same XML shape by toXml.
 */
package com.sydalia.infra.thin.core.server.available;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;

import org.jdom.Element;

public class ThinAvailableInstance
{
   public static final String INSTANCE = "instance";
   private static final String ID = "id";
   private static final String SERVER = "server";
   private static final String TIME = "time";
   private int m_translatedId;
   private long m_lastDataTime;
   private DbServers m_sslServers;

   /**
    * Built from a single server's answer, so the record starts with just that server.
    */
   public ThinAvailableInstance(Element xml, DbServer server) throws PssInternalException
   {
      init(xml);
      m_sslServers.add(server);
   }
   public ThinAvailableInstance(Element xml, DbServers allServers) throws PssInternalException
   {
      init(xml);
      // Saved server ids that are not found among allServers are skipped, and Integer.parseInt
      // throws on non-numeric text.
      for (Element data : XmlUtility.getChildren(xml, SERVER))
      {
         int id = Integer.parseInt(data.getText());
         DbServer server = allServers.getById(id, false);
         if (server == null)
            continue;
         m_sslServers.add(server);
      }
   }
   private void init(Element xml) throws PssInternalException
   {
      m_translatedId = XmlUtility.getChildTextMandatoryAsInt(xml, ID);
      m_lastDataTime = XmlUtility.getChildTextMandatoryAsLong(xml, TIME);
      m_sslServers = new DbServers();
   }
   public long getLastDataTime()
   {
      return m_lastDataTime;
   }
   public boolean isSslAvailable() throws PssInternalException
   {
      if (m_sslServers.size() == 0)
         return false;
      return true;
   }
   /**
    * This merges the record into the map. If the id is absent, this object itself is stored.
    * Otherwise the existing entry keeps the later time and gains any missing servers. For example,
    * existing (time 100, {A}) merged with this (time 150, {B}) becomes (150, {A, B}).
    */
   public void update(HashMap<Integer, ThinAvailableInstance> result)
   {
      ThinAvailableInstance existing = result.get(m_translatedId);
      if (existing == null)
      {
         result.put(m_translatedId, this);
         return;
      }
      existing.m_lastDataTime = Math.max(m_lastDataTime, existing.m_lastDataTime);
      existing.m_sslServers.addIfNotExist(m_sslServers);
   }
   public void setServerDown(DbServer server) throws PssInternalException
   {
      m_sslServers.remove(server);
   }
   /**
    * Returns true when removing the server leaves no SSL server for this instance.
    */
   public boolean removeServerBeforeUpdate(DbServer server)
   {
      m_sslServers.remove(server);
      if (m_sslServers.size() == 0)
         return true;
      return false;
   }
   public static Element toXml(Integer id, Long time, DbServers dbServers)
   {
      Element result = new Element(INSTANCE);
      result.addContent(new Element(ID).setText(id.toString()));
      result.addContent(new Element(TIME).setText(time.toString()));
      // A null server set writes only the id and time, which is how the server-side dump uses it.
      if (dbServers != null)
         for (DbServer server : dbServers)
            result.addContent(new Element(SERVER).setText(Integer.toString(server.getId())));
      return result;
   }
   public Element toXml()
   {
      return toXml(m_translatedId, m_lastDataTime, m_sslServers);
   }
}
