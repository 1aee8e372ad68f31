/*
 * Handles an XML request that builds an inventory report for the user given by the mandatory
 * login-user-id child, then puts the produced file name into the response under file-name.
 */
package com.sydalia.infra.inventory.requests;

import com.sydalia.infra.inventory.core.Inventory;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class InventoryRequest implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "in-inventory-request";
  public static final String FILE_NAME = "file-name";

  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
    String fileName = new Inventory(userId).createReportForGui();
    response.addContent(new Element(FILE_NAME).setText(fileName));
  }
  
  @Override
  public InputStream getReturnedStream() throws Throwable { return null; }
}
