package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * An HTML submit button. 
 * This button when clicked tells the form to be submitted.
 */
public class Submit extends HTMLComponent
{
    /**
     * Package-private and may be null. display omits the value attribute when it is null.
     */
    String value;
    
    public Submit (String name) {
        super(name);
    }
    
    public Submit (String name, String value) {
        super(name);
        this.value = value;
    }
    
    /**
     * Writes the value attribute HTML-escaped. No name attribute is written.
     */
    public void display (PrintWriter out) {
        out.print("<input type=\"submit\"");
        if (value != null) {
            out.print(" value=\"");
            out.print(escapeHtml(value));
            out.println("\"");
        }
        out.print(" class=\"portlet-form-button\">");
    }
    
    /**
     * Escapes the five characters that can end an attribute or start markup. Example: a"b becomes
     * a&quot;b.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
