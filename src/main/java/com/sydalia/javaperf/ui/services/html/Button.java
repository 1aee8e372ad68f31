/*
 * Renders an HTML input element of the given type, with optional value and name attributes. Each
 * constructor chains to the shorter one and adds one setting. Only the first display value is used
 * as the value attribute.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class Button extends HTMLComponent {
    private String buttonType = null;
    private String buttonValue = null;
    
    public Button() {
        super();
    }
    
    public Button(String type) {
        this();
        buttonType = type;
    }
    
    public Button(String type, String value) {
        this(type);
        setDisplayValue(value);
    }
    
    public Button(String type, String value, String name) {
        this(type, value);
        setName(name);
    }
    
    
    /**
     * The type is the only required attribute; without it display writes nothing at all.
     */
    protected boolean canDisplay() {
        if(buttonType == null) {
            return false;
        } else {
            return true;
        }
    }
    
    public void display(PrintWriter out) {
        if(canDisplay()) {
            out.print("<input type=\""+buttonType+"\" ");
            if(getDisplayValues() != null && getDisplayValues().length > 0) {
                out.print("value=\""+getDisplayValues()[0]+"\" ");
            }
            if(getName() != null) {
                out.print("name=\""+getName()+"\" ");
            }
            out.println(">");
        }
    }
}
