/*
 * Renders an HTML checkbox input followed by its label text, built from a required name, an
 * optional submitted value and checked and disabled flags. The constructors chain so that each
 * adds one setting on top of the name. display writes nothing when the name is null.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 *A simple class to hold all of the information necesarry to create an HTML Checkbox input item
 */
public class Checkbox extends HTMLComponent {
    /**
     * Starts unchecked and enabled; display adds the checked and disabled keywords only when these
     * are true.
     */
    protected boolean isChecked = false;
    protected boolean disabled = false;
    
    public Checkbox(String name){
        super(name);
    }
    
    public Checkbox(String name, boolean isChecked){
        this(name);
        this.isChecked = isChecked;
    }
    
    public Checkbox(String name, String displayValue){
        this(name);
        setDisplayValue(displayValue);
    }
    
    public Checkbox(String name, String displayValue, boolean isChecked){
        this(name, displayValue);
        this.isChecked = isChecked;
    }
    
    public Checkbox(String name, String displayValue, String parameterValue){
        this(name, displayValue);
        setParameterValue(parameterValue);
    }
    
    
    public Checkbox(String name, String displayValue, String parameterValue, boolean isChecked){
        this(name, displayValue, parameterValue);
        this.isChecked = isChecked;
    }
    
    
    public void setChecked(boolean value){
        this.isChecked = value;
    }
    
    public boolean isDisabled() {
        return disabled;
    }
    
    public void setDisabled(boolean state) {
        disabled = state;
    }
    
    protected boolean canDisplay() {
        if(name==null){
            return false;
        }
        else{
            return true;
        }
    }
    
    public void display(PrintWriter out){
        if(canDisplay()){
            // The type attribute is written unquoted, while the name and value attributes are
            // quoted.
            out.print("<input type=checkbox name=\""+name+"\" ");
            // Only the first parameter value becomes the submitted value; with none, the value
            // attribute is left out.
            if(getParameterValues() != null && getParameterValues().length > 0) {
                out.print("value=\""+getParameterValues()[0]+"\" ");
            }
            if(isChecked){
                out.print("checked ");
            }
            if(isDisabled()) {
                out.print("disabled ");
            }
            out.print("> ");
            // The first display value is printed after the closing bracket, so it shows as plain
            // text beside the box, not inside the input tag.
            if(getDisplayValues() != null && getDisplayValues().length > 0) {
                out.print(getDisplayValues()[0] );
            }
            out.println("");
        }
    }
}
