/*
 * Progress request that loads updates from a zip already placed in the distribution folder. The
 * given name is checked to resolve inside that folder, then the zip is loaded and the session's
 * update list is refreshed. The zip is deleted, and the response lists the loaded ids left after
 * the getOnlyNewest and getNotInstalledOnEntireI3 filters.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.load.UpdateLocalLoader;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.IOException;

import org.jdom.Element;

public class RequestLoadLocalUpdatesZip extends GuiApiProgress
{
public static final String REQUEST_CODE = "load-local-updates-zip";
public static final String FILE = "file";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    Update.verifyPermissions(request, false);

    String zipName = XmlUtility.getChildTextMandatory(request, FILE);
    // The check runs on the bare name, before the folder prefix is added, because
    // checkInsideFolder joins folder and name itself.
    checkInsideFolder("distribution", zipName);
    zipName = "distribution/" + zipName;

    UpdatesIds ids = new UpdateLocalLoader(this).loadUpdatesZip(zipName);

    UpdateManager m = UpdateManager.getFromSession(getSession());
    // Refreshing after the load lets the session's manager see the updates just read from the zip.
    m.refreshUpdatesList();

    new File(zipName).delete();

    ids = getIdsToSelect(ids);

    response.addContent(ids.toXml());
    updateProgressCompleted(this);
  }

  /**
   * Both paths are made canonical, which resolves dot segments. If distribution is
   * /app/distribution, then a.zip gives /app/distribution/a.zip and passes, while ../x.zip gives
   * /app/x.zip and is refused.
   */
  private static void checkInsideFolder(String folder, String fileName) throws PssInternalException
  {
    try
    {
      String base = new File(folder).getCanonicalPath();
      String path = new File(folder, fileName).getCanonicalPath();
      // Appending the separator also refuses a sibling folder sharing the prefix, such as
      // /app/distribution2/a.zip.
      if (!path.startsWith(base + File.separator))
        throw new InfraException(null, "security error");
    }
    catch (IOException e)
    {
      // An IOException while resolving paths is reported as the same error, with the IOException
      // kept as its cause.
      throw new InfraException(e, "security error");
    }
  }

  /**
   * Loads the full update set for the ids and keeps only the newest ones. It then applies
   * getNotInstalledOnEntireI3 and returns the ids that remain, which are the ids sent back in the
   * response.
   */
  private UpdatesIds getIdsToSelect(UpdatesIds ids) throws PssInternalException
  {
    UpdatesSet set = UpdateLoader.loadUpdates(ids);
    set = set.getOnlyNewest();
    set = set.getNotInstalledOnEntireI3();
    return set.getUpdatesIds();
  }
}
