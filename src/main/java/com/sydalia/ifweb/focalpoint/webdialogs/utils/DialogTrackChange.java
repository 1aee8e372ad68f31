/*
 * A TrackChange set up for dialog rule elements: it orders them by integer id with
 * DialogRulesComparator and compares them with XMLElementScannerEqualizer.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

public class DialogTrackChange extends TrackChange {


    //=========================================================================
    //=                                                                       =
    //= Class constructors.                                                   =
    //=                                                                       =
    //=========================================================================

    public DialogTrackChange() {
        // Each instance gets its own comparator and equalizer.
        super(new DialogRulesComparator(), new XMLElementScannerEqualizer());
    }
}
