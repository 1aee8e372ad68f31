/*
 * Renders a complete HTML page. The head holds an optional title and raw head tags. The body takes
 * an optional background image, raw attributes and an onunload handler, and contains each child
 * element's output in order.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class Document extends HTMLContainer {
  String title;
  String backgroundImage;
  String[] headContentTags;
  String bodyAttributes;
  String onUnload;
  
  public Document() {
    super();
  }

  public Document(String title) {
    this();
    this.title = title;
  }
  
  public Document(String title, String backgroundImage) {
    this(title);
    this.backgroundImage = backgroundImage;
  }
  
  public String getOnUnload() {
      return onUnload;
  }
  
  public void setOnUnload(String onUnload) {
      this.onUnload = onUnload;
  }
  
  /**
   * Replaces any earlier array rather than adding to it; each string is printed verbatim on its
   * own line inside the head.
   */
  public void addHeadContent(String[] headContentTags) {
    this.headContentTags = headContentTags;
  }
  
  /**
   * The text is inserted as-is inside the body tag, so it must already be valid attribute syntax.
   */
  public void addBodyAttributes(String bodyAttributes) {
    this.bodyAttributes = bodyAttributes;
  }
  
  /**
   * Always true, so a document with no elements still writes a page with an empty body.
   */
  protected boolean canDisplay() {
    return true;
  }
  
  public void display(PrintWriter out) {
    prepareElements();
    if(canDisplay()) {
      out.println("<html>");
      out.println("<head>");
      if(title != null) {
        out.println("<title> "+title+ "</title>");
      }
      if(headContentTags != null) {
        for(int i=0; i < headContentTags.length; i++){
          out.println(headContentTags[i]);
        }
      }
      out.println("</head>");
      
      out.print("<body ");
      if(backgroundImage != null)
        out.print("background=\""+backgroundImage+"\" ");
      if(bodyAttributes != null)
        out.print(bodyAttributes+" ");
      if(onUnload != null)
        out.print("onunload=\""+onUnload+"\" ");
      out.println(">");
      
      if(elements != null && elements.length > 0) {
        for(int i=0; i < elements.length; i++)
          elements[i].display(out);
      }
      out.println("</body>");
      out.println("</html>");
    }
  }
  
}
