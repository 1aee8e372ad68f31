/*
 * Renders a data model's errors as XML inside a JSP page. doStartTag writes the opening errors
 * element, then one error element for each model error. When an error carries an exception, its
 * stack trace is written first inside an XML comment. doEndTag writes the closing tag, so the tag
 * body renders between the last error and the close. setDataModel must be called before the start
 * tag runs, and release drops the model.
 */
package com.sydalia.javaperf.analysis.tags;

import com.sydalia.javaperf.analysis.DataEntryError;
import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class AnalysisErrorsTag.
 */
public class AnalysisErrorsTag extends TagSupport {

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
        JspWriter out = null;
        out = pageContext.getOut();

        try {
            out.println("<errors>");

            // A model must already be set; with a null model this line throws a
            // NullPointerException.
            Iterator i = model.getErrors();
            while (i.hasNext()) {
                DataModelError error = (DataModelError)i.next();

                Exception ex = error.getException();
                if (null != ex) {
                    // The trace is collected into a string first so the whole XML comment is
                    // written with a single println.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    pw.println("<!-- Exception:");
                    ex.printStackTrace(pw);
                    pw.println("-->");
                    out.println(sw.toString());
                }

                String errorContent = null;
                // Data entry errors add a tag attribute and optional minimum and maximum
                // attributes; every other error gets only code and description.
                if (error instanceof DataEntryError) {
                    DataEntryError deError = (DataEntryError)error;
                    // Example: code 3, tag "age", a maximum of 120 and no minimum give <error
                    // code="3" tag="age" maximum="120" description="…"/>. Only the tag and
                    // description pass through XMLEncoder; the code and bounds are appended as
                    // they are.
                    errorContent = new StringBuilder()
                            .append("<error code=\"")
                            .append(deError.getCode())
                            .append("\" ")
                            .append("tag=\"")
                            .append(XMLEncoder.encode(deError.getTag()))
                            .append("\" ")
                            .append(
                                    deError.hasMinimumValue() ? ("minimum=\"" + deError.getMinimumValue() + "\" ") : "")
                            .append(
                                    deError.hasMaximumValue() ? ("maximum=\"" + deError.getMaximumValue() + "\" ") : "")
                            .append("description=\"")
                            .append(XMLEncoder.encode(deError.getDetailedDescription()))
                            .append("\"/>")
                            .toString();
                } else {
                    errorContent = new StringBuilder().append("<error code=\"").append(error.getCode()).append("\" ")
                            .append("description=\"").append(XMLEncoder.encode(error.getDetailedDescription()))
                            .append("\"/>").toString();
                }

                out.println(errorContent);
            }
        } catch (IOException e) {
            // The I/O failure is logged, not rethrown, so the page keeps the partial output and
            // doEndTag still attempts the closing tag.
            pageContext.getServletContext().log("I/O Exception", e);
        }
        // EVAL_BODY_INCLUDE renders the tag body inside the errors element.
        return EVAL_BODY_INCLUDE;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release() {
        // Clears the model so a reused tag instance does not keep the previous page's data.
        this.model = null;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() {
        JspWriter out = null;
        out = pageContext.getOut();
        try {
            out.println("</errors>");
        } catch (IOException e) {
            pageContext.getServletContext().log("I/O Exception", e);
        }
        return EVAL_PAGE;
    }
}
