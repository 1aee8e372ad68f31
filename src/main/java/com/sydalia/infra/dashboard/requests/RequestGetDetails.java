/*
 * Serves the per-category entity list request: reads the category from the request, gets a
 * dashboard and streams its entities for that category directly to the output.
 */
package com.sydalia.infra.dashboard.requests;

import com.sydalia.infra.dashboard.core.Dashboard;
import com.sydalia.infra.dashboard.core.DashboardFactory;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * Performs an entity list request for a category.
 */
public class RequestGetDetails implements InterfaceRequestStreaming
{
  /** The request's sub type. */
  public static final String REQUEST_TYPE = "dashboard-get-details";
  /** The request element storing the category. */
  public static final String CATEGORY = "category";

  public RequestGetDetails()
  {
  }

  @Override
  public void writeStreamingResult(Element xmlRequest, PrintStream out) throws Throwable
  {
    // The category is read through the mandatory helper before any dashboard is built, since
    // listEntities needs it.
    String category = XmlUtility.getChildTextMandatory(xmlRequest, CATEGORY);
    // Passes false, unlike the category request which passes true.
    Dashboard df = DashboardFactory.getDashboard(xmlRequest, false);
    df.listEntities(xmlRequest, category, out);
  }

  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    // Returns null because the whole result is written to out.
    return null;
  }
}
