package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.slider;

import java.util.Date;

import nuf.sapui.processchains.model.sapui_processchains_slider;

/**
 * A class that represents an execution entity in the ProcessChains slider.
 */
class SliderExecution implements Comparable<SliderExecution> {
    
    /**
     * An array that holds the amount of currently running executions for each color
     */
    private static int counters[] = new int[SliderProducer.colorCount];
    
    static {
        // Counters are static, so they are shared by every slider produced in this JVM; a run that
        // does not end every execution it starts leaves them non-zero for the next run.
        for (int i = 0; i < SliderProducer.colorCount; i++) {
            counters[i] = 0;
        }
    }
    
    /**
     * The slider entity
     */
    private sapui_processchains_slider sliderUnit;
    
    /**
     * This execution's color
     */
    private SliderProducer.Color color;
    
    /**
     * A flag that indicates whether this execution is starting on this position or ending here
     */
    private boolean isStart;
    
    /**
     * Constructor
     * @param st  a Date representing the execution's start time
     * @param c   a Color representing this execution's color
     * @param is  a boolean to determine whether this execution starts here or not
     */
    SliderExecution(Date st, SliderProducer.Color c, boolean is) {
        // Color must be set before the bar color, since the bar color is looked up by the color's
        // ordinal in colorConvert.
        color = c;
        isStart = is;
        sliderUnit = new sapui_processchains_slider();
        sliderUnit.setBarStartTime(st);
        sliderUnit.setBarColor(SliderProducer.colorConvert[color.ordinal()]);
    }
    
    public boolean isStart() {
        return isStart;
    }
    
    public SliderProducer.Color getColor() {
        return color;
    }
    
    /**
     * Keeps the bar color in step with the enum; changing only the field would leave the slider
     * unit showing the old color.
     */
    public void setColor(SliderProducer.Color c) {
        this.color = c;
        this.sliderUnit.setBarColor(SliderProducer.colorConvert[color.ordinal()]);
    }
    
    public Date getTime() {
        return this.sliderUnit.getBarStartTime();
    }
    
    public void setTime(Date time) {
        this.sliderUnit.setBarStartTime(time);
    }
    
    public sapui_processchains_slider getSliderUnit() {
        return sliderUnit;
    }

    /**
     * A function that compares two SliderExecutions, in the right order of appearing on the slider bar.
     * Compare their time and if equals, compare their color.
     */
    @Override
    public int compareTo(SliderExecution anotherSE) {
        
        int dateComparison; // represents the time comparison between this object and anotherSE
        
        // Ties on time fall back to enum order, so at equal times RED sorts before YELLOW, GREEN
        // and EMPTY.
        dateComparison = this.getTime().compareTo(anotherSE.getTime());
        
        if (dateComparison == 0) {
            
            return this.color.compareTo(anotherSE.getColor());
            
        } else {
            
            return dateComparison;
            
        }
        
    }
    
    /**
     * This function evaluates this SliderExecution according to the previous one,
     * and it sets the appropriate color on it.
     * @param previousSE
     * @return - the current SliderExecution object, and significantly change it (in order to
     *           make it be the next current object in the following call).
     *         - null, if it should be skipped.
     */
    public SliderExecution checkExecution( SliderExecution previousSE ) {
        
        // The returned object becomes the next call's previousSE, so a skipped entry leaves the
        // previous one in force.
        boolean skip = false;
        
        // Case 1: entity ends in this position:
        if (!this.isStart) {

            // decrement the amount of executions with this color that end(ed) in the current position:
            counters[this.color.ordinal()]--;
            
            // Check which color is now the first one still running (EMPTY if none):
            SliderProducer.Color nextColor = null;
            // Picks the first color with a running execution in enum order, so RED wins over
            // YELLOW over GREEN; the last color, EMPTY, is taken when nothing is running.
            for (int j=0; j < SliderProducer.colorCount; j++) {
                if( (counters[j] > 0) || (j == (SliderProducer.colorCount-1)) ) {
                    nextColor = SliderProducer.Color.values()[j];
                    break;
                }
            }
            
            // if the previous color is the same as the next one, skip this ("too many entries") entity.
            // otherwise, change this entity's color to the next color.
            if (previousSE.color != null) {
                // An end whose resulting color matches the bar already shown adds no visible
                // change and is dropped.
                if (previousSE.color.equals(nextColor)) {
                    skip = true;
                }
                else {
                    this.setColor(nextColor);
                }
            }
        }
        
        // Case 2: entity starts here, and the previous one has the *same color*
        //         and / or it was scheduled at the same time:
        else {
            
            // Only the first start point sees a null previousSE; an end point is always reached
            // after its own start, so previousSE is non-null there.
            if (previousSE != null) {
                // Found 2 runs at the same time - skip
                // OR if the previous run has the same color - skip as well.
                skip = ( previousSE.getTime().equals(this.getTime()) || previousSE.color.equals(this.color) );
            }
            
            // increment the amount of executions with this color that start(ed) in the current position:
            counters[this.color.ordinal()]++;
        }
        
        // The counter is updated even when the entry is skipped, so later end points still see the
        // execution as running.
        return skip ? null : this;
    }
    
}
