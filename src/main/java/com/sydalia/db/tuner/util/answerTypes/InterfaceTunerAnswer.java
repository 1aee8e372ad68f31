/*
 * Contract for answers that render themselves through a given printer.
 */
package com.sydalia.db.tuner.util.answerTypes;

import com.sydalia.db.tuner.util.printers.InterfacePrinter;

public interface InterfaceTunerAnswer {
    public String getAnswer(InterfacePrinter printer);
}
