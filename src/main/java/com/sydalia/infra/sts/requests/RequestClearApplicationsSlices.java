/*
 * Service call that reads and discards its input, refreshes the slice size data, clears the cached
 * application slice sizes and tells the SSL listeners to update. It reports done on the output
 * stream only after all of these steps have run, so the caller sees completion at the end.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache;
import com.sydalia.infra.thin.requests.RequestThinInformSmartlink;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import org.jdom.Element;

public class RequestClearApplicationsSlices implements ServerClassInterface
  {
  public static final String SERVICE_ID = "in-clear-environments-slices";

  @Override
  public void serverClassFunction(final ServerClassDataInterface  myData) throws Exception
    {
    final EnhancedInputStream is;
    is = new EnhancedInputStream(myData.getInputStream());
    // Nothing in the request body is used here, but the body is read to its end before the reply
    // is written.
    is.copyToNull();
    SliceSizeDataManager.getInstance().refresh();
    ApplicationsSliceSizeCache.clearCache();
    updateSsl();


    //reply done to the caller
    ScriptOutputHandler.reportDone(myData.getOutputStream());
    }

  /**
   * method updates thin listeners
   * @throws PssInternalException   exception
   */
  private void  updateSsl()
  throws
  PssInternalException
    {
    final Element data;

    MainThread.verifyNotMainThread();
    // The root element only wraps the single "update-all" child that is passed on to the listener
    // update.
    data = new Element("dummy");
    data.addContent(new Element("update-all"));
    RequestThinInformSmartlink.updateSslListeners(DbProxy.loadFirst(), data);
    }
  }
