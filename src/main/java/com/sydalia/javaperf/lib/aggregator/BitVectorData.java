/*
 * Records which seconds of one aggregation interval saw an event for each method. Each second is
 * one bit, packed eight to a byte with the most significant bit first. appendString then writes
 * these bits out as hex inside XML elements. Nothing is recorded or written until enable is
 * called. Entries are keyed by the method's toStringWithArgs text, and each array is sized from
 * aggInterval. clear drops the vectors but keeps startTime, aggInterval and the enabled flag.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.plugin.lib.util.StringUtilities;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Contains the bit vector data.    
 * 
 */
public class BitVectorData implements Serializable
{
    private final static long serialVersionUID = 1L;

    private final static Trace TRACE = Trace.getInstance(BitVectorData.class);

    private final static int BITS_PER_UNIT = 8;
    /**
     * Indexed by the bit's position within its byte. Second 0 of a byte sets 0x80, and second 7
     * sets 0x01.
     */
    private final static byte[] MASKS =
        { (byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01 };
    private final static char[] HEX_CHARS =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private boolean isEnabled = false;
    /**
     * Maps the method name with arguments to its bit array. turnOn changes it only while holding
     * its own lock.
     */
    private HashMap bitVectors = new HashMap();
    private long startTime;
    private long aggInterval;

    /**
     * Constructor
     * @param startTime in milliseconds since Java epoch
     * @param aggInterval in seconds
     */
    public BitVectorData(long startTime, long aggInterval)
    {
        super();
        this.startTime = startTime;
        this.aggInterval = aggInterval;
    }

    /**
     * Sets (switches on) the bit for the second of the interval in which eventTime falls, for classMethod
     * @param classMethod 
     * @param eventTime (in milliseconds) 
     */
    public void turnOn(ClassMethod classMethod, long eventTime)
    {

    	if (isEnabled)
        {
            // Offset of the event from the interval start, in milliseconds, e.g. startTime + 3500
            // gives 3500.
            long milli = eventTime - startTime;
            try
            {
                // The bound is inclusive, so an event exactly aggInterval seconds after the start
                // still gets a bit. With aggInterval 10 the array is 2 bytes, and second 10 falls
                // in byte 1, bit 2.
                if (milli <= aggInterval * 1000)
                {
                    // Integer division keeps whole seconds: 3500 ms is second 3, which gives index
                    // 0, bitNum 3 and mask 0x10.
                    int intervalSecond = (int) (milli / 1000);
                    synchronized (bitVectors)
                    {
                    	// Lookup is by text, so ClassMethod objects that print the same share one
                    	// vector even if equals would tell them apart.
                    	byte[] bitVector = (byte[]) bitVectors.get(classMethod.toStringWithArgs());
                    	                     	
                        if (bitVector == null)
                        {
                            bitVector = new byte[calculateArraySize()];
                        }
                        int index = intervalSecond / BITS_PER_UNIT;
                        int bitNum = intervalSecond % BITS_PER_UNIT;
                        bitVector[index] |= MASKS[bitNum];
                        // Needed only for a newly created array. An existing array has already
                        // been changed in place by the OR above.
                        bitVectors.put(classMethod.toStringWithArgs(), bitVector);
                        
                        
                    }
                }
                else if (TRACE.isTraceLevelEnabled(TraceLevel.DEBUG))
                {
                    StringBuffer buff = new StringBuffer();
                    buff.append("agg interval exceeded:");
                    buff.append(" interval start time=").append(startTime);
                    buff.append("; event time=").append(eventTime);
                    buff.append("; difference=").append(milli);
                    buff.append("; agg interval=").append(aggInterval * 1000);
                    TRACE.log(TraceLevel.DEBUG, buff.toString());
                }
            }
            catch (Exception e)
            {
                if (TRACE.isTraceLevelEnabled(TraceLevel.ERROR))
                {
                    // The exception is reported only when ERROR tracing is on. Otherwise it is
                    // dropped, and the event sets no bit.
                    TRACE.log(TraceLevel.ERROR, "Exception caught when setting bit vector: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private int calculateArraySize()
    {
        // Ceiling of aggInterval / 8: for 60 seconds, 60 / 8 is 7 with remainder 4, giving 8
        // bytes.
        int size = (int) (aggInterval / BITS_PER_UNIT);
        if (aggInterval % BITS_PER_UNIT > 0)
            size++;
        return size;
    }
    
    
    
    
    public void appendString(StringBuffer buff)
    {
        if (isEnabled)
        {
            for (Iterator i = bitVectors.keySet().iterator(); i.hasNext();)
            {
                String classMethod = (String) i.next();
                byte[] bitVector = (byte[]) bitVectors.get(classMethod);
                buff.append("<a_i name=\"").append(StringUtilities.encode(classMethod.toString())).append("\">");
                buff.append("<bit_vector>").append(createHexString(bitVector)).append("</bit_vector>");
                buff.append("</a_i>");
            }
        }
    }

    /**
     * Two lowercase hex digits per byte, high nibble first. The masks drop sign extension, so byte
     * 0x90 (seconds 0 and 3) prints "90".
     */
    public StringBuffer createHexString(byte[] bitVector)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < bitVector.length; i++)
        {
            buff.append(HEX_CHARS[(bitVector[i] & 0xf0) >>> 4]);
            buff.append(HEX_CHARS[bitVector[i] & 0x0f]);
        }
        return buff;
    }

    /**
     * Keeps isEnabled, startTime and aggInterval, so the next interval reuses the same window
     * unless a new object is created.
     */
    public void clear()
    {
        bitVectors.clear();
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void enable()
    {
        isEnabled = true;
    }
    
    public void disable()
    {
        isEnabled = false;
    }

    public int getVectorSize()
    {
        return bitVectors.size();
    }

    /**
     * Returns the live map, so changes by the caller alter this object's data.
     */
    public HashMap getBitVectors()
    {
        return bitVectors;
    }

    public String toString()
    {
        // appendString adds nothing when disabled, so this then returns "".
        StringBuffer resultSbf = new StringBuffer("");
        appendString(resultSbf);
        return resultSbf.toString();
    }

}
