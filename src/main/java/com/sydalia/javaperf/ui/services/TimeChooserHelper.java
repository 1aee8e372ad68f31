/*
 * Holds the request parameter name, selection codes and separators used to encode a time-chooser
 * choice as key~value| fields, plus a rendering hook that currently produces no markup.
 */
package com.sydalia.javaperf.ui.services;

import javax.portlet.RenderResponse;

public class TimeChooserHelper
{
	/**
	 * Returns an empty string whatever context and response are passed, so callers get nothing to
	 * render.
	 */
	public static String displayTimeChooser(UIContext context, 
	                                        RenderResponse response)
	{
		return "";
	}

    public static final String TIME_CHOOSER_PARAMETER                = "timeChooser";      
    /**
     * Selection codes are strings: the relative ranges are negative values from -1 to -24, the
     * custom timeframe is 0 and no change is 99.
     */
    public static final String LAST_HOUR_SELECTED                    = "-1";
    public static final String LAST_4_HOURS_SELECTED                 = "-4";
    public static final String LAST_8_HOURS_SELECTED                 = "-8";
    public static final String LAST_24_HOURS_SELECTED                = "-24";
    public static final String CUSTOM_TIMEFRAME_SELECTED             = "0";
    public static final String NO_CHANGE_SELECTED                    = "99";
    public static final String TIME_CHOOSER_METHOD                   = "method";
    public static final String CUSTOM_TIMEFRAME_START_TIME           = "start_time";
    public static final String CUSTOM_TIMEFRAME_END_TIME             = "end_time";
    public static final String CUSTOM_TIMEFRAME_NUMBER_OF_UNITS      = "num_units";
    public static final String CUSTOM_TIMEFRAME_UNIT                 = "unit";
    public static final String CUSTOM_TIMEFRAME_HOST                 = "host";
    public static final String CUSTOM_TIMEFRAME_JVMID                = "jvmId";
    public static final String CUSTOM_TIMEFRAME_ARCHIVE_FOLDER       = "archive_folder";
    public static final String CUSTOM_TIMEFRAME_METHOD               = "custom_method";
    public static final String CUSTOM_TIMEFRAME_METHOD_RANGE         = "r_range";
    public static final String CUSTOM_TIMEFRAME_METHOD_ONE           = "r_one";
    public static final String CUSTOM_TIMEFRAME_METHOD_NAMED_DATASET = "r_named";
    /**
     * Each field is written as key, tilde, value, then a trailing pipe, so fields can be
     * concatenated one after another.
     */
    public static final String CUSTOM_TIMEFRAME_FIELD_SEPARATOR      = "|";
    public static final String CUSTOM_TIMEFRAME_KEY_VALUE_SEPARATOR  = "~";
    public static final String CUSTOM_TIMEFRAME_FROM_DASHBOARD       = "from_dashboard";
    /**
     * Worked value: "method" + "~" + "-1" + "|" gives "method~-1|".
     */
    public static final String DEFAULT_TIME_CHOOSER_SELECTION        = TIME_CHOOSER_METHOD + 
       CUSTOM_TIMEFRAME_KEY_VALUE_SEPARATOR + 
       LAST_HOUR_SELECTED + CUSTOM_TIMEFRAME_FIELD_SEPARATOR;

    /**
     * Same layout with the no-change code, giving "method~99|".
     */
    public static final String TIME_CHOOSER_NO_CHANGE_SELECTION  =  TIME_CHOOSER_METHOD + 
       CUSTOM_TIMEFRAME_KEY_VALUE_SEPARATOR + NO_CHANGE_SELECTED + CUSTOM_TIMEFRAME_FIELD_SEPARATOR;


   }
