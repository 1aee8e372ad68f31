/*
 * Describes a factory parameter with a String default, passing the name, a fresh empty String and
 * the default to MetricFactoryParameter; the second constructor also stores localization keys.
 */
package com.sydalia.javaperf.ui.services;

public class StringMetricFactoryParameter extends MetricFactoryParameter
{
    public StringMetricFactoryParameter(String name, String defaultValue)
    {
        super( name, new String(), defaultValue);
    }

    public StringMetricFactoryParameter(String name,
                                        String defaultValue,
                                        String[] localizationKeys)
    {
        super(name, new String(), defaultValue);
        setLocalizationKeys(localizationKeys);
    }
}
