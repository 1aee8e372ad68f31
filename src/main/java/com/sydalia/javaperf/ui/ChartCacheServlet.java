/*
 * Streams a chart held in the shared ChartMap cache back to the client as a PNG image, looked up
 * by the numeric cacheId request parameter. init obtains an HTTP security provider once. doGet
 * consults that provider only when this servlet is deployed under the name ChartServlet, then
 * parses the id, fetches the chart and renders it at the requested size. Failures after the
 * security check are logged rather than reported, so a bad id, a missing chart or a render error
 * leaves the response with no image body.
 */
package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.security.HttpSecurityProvider;
import com.sydalia.javaperf.security.SecurityProviderFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.chart.cache.ChartMap;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Used to pull a cached chart from the chart cache and stream it back to the browser.
 *
 */
public class ChartCacheServlet extends BaseServlet 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Upper bound in pixels applied to both the requested width and height; for example
	 * width=10000 is rendered at 4096.
	 */
	private static final int MAX_CHART_DIMENSION = 4096;
	private static Trace trace = Trace.getInstance(ChartCacheServlet.class);
	
	/**
	 * Set once in init and read by doGet, whose ChartServlet security check calls it directly.
	 */
	private HttpSecurityProvider securityProvider = null;
	
	public void init() throws ServletException
    {
		super.init();
		
		log("Initializing security provider...");
        // An Exception from the factory aborts initialization by being rethrown as a
        // ServletException, so the container does not put the servlet into service; any other
        // Throwable is only printed and initialization carries on.
        try {
			securityProvider = SecurityProviderFactory.newInstance().getHttpSecurityProvider();
		} catch(Exception t) {
			t.printStackTrace();
			String msg = "Failed to initialize security provider.";
			log(msg, t);
			throw new ServletException(msg);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		

		log("Chart Cache initialized.");
        
    }
	
	 /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // ensure the client is properly authorized when this servlet runs as the Chart Servlet
        if("ChartServlet".equals(this.getServletName()))
        {	//this method handles redirects for us
        	// A true result means the request is not authenticated; the provider has already dealt
        	// with the response, so nothing more is written here.
        	if(securityProvider.requiresRedirect(request))
        	{
        		log("Unauthenticated request for charting information!");
            	return;
        	}
        }
        
        String cacheId = request.getParameter("cacheId");
        
        // A missing or empty cacheId ends the request without writing anything.
        if(cacheId != null && !"".equals(cacheId))
        {
            long chartId = -1;
            JFreeChart chart = null;
            try {
	            	// Records a failed parse so the cache lookup is skipped; chartId stays -1 in
	            	// that case.
	            	boolean anyError = false;
	            	try
	            	{
	            		chartId = Long.parseLong(cacheId);
	            	}
	            	catch(final NumberFormatException invalidNumber)
	            	{
	            		anyError = true;
	            		// log the exception and skip the request
	            		trace.log(TraceLevel.WARNING, "Non-numeric cached chart (" + cacheId + ") requested; ignoring request", invalidNumber);
	            	}
	            	
	            	if(!anyError)
	            	{
		            	chart = ChartMap.getInstance().getChart(chartId);
		            	// An id for which getChart returns null also ends the request with no
		            	// body.
		            	if(chart != null)
		            	{
		            		// Content type and headers are set before the output stream is
		            		// obtained and written, while the response is still uncommitted.
		            		response.setContentType( "image/png" );
		                    
		                    // disable caching of the chart image
		                    response.setHeader("Cache-Control", "no-cache");
		                    response.setHeader("Pragma", "no-cache");
		                    response.setHeader("Expires", "-1");
		                    
		                    // attempt to set the buffer size to something larger; any failure here is ignored
		                    try
		                    {
		                        // 102400 bytes; the servlet API refuses a buffer change once
		                        // content has been written, so this happens before any output and
		                        // its failure is tolerated.
		                        response.setBufferSize(102400);
		                    }
		                    catch(Throwable ignored)
		                    {
		                        trace.log(TraceLevel.DIAGNOSTIC, "Ignoring error while trying to set larger buffer size", ignored);
		                    }
							
		                    final OutputStream out = response.getOutputStream();
		                    try
		                    {
			                    final int defaultWidth = 300;
			                    final int defaultHeight = 200;
			                    int width = 300;
			                    int height = 200;
			
			                    // An absent width keeps 300; a non-numeric one, such as width=abc,
			                    // falls back to the same default with a warning. Height follows
			                    // the same rule with 200.
			                    if (null != request.getParameter("width")) try
			                    {
			                        width = Integer.parseInt(request.getParameter("width"));
			                    }
			                    catch (NumberFormatException nfe)
			                    {
			                        width =  defaultWidth;
			                        trace.log(TraceLevel.WARNING, "Non-numeric chart width requested; using default value: " + width);
			                    }
			
			                    if (null != request.getParameter("height")) try
			                    {
			                        height = Integer.parseInt(request.getParameter("height"));
			                    }
			                    catch (NumberFormatException nfe)
			                    {
			                        height = defaultHeight;
			                        trace.log(TraceLevel.WARNING, "Non-numeric chart height requested; using default value: " + height);
			                    }
			                    width = Math.min(width, MAX_CHART_DIMENSION);
			                    height = Math.min(height, MAX_CHART_DIMENSION);
		                    	// The chart is drawn at the final size straight into the response
		                    	// stream; for example width=800 and height=5000 produce an 800 by
		                    	// 4096 PNG.
		                    	ChartUtilities.writeChartAsPNG(out, chart, width, height);
		                    }
		                    catch(SocketException socketException)
		                    {
		                        // Logged at INFO rather than ERROR, since the failure comes from
		                        // the connection rather than the chart.
		                        trace.log(TraceLevel.INFO, "SocketException: The client browser probably didn't wait for the chart to be streamed.", socketException);
		                    }
		                    catch(Exception e)
		                    {
		                        trace.log(TraceLevel.ERROR, "Failed to stream cached chart to browser", e);
		                    }
		                    finally
		                    {
		                        // always flush and close the output stream
		                        try { out.flush(); out.close(); } catch(Exception e)
		                        {
		                            trace.log(TraceLevel.DEBUG, "Failed to flush/close cached chart response to browser; ignoring", e);
		                        }
		                    }
		            	}
	            	}
            }
            catch (Exception e) 
            {
                // Catches anything thrown outside the streaming block, such as from the chart
                // lookup, so no exception reaches the container.
                trace.log(TraceLevel.ERROR, "Unexpected exception trying to send cached chart to browser", e);
            }
        }
    }
}
