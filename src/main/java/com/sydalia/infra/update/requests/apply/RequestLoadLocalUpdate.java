/*
 * Progress request that rebuilds an update from XML files sent inside the request and loads it.
 * After a permission check, each file element is printed into a new temporary folder. The folder
 * is then handed to the local loader under the requested update id and deleted before progress is
 * marked completed.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.load.UpdateLocalLoader;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.jdom.Element;

public class RequestLoadLocalUpdate extends GuiApiProgress
{
public static final String REQUEST_CODE = "load-local-update";
public static final String UPDATE = "update"; // update id
public static final String FILE = "file";
public static final String NAME = "name";

  @Override
  public void performRequest(Element request, Element response) throws PssInternalException
  {
    Update.verifyPermissions(request, false);

    UpdateId id = new UpdateId(XmlUtility.getChildTextMandatory(request, RequestLoadLocalUpdate.UPDATE));

    // create temp folder
    String name = "./products/i3fp/update/temp/" + new EnhancedTime().getTimeForFileName() + "_" + new Random().nextLong();
    // A file-name timestamp plus a random long names the folder, so two loads in the same instant
    // still get separate folders; mkdirs also creates any missing parent folders.
    new File(name).mkdirs();

    // Each file element carries its target file name in the name attribute and its XML content as
    // its first child element.
    List files = request.getChildren(FILE);
    for (Object obj : files)
    {
      Element e = (Element) obj;
      String fileName = e.getAttributeValue(NAME);
      // Any name containing two dots is refused with an exception before that entry is written.
      if (fileName.indexOf("..") != -1)
        throw new InfraException(null, "security error");

      Element content = (Element) (e.getChildren().get(0));
      XmlPrinter x = new XmlPrinter(content);
      x.print(name + "/" + fileName);
    }

    // Loading runs only after every file has been written, because the loader reads the whole
    // folder at once; the false flag is passed as given.
    new UpdateLocalLoader(this).loadUpdateFolder(id, name, false);

    // delete temp folder
    new LocalFilesUtility().deleteFileRecursive(name);

    updateProgressCompleted(this);
  }
}
