/*
 * Holds the relative path of the response processor XML configuration, joined with the platform
 * file separator.
 */
package com.sydalia.ifweb.Detector.ADResponseProcessor;

import java.io.File;

public class Constants {
    public static final String I4W_AD_RESPONSE_PROCESSOR = "aconf" + File.separator + "adresponseprocessor.xml";
}
