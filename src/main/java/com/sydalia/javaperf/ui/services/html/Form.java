/*
 * Renders an HTML form that wraps the output of its child elements. Name, method and action must
 * all be set, or nothing is written. The script text, when set, is written raw inside the opening
 * form tag as extra attributes.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
* <p>Title: Form</p>
* <p>Description: A form item.</p>
*/
public class Form extends HTMLContainer {
  protected String name = null;
  protected String method;
  protected String action = null;
  protected String script;

  /**
   * Method and script start null, so forms made with fewer than three constructor arguments do not
   * display until setMethod is called.
   */
  public Form() {
    super();
    method = null;
    script = null;
  }

  public Form(String formName) {
    this();
    name = formName;
  }

  public Form(String formName,String actionURL) {
    this(formName);
    action = actionURL;
  }

  public Form(String formName,String actionURL,String formMethod) {
    this(formName,actionURL);
    method = formMethod;
  }

  public void setName(String formName) {
    name = formName;
  }

  public String getName() {
    return name;
  }

  public void setScript(String script_string) {
    script = script_string;
  }

  public String getScript() {
    return script;
  }

  public void setMethod(String formMethod) {
    method = formMethod;
  }

  public String getMethod() {
    return method;
  }

  public void setAction(String formAction) {
    action = formAction;
  }

  public String getAction() {
    return action;
  }

  protected boolean canDisplay() {
    // The checks are tried in order; the first one that is null stops display.
    if (elements==null) {
      return false;
    }
    else if (name==null) {
      return false;
    }
    else if (method==null) {
      return false;
    }
    else if (action==null) {
      return false;
    }
    return true;
  }

  public void display(PrintWriter out) {
    prepareElements();
    if (canDisplay()) {
      // println ends the line before the closing bracket, so any script text and the bracket go on
      // following lines, still inside the same tag.
      out.println("<form name=\""+name+"\" method=\""+method+"\" action=\""+action+"\"");
      if (script!=null) {
        out.println(" "+script+" ");
      }
      out.println(">");

      for(int i=0;i<elements.length;i++) {
        elements[i].display(out);
      }

      out.println("</form>");
    }
  }
}
