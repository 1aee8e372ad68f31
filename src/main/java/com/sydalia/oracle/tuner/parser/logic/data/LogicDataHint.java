/*
 * Subclass of LogicData for hints that adds no state of its own.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

public class LogicDataHint  extends LogicData {
    public LogicDataHint() {}
}
