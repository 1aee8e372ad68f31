package com.sydalia.javaperf.ui.services.units.conversion;

import com.sydalia.javaperf.tomcat.startup.GuiLauncher;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>A MetricFormat designed to convert Numeric values to Date objects during formatting.
 * Instances of this class can be configured to multiply numeric values by a 'conversionFactor' before
 * treating them as milliseconds since the epoch; if no conversion is required, numeric values are used
 * as milliseconds since the epoch directly. All Dates are rendered using the HH:mm:ss pattern.</p>
 * 
 * @see SimpleDateFormat
 */
public class ConvertingDateFormat implements MetricFormat {
	
	/**
	 * Shared across all instances of this format.
	 */
	private static Trace trace = Trace.getInstance(ConvertingDateFormat.class);
	
	public static final String DEFAULT_TIME_FORMAT_PATTERN = "HH:mm:ss";

	/**
	 * SimpleDateFormat that renders all Dates using a HH:mm:ss time stamp.
	 */
	public static SimpleDateFormat defaultTimeFormat = new SimpleDateFormat(DEFAULT_TIME_FORMAT_PATTERN);
	
	private double conversionFactor;
	
	private boolean conversionRequired;
	
	/**
	 * Construct a ConvertingDateFormat that - by default - parses all incoming datas as milliseconds since the epoch
	 * @see SimpleDateFormat
	 */
	public ConvertingDateFormat() {
		super();
		setConversionFactor(1d);	// One millisecond maps to one millisecond since the epoch.
		setConversionRequired(false);
		// This reconfigures the static shared formatter, so every instance picks up the time zone
		// set by the last no-argument constructor call. The factor constructor leaves it
		// unchanged.
		defaultTimeFormat.setTimeZone(GuiLauncher.getDefaultTimeZone());
	}
	
	/**
	 * Construct a ConvertingDateFormat that converts incoming values by the given conversionFactor.
	 * @param conversionFactor		Factor by which to convert incoming values (ms)
	 * @see SimpleDateFormat
	 */
	public ConvertingDateFormat(double conversionFactor) {
		super();
		setConversionFactor(conversionFactor);
		// Any explicit factor turns conversion on, even a factor of 1.
		setConversionRequired(true);
	}
		
	public String convertAndFormat(Object obj) throws IllegalArgumentException {
		if (obj == null) {
			// don't throw exceptions or log on null
			return null;
		}
		if (obj instanceof Number) {
			// The number is truncated to a long before scaling, so fractions are lost first. For
			// example, with factor 1000, 1.9 becomes 1 and then 1000 ms. The product is then cast
			// back to long.
			long timeStamp = isConversionRequired() ? (long)(((Number)obj).longValue() * getConversionFactor()) : ((Number)obj).longValue();
			return convertAndFormat(new Date(timeStamp));
		} else if (obj instanceof Date) {
			return convertAndFormat((Date)obj);
		} else {	
			throw new IllegalArgumentException("ConvertingDateFormat can only convert Number/Date types, not " + obj.getClass());
		}
	}
	
	private String convertAndFormat(Date date) {
		// Every instance shares one SimpleDateFormat, which is not thread-safe, so formatting is
		// serialized on it.
		synchronized(defaultTimeFormat) {	// ensure only one thread touches this object at a time (SimpleDateFormat.format isn't thread-safe)
			// Only hours, minutes and seconds are shown; the date part is dropped.
			return defaultTimeFormat.format(date);
		}
	}

	/**
	 * Attempt to convert the given object to a Date object. If conversion is required, this will multiply
	 * any Number objects with on entry by the conversionFactor before parsing them as milliseconds since the epoch.
	 * If Date instances are passed in, they are simply returned. Any other object yeilds IllegalArgumentException.
	 */
	public Object convert(Object obj) throws IllegalArgumentException {
		if (obj == null) {
			// Unlike convertAndFormat, a null input here is logged at debug level before null is
			// returned.
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "Cannot convert a null Date object; returning null");
			}
			return null;
		}
		if (obj instanceof Number) {
			long timeStamp = isConversionRequired() ? (long)(((Number)obj).longValue() * getConversionFactor()) : ((Number)obj).longValue();
			return new Date(timeStamp);
		} else if (obj instanceof Date) {
			// Date inputs are returned as the same instance; no copy is made and no conversion is
			// applied.
			return obj;
		} else {
			throw new IllegalArgumentException("ConvertingDateFormat can only convert Number/Date types, not " + obj.getClass());
		}
	}

	/**
	 * Factor by which to multiply incoming Number objects (after longValue() is called on them) in order 
	 * to parse them as milliseconds since the epoch. This value only applies to logic that attempts to 
	 * convert Number objects to new Date objects.  
	 */
	public double getConversionFactor() {
		return conversionFactor;
	}
	
	/**
	 * Set the factor by which to multiply incoming Number objects (after longValue() is called on them) 
	 * in order to parse them as milliseconds since the epoch. This value only applies to logic that attempts to 
	 * convert Number objects to new Date objects.
	 * @param conversionFactor ConvertingDateFormat conversion factor.
	 */
	public void setConversionFactor(double conversionFactor) {
		this.conversionFactor = conversionFactor;
	}

	/**
	 * @return true if this formatter multiplies Number input values by 'conversionFactor'
	 */
	public boolean isConversionRequired() {
		return conversionRequired;
	}

	/**
	 * Set the flag to instruct this instance to convert Number input types using the value of the 'conversionFactor'
	 * field or not. If set to TRUE, Number objects will be multiplied by 'conversionFactor' and then parsed as
	 * milliseconds since the epoch. If set to FALSE (default), Number objects will be parsed as milliseconds since the epoch,
	 * with no conversionFactor applied.
	 * 
	 * @param conversionRequired a boolean indicating (true/false) if this formatter should apply the conversionFactor to Number inputs.
	 */
	public void setConversionRequired(boolean conversionRequired) {
		this.conversionRequired = conversionRequired;
	}

}
