/*
 * Sets up TrackChange to pair elements by integer id and to compare each matched pair with
 * XMLElementScannerEqualizer.
 */
package com.sydalia.infra.dialogs.utils;

public class DialogTrackChange extends TrackChange {

    public DialogTrackChange(){
        super(new DialogRulesComparator(), new XMLElementScannerEqualizer());
    }
}
