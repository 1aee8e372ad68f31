package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.slider;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nuf.sapui.processchains.model.sapui_processchains_slider;

/**
 * An abstract class that responsible for producing a ProcessChains slider model (an ArrayList of sapui_processchains_slider objects).
 */
public abstract class SliderProducer {
    
    /**
     * Enum class with the possible slider bar colors
     */
    public static enum Color {
        /**
         * Declaration order is the priority order used when sorting and when choosing the running
         * color; EMPTY must stay last.
         */
        RED,
        YELLOW,
        GREEN,
        EMPTY   // empty slider bar
    }
    
    /**
     * A constant that represents the number of possible slider bar colors.
     */
    protected static int colorCount = Color.values().length;
    
    /**
     * Bar-color values used on the chart.
     * Values are as follows:
     * 0 == clear green
     * 1 == transparent
     * 2 == yellow
     * 3 == red
     */
    protected static Double[] colorConvert = {3d, 2d, 0d, 1d}; // values for RED, YELLOW, GREEN, EMPTY


    /**
     * A function that generate a slider from a set of executions, respectively.
     * Each slider's data is represented as a sapui_processchains_slider object.
     *
     * @param executions a Collection of executions (Execution objects) to create a slider from
     * @return the slider's data model (a Collection of sapui_processchains_slider)
     * @throws SapBiException
     */
    public static ArrayList<sapui_processchains_slider> produceSliderDataModel(
            Collection<Execution> executions) throws SapBiException {
        
        // Two entries per execution, a start and an end; an empty collection gives an empty
        // slider.
        int size = executions.size()*2;
        
        SliderExecution[] sliderExecutions = new SliderExecution[size];
        
        // split the executions into start and end points:
        int i = 0;
        SliderProducer.Color color;
        for (Execution ex : executions) {

            //create a color representing the execution's SLA or RED (if the PC failed):
            color = (ex.isSucceed()) ? ( Color.valueOf(ex.getSLA().name()) ) : Color.RED;
            
            //create an entity representing the current occurrence's start point:
            sliderExecutions[i++] = new SliderExecution(ex.getStartTime(), color, true);
            
            //create an entity representing the current occurrence's end point:
            sliderExecutions[i++] = new SliderExecution(ex.getConcreteEndTime(), color, false);
        }
        
        // Sort the entities:
        Arrays.sort(sliderExecutions);
        
        SliderExecution previousSE = null;
        SliderExecution currentSE = null;

        ArrayList<sapui_processchains_slider> slider = new ArrayList<sapui_processchains_slider>();

        // Entries are visited in time order, and each one's color depends on the counters left by
        // those before it.
        for( i = 0; i < size; i++ ){
            
            // Calculate the appropriate color for the current execution
            currentSE = sliderExecutions[i].checkExecution(previousSE);
            
            if( currentSE != null ){
                slider.add(currentSE.getSliderUnit());
                previousSE = currentSE;
            }
        }
        
        return slider;
    }
        
}
