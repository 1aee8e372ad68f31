/*
 * Contract for reading one record from a line reader into a caller-supplied map, returning one of
 * four status codes that tell the caller whether input remains.
 */
package com.sydalia.db.loader.conf.parsers;

import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

public interface Parser {
    public final static int SUCCESS = 0;
    public final static int INCORRECT_FORMAT = 1;
    public final static int EOF = 2;
    public final static int INCORRECT_FORMAT_EOF = 3;

    public int parse(BufferedReader inReader, Map parsedRecord, Logger log) throws IOException;
}
