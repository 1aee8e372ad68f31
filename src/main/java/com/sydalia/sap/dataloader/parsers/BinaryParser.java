/*
 * Base for binary field parsers, giving each parser its own BinaryDataTranslator for little-endian
 * decoding.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.parser.AbstractParser;

public abstract class BinaryParser extends AbstractParser
{
  protected BinaryDataTranslator translator;

  public BinaryParser()
  {
    translator = new BinaryDataTranslator();
  }
}
