/*
 * Common abstract base for statement nodes, adding nothing to ParserObject.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public abstract class Statement extends ParserObject
{
}
