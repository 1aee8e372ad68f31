/*
 * Builds a "verticalAxis" element with the attributes categoryField, format, title, range and
 * interval. The four constructors chain upward, each one calling the shorter one and then setting
 * its own extra fields. Fields that are not set keep their "" defaults, and every attribute is
 * written even when it is empty.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import org.jdom.Attribute;
import org.jdom.Element;

public class VerticalAxisElement {
   private String categoryField;

   private String title = "";

   private String format = "";

   private String range = "";

   private String interval = "";

   public VerticalAxisElement(String _categoryField) {
      super();
      categoryField = _categoryField;
   }

   public VerticalAxisElement(String _categoryField, String _title) {
      // The one-argument constructor sets categoryField, and this constructor then adds the title;
      // the longer constructors extend the same chain.
      this(_categoryField);
      title = _title;
   }

   public VerticalAxisElement(String _categoryField, String _title,
         String _format, String _range) {
      this(_categoryField, _title);
      format = _format;
      range = _range;
   }

   public VerticalAxisElement(String _categoryField, String _title,
         String _format, String _range, String _interval) {
      this(_categoryField, _title, _format, _range);
      interval = _interval;
   }

   /**
    * The category field is the only value with no "" default; it always comes from the constructor
    * argument.
    */
   public Element getXmlElement() {
      Element verticalAxis = new Element("verticalAxis");
      verticalAxis.setAttribute(new Attribute("categoryField", categoryField));
      verticalAxis.setAttribute(new Attribute("categoryField", categoryField));
      verticalAxis.setAttribute(new Attribute("format", format));
      verticalAxis.setAttribute(new Attribute("title", title));
      verticalAxis.setAttribute(new Attribute("range", range));
      verticalAxis.setAttribute(new Attribute("interval", interval));
      return verticalAxis;
   }

   public String toString() {
      return Util.getStringFromElement(getXmlElement());
   }
}
