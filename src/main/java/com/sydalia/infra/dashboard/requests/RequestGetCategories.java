/*
 * Serves the category-list request by getting a dashboard from the request and streaming its
 * category list directly to the output.
 */
package com.sydalia.infra.dashboard.requests;

import com.sydalia.infra.dashboard.core.Dashboard;
import com.sydalia.infra.dashboard.core.DashboardFactory;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * Performs a category list request.
 */
public class RequestGetCategories implements InterfaceRequestStreaming
{
  /** The request's sub type. */
  public static final String REQUEST_TYPE = "dashboard-get-categories";

  public RequestGetCategories()
  {
  }

  @Override
  public void writeStreamingResult(Element xmlRequest, PrintStream out) throws Throwable
  {
    // Passes true here, whereas the details request passes false for the same call.
    Dashboard df = DashboardFactory.getDashboard(xmlRequest, true);
    df.listCategories(xmlRequest, out);
  }

  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    // Returns null because the whole result is written to out during writeStreamingResult.
    return null;
  }
}
