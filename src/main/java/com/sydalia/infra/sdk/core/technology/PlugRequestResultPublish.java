/*
 * Handles script replies that must start with "+SUCCESS" and carry an XML publish list after the
 * first line, which is parsed and handed to PublishParser with this product, technology and the
 * server's proxy.
 */
package com.sydalia.infra.sdk.core.technology;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.PublishParser;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import org.jdom.Element;

public class PlugRequestResultPublish extends PlugRequest {

  public PlugRequestResultPublish(GuiApi guiApi, TechnologyCode techCode, String productCode, String suffix, DbServer dbServer) throws PssInternalException {
    super(guiApi, techCode, productCode, suffix, dbServer);
  }

  @Override
  protected void analyzeResult(String result) throws PssInternalException {
    // The prefix check is exact and case-sensitive.
    if (result.startsWith("+SUCCESS") == false) {
      throw new InfraException(null, "result not started with success" + result);
    }
    // Everything from the first newline on, newline included, is taken as the XML; e.g.
    // "+SUCCESS\n<publish/>" yields "\n<publish/>".
    int newLine = result.indexOf('\n');
    if (newLine == -1) {
      throw new InfraException(null, "missing newline in publish result:\n" + result);
    }
    String publishList = result.substring(newLine);
    parsePublishList(publishList);
  }

  private void parsePublishList(String publishList) throws PssInternalException {
    // The regex removes only CR LF pairs before loading; a lone LF stays.
    publishList = publishList.replaceAll("\r\n", "");
    Element publish = XmlBuilderTraced.loadString(publishList).getRoot();
    PublishParser parser = new PublishParser(publish, getProductCode(), getTechnologyCode(), getServer().getProxy());
    parser.parse();
  }
}
