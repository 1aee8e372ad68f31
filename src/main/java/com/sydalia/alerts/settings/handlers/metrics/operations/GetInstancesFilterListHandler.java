/*
 * Builds the filter values for one column of the list of instances with metrics, leaving out the
 * request's source instance. The request's technology_id picks the source: "AM" reads proxy
 * instances read through AlertsInstanceForProxyFieldGetter, and any other value reads I3Instance
 * objects read through ObjectWithParametersFieldGetter. Each branch applies the request's filter,
 * sort and paging, then turns each value from createFilter into a row typed for the requested
 * column. The rowset info element from that step is unmarshalled into JAXB and attached to the
 * response, and a PssInternalException is logged and becomes a response error code instead.
 */
package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.JaxbContext;
import com.sydalia.infra.message.entities.JaxbAlertsApptierNameFilter;
import com.sydalia.infra.message.entities.JaxbAlertsEnvironmentNameFilter;
import com.sydalia.infra.message.entities.JaxbAlertsInstanceNameFilter;
import com.sydalia.infra.message.entities.JaxbAlertsProxyNameFilter;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbRowsetInfo;
import com.sydalia.infra.parameters.list.ObjectWithParametersFieldGetter;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.transform.Source;

import org.jdom.Element;
import org.jdom.transform.JDOMSource;

/**
 * This class implements the handler that returns the filter values of one column
 * (instance, apptier, environment or proxy name) for the list of instances with metrics.
 * The source instance of the request is excluded from the list.
 */
public class GetInstancesFilterListHandler extends AlertsGUIRequestGetHandler
{
  /**
   * Any user may request the filter list.
   */
  public boolean userHasPermission() throws PssInternalException
  {
    return true;
  }

   /**
    * Build the response with the filter values of the requested column, together with
    * the rowset info of the filtered, sorted and paged instances list.
    * 
    * @param responseRowset
    *           JaxbRowset.
    * @throws PssInternalException
    */
  public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
  {
    List<JaxbRow> rows = responseRowset.getRow();
    String technologyId = getRequestElement().getAttributeValue("technology_id");
    // The source instance id is the only entry of the exclusion list, so it is left out of both
    // branches; if the attribute is absent, the list holds a single null.
    String sourceInstanceId = getRequestElement().getAttributeValue("instance_id");
    List<String> instancesToExclude = new ArrayList<String>();
    instancesToExclude.add(sourceInstanceId);
    Element rowsetInfo;
    UiLanguage language = new UiLanguage(getRequestElement());
    String columnName = getRequestElement().getChildText("column-name");

    try
    {
      // technology_id must be present, because equals is called on it directly; the comparison is
      // case sensitive, so "am" takes the generic branch.
      if (technologyId.equals("AM"))
      {
        LinkedList<AlertsInstanceForProxy> proxies = getProxyInstancesWithMetrics(getRequestElement(), instancesToExclude);
        EnhancedList<AlertsInstanceForProxy> filteredInstancesList = new EnhancedList<AlertsInstanceForProxy>(proxies,
            new AlertsInstanceForProxyFieldGetter());

        // This runs before createFilter, and the element it returns is the only source of the
        // rowset info sent back at the end.
        rowsetInfo = filteredInstancesList.handleFilterSortAndPaging(getRequestElement(), true, true, true);

        // The values come back as strings for the requested column, for example the environment
        // names when columnName is INSTANCE_ENV_NAME.
        List<String> instanceFilters = filteredInstancesList.createFilter(columnName, language);

        for (String filter : instanceFilters)
        {
          // Each value becomes one row of the class that matches the column, in the order
          // createFilter returned them. For example, INSTANCE_ENV_NAME with values "Prod" and
          // "Test" gives two JaxbAlertsEnvironmentNameFilter rows. An unknown column name adds no
          // rows, and the response then carries only the rowset info.
          if (columnName.equals("INSTANCE_NAME"))
          {
            JaxbAlertsInstanceNameFilter row = new JaxbAlertsInstanceNameFilter();

            row.setINSTANCENAME(filter);
            rows.add(row);
          }
          else if (columnName.equals("INSTANCE_APPTIER_NAME"))
          {
            JaxbAlertsApptierNameFilter row = new JaxbAlertsApptierNameFilter();

            row.setINSTANCEAPPTIERNAME(filter);
            rows.add(row);
          }
          else if (columnName.equals("INSTANCE_ENV_NAME"))
          {
            JaxbAlertsEnvironmentNameFilter row = new JaxbAlertsEnvironmentNameFilter();

            row.setINSTANCEENVNAME(filter);
            rows.add(row);
          }
          else if (columnName.equals("INSTANCE_PROXY_NAME"))
          {
            JaxbAlertsProxyNameFilter row = new JaxbAlertsProxyNameFilter();

            row.setINSTANCEPROXYNAME(filter);
            rows.add(row);
          }
        }
      }
      else
      {
        LinkedList<I3Instance> instances = getInstancesWithMetrics(getRequestElement(), instancesToExclude);
        EnhancedList<I3Instance> filteredInstancesList = new EnhancedList<I3Instance>(instances,
            new ObjectWithParametersFieldGetter(null));

        // This is the same filter, sort and paging step as the proxy branch, so both branches
        // return rowset info of the same kind.
        rowsetInfo = filteredInstancesList.handleFilterSortAndPaging(getRequestElement(), true, true, true);

        List<String> instanceFilters = filteredInstancesList.createFilter(columnName, language);
              
        for (String filter : instanceFilters)
        {
          if (columnName.equals("INSTANCE_NAME"))
          {
            JaxbAlertsInstanceNameFilter row = new JaxbAlertsInstanceNameFilter();

            row.setINSTANCENAME(filter);
            rows.add(row);
          }
          else if (columnName.equals("INSTANCE_APPTIER_NAME"))
          {
            JaxbAlertsApptierNameFilter row = new JaxbAlertsApptierNameFilter();

            row.setINSTANCEAPPTIERNAME(filter);
            rows.add(row);
          }
          else if (columnName.equals("INSTANCE_ENV_NAME"))
          {
            JaxbAlertsEnvironmentNameFilter row = new JaxbAlertsEnvironmentNameFilter();

            row.setINSTANCEENVNAME(filter);
            rows.add(row);
          }
          else if (columnName.equals("INSTANCE_PROXY_NAME"))
          {
            JaxbAlertsProxyNameFilter row = new JaxbAlertsProxyNameFilter();

            row.setINSTANCEPROXYNAME(filter);
            rows.add(row);
          }
        }
      }

      // The JDOM element is wrapped as a transform Source so that the shared JAXB context can
      // unmarshal it into JaxbRowsetInfo.
      Source jDomRowsetInfo = new JDOMSource(rowsetInfo);
      JaxbRowsetInfo jaxbRowsetInfo = (JaxbRowsetInfo) JaxbContext.getInstance().unmarshal(jDomRowsetInfo, JaxbRowsetInfo.class);

      responseRowset.setRowsetInfo(jaxbRowsetInfo);
    }
    catch (PssInternalException e)
    {
      // Rows added before a failure in createFilter or in the unmarshal step are not removed here.
      // The error number is set on the same rowset that may already hold them.
      Utils.getLogger().severe(e);
      setResponseErrorCode(responseRowset, e.getErrorNumber());
    }
  }
}
