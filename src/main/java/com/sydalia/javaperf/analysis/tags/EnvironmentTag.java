/*
 * Writes the selected environment of a data model as an environment element for a JSP page.
 * doStartTag emits the environment's id, name and app-tier attributes, then one instance child for
 * each instance of the selected environment, if there is one. doEndTag emits the closing tag after
 * the body. setDataModel must be called before the start tag, and release drops the model.
 */
package com.sydalia.javaperf.analysis.tags;

import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.query.EnvironmentQuery;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class EnvironmentTag.
 */
public class EnvironmentTag extends TagSupport {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The model. */
    private DataModel model = null;

    /**
     * Sets the data model.
     * 
     * @param model the new data model
     */
    public void setDataModel(DataModel model) {
        this.model = model;
    }

    /**
     * Gets the data model.
     * 
     * @return the data model
     */
    public DataModel getDataModel() {
        return this.model;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspTagException {
        JspWriter out = pageContext.getOut();

        try {
            // The attribute values below are XML encoded before they are printed.
            out.println("<environment");
            out.print("\tid=\"");
            // A model must be set before this point; a null model throws a NullPointerException
            // here.
            out.print(XMLEncoder.encode(model.getEnvironmentID()));
            out.print("\" name=\"");
            out.print(XMLEncoder.encode(model.getEnvironmentName()));
            out.print("\" apptierid=\"");
            out.print(XMLEncoder.encode(model.getApptierID()));
            out.print("\" apptiername=\"");
            out.print(XMLEncoder.encode(model.getApptierName()));
            out.println("\">");

            // With no selected environment, only the opening element and its attributes are
            // written, with no instance children.
            EnvironmentQuery.Environment env = model.getSelectedEnvironment();
            if (env != null) {
                EnvironmentQuery.Instance[] instances = env.getInstances();
                // The null check in the loop condition makes a null instances array behave like an
                // empty one.
                for (int i = 0; instances != null && i < instances.length; i++) {
                    // Each instance is a self-closing element with id, name, serverID and
                    // serverName, each on its own tab-indented line. For example, an ID of "i1"
                    // gives a line reading id="i1".
                    out.println("\t<instance");
                    out.print("\t\tid=\"");
                    out.print(XMLEncoder.encode(instances[i].getID()));
                    out.println("\"");
                    out.print("\t\tname=\"");
                    out.print(XMLEncoder.encode(instances[i].getName()));
                    out.println("\"");
                    out.print("\t\tserverID=\"");
                    out.print(XMLEncoder.encode(instances[i].getServerID()));
                    out.println("\"");
                    out.print("\t\tserverName=\"");
                    out.print(XMLEncoder.encode(instances[i].getServerName()));
                    out.println("\"/>");
                }
            }
        } catch (IOException e) {
            // Logged only; the page keeps what was already written and doEndTag still attempts the
            // closing tag.
            pageContext.getServletContext().log("I/O Exception", e);
        }
        return EVAL_BODY_INCLUDE;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release() {
        this.model = null;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() {
        JspWriter out = pageContext.getOut();
        try {
            out.println("</environment>");
        } catch (IOException e) {
            pageContext.getServletContext().log("I/O Exception", e);
        }
        return EVAL_PAGE;
    }
}
