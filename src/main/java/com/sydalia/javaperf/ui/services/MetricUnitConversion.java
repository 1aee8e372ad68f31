/*
 * Pairs an input unit with an output unit and the MetricFormat that turns values of one into the
 * other, and offers shared constants for the common pairs. Decimal conversions carry a factor
 * equal to output units per input unit, and time conversions use a date-style format.
 */
package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.ui.services.units.conversion.ConvertingDateFormat;
import com.sydalia.javaperf.ui.services.units.conversion.ConvertingDecimalFormat;
import com.sydalia.javaperf.ui.services.units.conversion.MetricFormat;

/**
 * utility information object: contains an output MetricUnit and an input
 * MetricUnit, as well as a MetricFormat object of the appropriate type to
 * perform conversions.
 */
public class MetricUnitConversion {
	// static conversion objects
	public static final MetricUnitConversion MILLISECONDS_TO_SECONDS = new MetricUnitConversion(
			MetricUnit.MILLISECONDS, MetricUnit.SECONDS,
			new ConvertingDecimalFormat(0.001));
	/**
	 * 1 / 0.001 gives about 1000, the inverse of the factor above, since one second is 1000
	 * milliseconds.
	 */
	public static final MetricUnitConversion SECONDS_TO_MILLISECONDS = new MetricUnitConversion(
			MetricUnit.SECONDS, MetricUnit.MILLISECONDS,
			new ConvertingDecimalFormat(1 / 0.001));
	/**
	 * A megabyte here is 1024 * 1024 bytes, so a factor of 1/1048576 maps 2097152 bytes to 2 MB.
	 */
	public static final MetricUnitConversion BYTES_TO_MEGABYTES = new MetricUnitConversion(
			MetricUnit.BYTES, MetricUnit.MEGABYTES, new ConvertingDecimalFormat(
					1.0 / (1024.0 * 1024.0)));
	public static final MetricUnitConversion BYTES_TO_KILOBYTES = new MetricUnitConversion(
			MetricUnit.BYTES, MetricUnit.KILOBYTES, new ConvertingDecimalFormat(
					1.0 / 1024.0));
	public static final MetricUnitConversion BYTES_TO_GIGABYTES = new MetricUnitConversion(
			MetricUnit.BYTES, MetricUnit.GIGABYTES, new ConvertingDecimalFormat(
					1.0 / (1024.0 * 1024.0 * 1024.0)));
	public static final MetricUnitConversion MILLISECONDS_TO_TIME = new MetricUnitConversion(
			MetricUnit.MILLISECONDS, MetricUnit.TIME, new ConvertingDateFormat());
	/**
	 * Input here is seconds rather than milliseconds, so 1000.0, the milliseconds per second, is
	 * passed where MILLISECONDS_TO_TIME uses the no-argument format.
	 */
	public static final MetricUnitConversion SECONDS_TO_TIME = new MetricUnitConversion(
			MetricUnit.SECONDS, MetricUnit.TIME, new ConvertingDateFormat(1000.0));

	private MetricUnit inputUnit;
	private MetricUnit outputUnit;
	private MetricFormat formatter;

	public MetricUnitConversion(MetricUnit in, MetricUnit out,
			MetricFormat formatter) {
		this.setInputUnit(in);
		this.setOutputUnit(out);
		this.setFormatter(formatter);
	}

	public MetricFormat getFormatter() {
		return formatter;
	}

	/**
	 * The constants above are shared instances, so setting a field on one changes it for every
	 * caller that uses it.
	 */
	public void setFormatter(MetricFormat formatter) {
		this.formatter = formatter;
	}

	public MetricUnit getInputUnit() {
		return inputUnit;
	}

	public void setInputUnit(MetricUnit inputUnit) {
		this.inputUnit = inputUnit;
	}

	public MetricUnit getOutputUnit() {
		return outputUnit;
	}

	public void setOutputUnit(MetricUnit outputUnit) {
		this.outputUnit = outputUnit;
	}
}
