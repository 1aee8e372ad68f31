package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * The RadioGroup class is used to display a group of radio buttons in an
 * HTML table, one button per row.
 */
public class RadioGroup extends HTMLComponent {
    /**
     * Internal representation of the OnClick property associated with each
     * of the sections of the RadioGroup.
     */
    protected String onClick[];

    /**
     * Constructor.
     */
    public RadioGroup(String name) {
        super(name);
    }

    /**
     * Accessor for the onClick JavaScript
     */
    public String[] getOnClick() {
        return this.onClick;
    }

    /**
     * Set the onClick JavaScript.
     */
    public void setOnClick(String onClick[]) {
        this.onClick = onClick;
    }

    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\"", "&quot;").replace("'", "&#39;");
    }

    public void display(PrintWriter out) {
        if (! this.canDisplay())
            return;

        // The same test opens and closes the font tag, so the pair stays balanced. The background
        // colour is written on the table, not on the font tag.
        if (this.fontOptionsDefined()) {
            // set the font options
            out.print("<font ");
            if (font != null)
                out.print("face=\"" + escapeAttribute(font) + "\" ");
            if (fgColor != null)
                out.print("color=\"" + escapeAttribute(fgColor) + "\" ");
            if (fontSize != 0)
                out.print("size=\"" + fontSize + "\" ");
            out.println(">");
        }

        out.print("<table ");
        if (this.bgColor != null)
            out.print("bgcolor=\"" + escapeAttribute(this.bgColor) + "\" ");
        if (this.cssClass != null)
            out.print("class=\"" + escapeAttribute(this.cssClass) + "\" ");
        out.println(">");

        // canDisplay guarantees parameterValues is at least as long as displayValues, so
        // parameterValues[i] is always in range here.
        for (int i = 0; i < this.displayValues.length; i++) {
            out.print("\t<tr><td>" +
                "<input type=\"radio\" name=\"" + escapeAttribute(this.name) + "\"" +
                "value=\"" + escapeAttribute(this.parameterValues[i]) + "\" ");
            // selected is matched against the submitted value, not the label.
            if (this.selected != null && this.selected.equals(this.parameterValues[i]))
                out.print("checked ");
            // onClick may be null or shorter than the list. Rows past its end simply get no
            // handler.
            if (this.onClick != null && i < this.onClick.length) {
                out.print("onClick=\"" + escapeAttribute(this.onClick[i]) + "\" ");
            }
            out.println("> " + this.displayValues[i] + " </td></tr>");
        }

        out.println("</table>");
        if (this.fontOptionsDefined()) {
            out.println("</font>");
        }
    }
}
