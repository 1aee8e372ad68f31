/*
 * Renders an HTML select list whose options pair displayValues with parameterValues by index. The
 * option whose parameter value equals selected is marked selected. The list can be wrapped in a
 * font tag and given size, multiple, class and onChange attributes when those are set.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class ChoiceBox extends HTMLComponent {
    boolean multiple;
    /**
     * Zero means unset, so the size attribute is left out and the browser picks its default
     * height.
     */
    int size;
    String onChange = null;
    
    public ChoiceBox(String name) {
        super(name);
        multiple = false;
        size = 0;
    }
    
    public String getOnChange() {
        return onChange;
    }
    
    public void setOnChange(String onChange) {
        this.onChange = onChange;
    }
    
    public void setMultiple(boolean state) {
        multiple = state;
    }
    
    public boolean getMultiple() {
        return multiple;
    }
    
    public void setSize(int size) {
        this.size = size;
    }
    
    public int getSize() {
        return size;
    }
    
    public void display(PrintWriter out) {
        if(canDisplay() == false) {
            return;
        }
        
        // The opening and closing font tags use the same check, so they always come as a pair.
        if(fontOptionsDefined()) {
            out.print("<font ");
            if(font != null) {
                out.print("face=\""+ font +"\" ");
            }
            if(fgColor != null) {
                out.print("color=\""+ fgColor +"\" ");
            }
            // A font size of 0 counts as unset and is not written.
            if(fontSize != 0) {
                out.print("size=\""+ fontSize +"\" ");
            }
            out.println(">");
        }
        
        out.print("<select name=\""+ name +"\" ");
        if(size > 0) {
            out.print("size=\"" + size + "\" ");
        }
        if(multiple) {
            out.print("multiple ");
        }
        if(getCssClass() != null) {
            out.print("class=\"" + getCssClass() + "\" ");
        }
        if(getOnChange() != null) {
            out.print("onChange=\"" + getOnChange() + "\" ");
        }
        out.println(">");
        
        // The loop runs over displayValues, so parameterValues must be at least as long; three
        // display values with two parameter values throw ArrayIndexOutOfBoundsException on the
        // third option. Only one selected value is compared, even when multiple is set.
        for(int i=0; i < displayValues.length; i++) {
            out.print("\t<option value=\""+ parameterValues[i] +"\" ");
            if(selected != null && selected.equals(parameterValues[i])) {
                out.print("selected ");
            }
            out.println("> "+ displayValues[i] +" </option>");
        }
        
        out.println("</select>");
        
        if(fontOptionsDefined()) {
            out.println("</font>");
        }
    }
}
