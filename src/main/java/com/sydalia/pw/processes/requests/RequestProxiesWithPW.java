/*
 * Builds the proxy row set for the "get-proxies-with-pw" request. getDbProxies reads the optional
 * requestFrom child and loads the proxies that have a PW. addAdditionalColumns then adds a
 * USE_PARTITIONS element to each proxy, with the value fetched from that proxy's PW. It relies on
 * the flag that getDbProxies sets, so getDbProxies must run first.
 */
package com.sydalia.pw.processes.requests;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.requests.RequestProxiesRowSet;
import com.sydalia.pw.processes.core.ProxiesWithPw;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestProxiesWithPW extends RequestProxiesRowSet
{
   public static final String USE_PARTITIONS_ELEMENT_NAME = "USE_PARTITIONS";
   private boolean m_isRequestFromHourGroup = false;
   
   @Override
   public DbProxies getDbProxies(int userId) throws PssInternalException
   {
      String requestFrom = getRequest().getChildText("requestFrom");
      if (requestFrom != null && requestFrom.equalsIgnoreCase("hourGroup"))
      {
         m_isRequestFromHourGroup = true;
      }
      
      // For an "hourGroup" request the permission is checked on each proxy's I3 technology; for
      // any other request it is checked on any resource of the proxy.
      return new ProxiesWithPw(userId,!m_isRequestFromHourGroup).getProxies();
   }

   @Override
   public void addAdditionalColumns(Element proxyXML, DbProxy dbProxy) throws PssInternalException
   {
      if (!m_isRequestFromHourGroup)
      {
         Element usePartitionElement = new Element(USE_PARTITIONS_ELEMENT_NAME);
         boolean usePartition = ProxiesWithPw.isPwUsingPartitions(dbProxy.getId());
         usePartitionElement.setText(Boolean.toString(usePartition));
         proxyXML.addContent(usePartitionElement);
      }
   }
}
