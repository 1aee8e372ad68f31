package com.sydalia.javaperf.ui.services.units.conversion;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricUnit;
import com.sydalia.javaperf.ui.services.MetricUnitConversion;

import java.util.HashMap;

/**
 * This class's purpose in life is to translate incoming Metrics (custom view objects) to strings suitable
 * to render in various UI components, based upon the "DisplayUnit" assigned to the Metric.
 * 
 */
public class MetricConverterAndFormatter implements MetricFormat {

	/**
	 * Factor 1 with the default pattern; used for metrics that have no registered conversion.
	 */
	private static final ConvertingDecimalFormat NONCONVERTING_DECIMAL_FORMATTER = new ConvertingDecimalFormat(1d);
	
	private static Trace trace = Trace.getInstance(MetricConverterAndFormatter.class);
	
	/**
	 * Built eagerly at class load; the default conversions are registered in the constructor.
	 */
	private static MetricConverterAndFormatter instance = new MetricConverterAndFormatter();
	
	/**
	 * Two-level map: input unit to a map of output unit to MetricUnitConversion. Registering the
	 * same pair again replaces the earlier entry.
	 */
	private HashMap unitConversionTable = new HashMap();
	
	/**
	 * @return a global singleton reference to this class
	 */
	public static MetricConverterAndFormatter getInstance() {
		return instance;
	}
	
	private MetricConverterAndFormatter() {
		registerDefaultUnitConversions();
	}
	
	public Object convert(Object obj) throws IllegalArgumentException {
		if (obj == null) {
			trace.log(TraceLevel.WARNING, "Cannot convert NULL objects; returning null...");
			return null;
		} else if (obj instanceof Metric) {
			Metric metric = (Metric)obj;
			// Looks up by the metric's default unit, then by its preferred display unit; a miss at
			// either level returns the metric unchanged.
			HashMap conversionsForMetric = (HashMap)unitConversionTable.get(metric.getDefaultUnits());
			if (conversionsForMetric == null) {
				trace.log(TraceLevel.DEBUG, "No conversions defined for Unit " + metric.getDefaultUnits().name + ", returning unconverted value");
				return metric;
			}
			MetricUnitConversion unitConversion = (MetricUnitConversion)conversionsForMetric.get(metric.getPreferredDisplayUnits());
			if (unitConversion == null) {
				trace.log(TraceLevel.DEBUG, "No MetricUnitConversion registered to convert from " + metric.getDefaultUnits().name + " to display unit "
								+ metric.getPreferredDisplayUnits().name + "; returning unconverted value");
				return metric;
			}
			MetricFormat convertingFormatter = unitConversion.getFormatter();
			Object result = convertingFormatter.convert(metric.getValue());
			// The caller's metric is never modified. The clone carries the converted value and
			// takes the display unit as its new default unit.
			Metric clonedMetric = (Metric)metric.clone();
			clonedMetric.setValue(result);
			clonedMetric.setDefaultUnits(metric.getPreferredDisplayUnits());
			return clonedMetric;
		} else {
			throw new IllegalArgumentException("This method can only convert/format instances of " + Metric.class.getName() 
					+ ", not " + obj.getClass().getName());
		}
	}

	/**
	 * Equivalent to calling convertAndFormat(obj, false)
	 * @param obj - incoming object to convert and/or format (must be instance of Metric or an exception will be thrown)
	 * @return String representation of the given object. If the object is a Metric (custom 
	 * view model class), DisplayUnit conversion will be considered.
	 * @throws IllegalArgumentException
	 * @see #convertAndFormat(Object, boolean)
	 */
	public String convertAndFormat(Object obj) throws IllegalArgumentException {
		return convertAndFormat(obj, false);
	}
	
	/**
	 * @param obj - incoming object to convert and/or format (must be instance of Metric or an exception will be thrown)
	 * @param appendUnitSuffix TRUE if we should append the unit suffix to the formatted result. False otherwise.
	 * @return String representation of the given object. If the object is a Metric (custom 
	 * view model class), DisplayUnit conversion will be considered.
	 * @throws IllegalArgumentException
	 */
	public String convertAndFormat(Object obj, boolean appendUnitSuffix) 
			throws IllegalArgumentException {
		// Null input falls to the else branch and throws a NullPointerException from getClass.
		if (obj instanceof Metric) {
			Metric metric = (Metric)obj;
			HashMap conversionsForMetric = (HashMap)unitConversionTable.get(metric.getDefaultUnits());
			if (conversionsForMetric == null) {
				trace.log(TraceLevel.DEBUG, "No conversions defined for Unit " + metric.getDefaultUnits().name + ", returning unconverted value");
				return formatUnconvertedMetric(metric, appendUnitSuffix);
			}
			MetricUnitConversion unitConversion = (MetricUnitConversion)conversionsForMetric.get(metric.getPreferredDisplayUnits());
			if (unitConversion == null) {
				trace.log(TraceLevel.DEBUG, "No MetricUnitConversion registered to convert from " + metric.getDefaultUnits().name + " to display unit "
								+ metric.getPreferredDisplayUnits().name + "; returning unconverted value");
				return formatUnconvertedMetric(metric, appendUnitSuffix);
			}
			MetricFormat convertingFormatter = unitConversion.getFormatter();
			String result = convertingFormatter.convertAndFormat(metric.getValue());
			if (appendUnitSuffix) {
				// The suffix uses the display unit, because the value is now expressed in it.
				return result + getUnitSuffix(metric.getPreferredDisplayUnits());
			}
			return result;
		} else {
			throw new IllegalArgumentException("This method can only convert/format instances of " + Metric.class.getName() 
					+ ", not " + obj.getClass().getName());
		}
	}
	
