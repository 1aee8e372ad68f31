/*
 * Converts a UiMessage to and from an XML element holding a code, an optional description and its
 * parameters. Parameters are written either through ParametersXml or, in compact form, as one p
 * element of separator-joined text. Compact output also leaves out the description, so a compact
 * round trip keeps the code and parameters but loses the default text.
 */
package com.sydalia.shared.util.ui;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class UiMessageXml
  {
   private static final String COMPACT_PARAMETERS = "p";

   public static UiMessage getUiMessage(Element xml, boolean isContainer, String elementName) throws PssInternalException
      {
        return getUiMessage(xml, isContainer, elementName, false);
      }

   public static UiMessage getUiMessage(Element xml, boolean isContainer, String elementName, boolean compact) throws PssInternalException
      {
       UiMessage message = new UiMessage();
       Element data;
       // With isContainer the message is the named child of xml, or the resource child when no
       // name is given; otherwise xml itself is the message and elementName is ignored.
       if (isContainer)
         {
          if (elementName!=null)
            data = xml.getChild(elementName);
           else
             data = xml.getChild(UiMessage.ELEMENT_NAME);
         }
      else
         data = xml;
      if (data==null)
        {
         // empty uimessage, interpret it if needed (like for no exception)
         message.init(UiMessage.CODE_OK, null, null);
         return message;
        }

      String code = data.getChildText("code");
      // A missing code element means CODE_OK, not the general error code; a non-numeric code makes
      // Integer.parseInt throw NumberFormatException.
      if (code==null)
        code = Integer.toString(UiMessage.CODE_OK);
      String defaultText = data.getChildText("description");
      Parameters parameters = getParameters(data,compact);
      // A null parameters result is replaced by an empty object inside init.
      message.init(Integer.parseInt(code.trim()), defaultText, parameters);
      return message;
     }       
     
    private static Parameters getParameters(Element data,boolean compact) throws PssInternalException
      {
       if (compact)
         {
          Element parametersXml = data.getChild(COMPACT_PARAMETERS);
          // A missing or empty p element yields no parameters.
          if (parametersXml==null)
             return null;
          if (new EnhancedString(parametersXml.getText()).isEmptyOrNull())
             return null;
          return Parameters.fromStringWithSeparator(parametersXml.getText());
         }
       else
         {
          Element parametersXml = data.getChild("parameters");
          return ParametersXml.produce(parametersXml);
         }
      }

    public static Element toXml(UiMessage message) throws PssInternalException
      {
       return toXml(message, null);
      }

    public static Element toXml(UiMessage message, String rootTitle) throws PssInternalException
      {
       return toXml(message, rootTitle, false);
      }

    public static Element toXml(UiMessage message, String rootTitle, boolean compact) throws PssInternalException
      {
       if (rootTitle==null)
          rootTitle = UiMessage.ELEMENT_NAME;
       Element root = new Element(rootTitle);
       Element code = new Element("code");
       root.addContent(code);
       // The code is written in every case, even 0 or -1; parameters are written only when there
       // is at least one.
       code.setText(new Integer(message.getCode()).toString());
       addDescription(root, message, compact);
       if (message.getParameters().size()>0)
         {
          if (compact)
             root.addContent(new Element(COMPACT_PARAMETERS).setText(message.getParameters().toStringWithSeparator(false)));
           else
             root.addContent(ParametersXml.toXml(message.getParameters()));
         }
       return root;
      }

    private static void addDescription(Element root, UiMessage message, boolean compact)
      {
       if (message.getDefaultText()==null)
         return;
       if (compact)
         return;
       Element desc = new Element("description");
       root.addContent(desc);
       desc.setText(message.getDefaultText());
      }
  }
