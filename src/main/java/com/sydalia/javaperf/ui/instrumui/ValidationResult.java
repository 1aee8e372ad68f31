/*
 * Pairs the validation XML text produced by ConfigFilesManager with a flag that is true when a
 * full collision was found. The no-argument constructor leaves the text null and the flag false.
 */
package com.sydalia.javaperf.ui.instrumui;

public class ValidationResult {

    private String result;
    private boolean isFullCollision;
    
    public ValidationResult() {
        super();
    }

    public ValidationResult(String result, boolean isFullCollision) {
        super();
        this.result = result;
        this.isFullCollision = isFullCollision;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isFullCollision() {
        return isFullCollision;
    }

    public void setFullCollision(boolean isFullCollision) {
        this.isFullCollision = isFullCollision;
    }
    
    
}