	/**
	 * Use the given metric's default units and value to generate a format String representation. In the case where
	 * the UI is consuming a TIME metric (in milliseconds), this method will format the value as a time of day.
	 * In the case where the Metric is UNITLESS then the String value will be
	 * rendered. If the Metric type does not match either of those cases, then the numeric metric value will be
	 * formatted using the DEFAULT_DECIMAL_FORMAT. Non-numeric metrics will be rendered using their String value.
	 * @param metric - Object to render
	 * @param appendUnitSuffix - TRUE to append the default metric units suffix to the output; FALSE to render metric without suffix.
	 * @return String representation of the given metric.
	 */
	public String formatUnconvertedMetric(Metric metric, boolean appendUnitSuffix) {
		MetricUnit defaultUnit = metric.getDefaultUnits();
		// Unitless metrics never get a suffix, whatever appendUnitSuffix says.
		if (defaultUnit == MetricUnit.UNITLESS) {
			// Unitless metrics are rendered using their String value.
			return metric.getStringValue();
		} else if (defaultUnit == MetricUnit.TIME) {
			String formattedTime = null;
			try {
				// TIME values are shown as HH:mm:ss with no suffix. When the value is neither a
				// Number nor a Date, the string value is used instead.
				formattedTime = new ConvertingDateFormat().convertAndFormat(metric.getValue());	
			} catch (IllegalArgumentException e) {
				// fall back
				trace.log(TraceLevel.ERROR, "Metric declared itself a TIME unit, but was not recognized by ConvertingDateFormat.format()", e);
				formattedTime = metric.getStringValue();
			}
			return formattedTime;
		} else if (metric.getValue() instanceof Number) {
			String result = formatNumber((Number)metric.getValue());
			return appendUnitSuffix ? result + getUnitSuffix(metric) : result;
		} else {
			// Non-numeric values are rendered using their String value.
			String result = metric.getStringValue();
			return appendUnitSuffix ? result + getUnitSuffix(metric) : result;
		}
	}
	
	private String formatNumber(Number number) {
		return NONCONVERTING_DECIMAL_FORMATTER.convertAndFormat(number);
	}
	
	private String getUnitSuffix(Metric metric) {
		return getUnitSuffix(metric.getDefaultUnits());
	}
	
	private String getUnitSuffix(MetricUnit unit) {
		String unitSuffix = ""; 
		// Null and UNITLESS give an empty suffix; any other unit gives a space followed by its
		// short name.
		if (unit != null && unit != MetricUnit.UNITLESS ) {
			unitSuffix = " " + unit.getShortFormatName();
		}
		return unitSuffix;
	}
	
	/**
	 * Register the given conversion, allowing this class to perform formatting and conversion duties 
	 * based upon the conversion's input and output types.
	 * @param conversion
	 */
	public void registerUnitConversion(MetricUnitConversion conversion) {
		HashMap conversions = (HashMap)unitConversionTable.get(conversion.getInputUnit());
		if (conversions == null) {
			conversions = new HashMap();
			// First conversion for this input unit creates its inner map.
			conversions.put(conversion.getOutputUnit(), conversion);
			unitConversionTable.put(conversion.getInputUnit(), conversions);
		} else {
			conversions.put(conversion.getOutputUnit(), conversion);
		}
	}
	
	private void registerDefaultUnitConversions() {
		registerUnitConversion(MetricUnitConversion.MILLISECONDS_TO_SECONDS);
		registerUnitConversion(MetricUnitConversion.MILLISECONDS_TO_TIME);
		registerUnitConversion(MetricUnitConversion.SECONDS_TO_TIME);
		registerUnitConversion(MetricUnitConversion.SECONDS_TO_MILLISECONDS);
		registerUnitConversion(MetricUnitConversion.BYTES_TO_KILOBYTES);
		registerUnitConversion(MetricUnitConversion.BYTES_TO_MEGABYTES);
		registerUnitConversion(MetricUnitConversion.BYTES_TO_GIGABYTES);
	}
	
}
