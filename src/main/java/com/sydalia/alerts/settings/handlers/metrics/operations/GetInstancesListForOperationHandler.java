package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.JaxbContext;
import com.sydalia.infra.message.entities.JaxbInstanceRow;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbRowsetInfo;
import com.sydalia.infra.parameters.list.ObjectWithParametersFieldGetter;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.transform.Source;

import org.jdom.Element;
import org.jdom.transform.JDOMSource;

/**
 * 
 * This class implements the handler to get the list of instances with metrics
 * on which an operation can be performed. The source instance of the request
 * is excluded, and the rowset info of the filtered, sorted and paged list
 * is returned with the rows.
 *
 */
public class GetInstancesListForOperationHandler extends AlertsGUIRequestGetHandler
{
  /**
   * Any user may request this list.
   */
  public boolean userHasPermission() throws PssInternalException
  {
    return true;
  }

  /**
   * This function builds and returns the response with one row per instance,
   * each with FREE_TEXT1 set to "false".
   * 
   * @param responseRowset
   * @throws PssInternalException
   */
  public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
  {
    List<JaxbRow> rows = responseRowset.getRow();
    String technologyId = getRequestElement().getAttributeValue("technology_id");
    String sourceInstanceId = getRequestElement().getAttributeValue("instance_id");
    // The exclusion list holds only the source instance, so it never appears as a target of the
    // operation.
    List<String> instancesToExclude = new ArrayList<String>();
    instancesToExclude.add(sourceInstanceId);
    Element rowsetInfo;
    
    try
    {
      // "AM" requests list proxy instances. Every other technology lists I3Instance objects, and
      // both branches build the same row type.
      if (technologyId.equals("AM"))
      {
        LinkedList<AlertsInstanceForProxy> proxies = getProxyInstancesWithMetrics(getRequestElement(), instancesToExclude);
        EnhancedList<AlertsInstanceForProxy> filteredInstancesList = new EnhancedList<AlertsInstanceForProxy>(proxies,
            new AlertsInstanceForProxyFieldGetter());

        rowsetInfo = filteredInstancesList.handleFilterSortAndPaging(getRequestElement(), true, true, true);

        JaxbInstanceRow row = null;

        for (AlertsInstanceForProxy instance : proxies)
        {
          row = instance.getJaxbRow();

          // FREE_TEXT1 is set to "false" on every row in both branches, whatever the instance
          // holds.
          row.setINSTANCEFREETEXT1("false");
          rows.add(row);
        }
      }
      else
      {
        LinkedList<I3Instance> instances = getInstancesWithMetrics(getRequestElement(), instancesToExclude);
        EnhancedList<I3Instance> filteredInstancesList = new EnhancedList<I3Instance>(instances,
            new ObjectWithParametersFieldGetter(null));

        rowsetInfo = filteredInstancesList.handleFilterSortAndPaging(getRequestElement(), true, true, true);

        for (I3Instance instance : instances)
        {
          JaxbInstanceRow row = instance.getJaxbRow();

          row.setINSTANCEFREETEXT1("false");
          rows.add(row);
        }
      }

      // The JDOM rowset info is unmarshalled into the JAXB type the response carries.
      Source jDomRowsetInfo = new JDOMSource(rowsetInfo);
      JaxbRowsetInfo jaxbRowsetInfo = (JaxbRowsetInfo) JaxbContext.getInstance().unmarshal(jDomRowsetInfo, JaxbRowsetInfo.class);

      responseRowset.setRowsetInfo(jaxbRowsetInfo);
    }
    catch (PssInternalException e)
    {
      // The error is logged and its number set on the response. Rows added before the failure are
      // kept.
      Utils.getLogger().severe(e);
      setResponseErrorCode(responseRowset, e.getErrorNumber());
    }
  }
}
