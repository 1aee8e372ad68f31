/*
 * Implemented by objects that report whether they have extended text and that list and reset their
 * replacement infos.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parserServices.formatter.FormatReplacerInfo;

import java.util.List;

public interface InterfaceExtendText {
    public boolean hasExtend();
    
    public List<FormatReplacerInfo> getReplacers();

    public void resetReplacerList();
}
