/*
 * Lists every environment's slice size. The map is fetched with a refresh, each entry becomes an
 * "environment" element carrying its id and slice size as attributes, and all of them are wrapped
 * in one "environments-slices" element.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;
import java.util.Map;

import org.jdom.Element;

public class RequestGetApplicationsSlices implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE = "get-environments-slices";
  public static final String ENVIRONMENTS_SLICES = "environments-slices";
  public static final String ENVIRONMENT_ID = "environment-id";
  public static final String ENVIRONMENT_SLICE_SIZE = "slice-size";

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element  request, final Element  response) throws Throwable
    {
    final Element               environments;
    final Map<Integer,Integer>  environmentsSlices;

    environments = new Element(ENVIRONMENTS_SLICES);
    environmentsSlices = SliceSizeDataManager.getInstance().getSliceSizeListWithRefresh();
    // For a map {3=5, 7=10} this yields two elements, environment-id="3" slice-size="5" and
    // environment-id="7" slice-size="10", in the map's key iteration order. An empty map still
    // adds the empty wrapper.
    for (final Integer  environmentId : environmentsSlices.keySet())
      {
      final Element enviromnment;

      enviromnment = new Element("environment");
      enviromnment.setAttribute(ENVIRONMENT_ID, environmentId.toString());
      enviromnment.setAttribute(ENVIRONMENT_SLICE_SIZE, environmentsSlices.get(environmentId).toString());
      environments.addContent(enviromnment);
      }
    response.addContent(environments);
    }

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Throwable
    {
    // Only the XML response carries data.
    return null;
    }
  }
