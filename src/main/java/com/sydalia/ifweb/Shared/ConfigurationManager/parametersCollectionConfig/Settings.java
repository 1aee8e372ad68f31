/*
 * Combines the URI and parameter processors of a CollectionSettingsPair with the file-extension
 * and delimiter splitters and the include-title flag. The no-argument constructor uses
 * DEFAULT_PAIR and the defaults '.', '?' and true. The other constructor copies these values once
 * from a ParametersSettings, so later changes there are not seen. The path and parameter
 * separators come from the processors' delimiter characters, not from ParametersSettings.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.ifweb.Shared.parametersCollection.CollectionSettingsPair;

/**
 * A CollectionSettingsPair extended with the URL splitters and the include-title flag.
 */
public class Settings extends CollectionSettingsPair {
    private static final char DEFAULT_URL_FILE_EXTENSION_SPLITTER = '.';
    private static final char DEFAULT_URL_DELIMITER_SPLITTER = '?';
    
    char fileExtensionSplitter;
    char delimiterSplitter;
    boolean isIncludeTitle;

    public Settings() {
        super(DEFAULT_PAIR.uriProcessor, DEFAULT_PAIR.paramsProcessor);
        fileExtensionSplitter = DEFAULT_URL_FILE_EXTENSION_SPLITTER;
        delimiterSplitter = DEFAULT_URL_DELIMITER_SPLITTER;
        isIncludeTitle = true;
    }

    public Settings(CollectionSettingsPair pair, ParametersSettings paramSettings) {
        super(pair.uriProcessor, pair.paramsProcessor);
        fileExtensionSplitter = paramSettings.getFileExtensionSplitter();
        delimiterSplitter = paramSettings.getDelimiterSplitter();
        isIncludeTitle = paramSettings.isIncludeTitle();
    }

    public char getParamSeparator() {
        return paramsProcessor.getDelimChar();
    }

    public char getPathSeparator() {
        return uriProcessor.getDelimChar();
    }
    
    @Override
    public boolean equals(Object _other) {
        // Two Settings are equal only when the inherited pair check passes and both splitters and
        // the title flag also match.
        if (!super.equals(_other))
            return false;
            
        Settings other = (Settings)_other;
        return 	fileExtensionSplitter==other.fileExtensionSplitter &&
                delimiterSplitter==other.delimiterSplitter &&
                isIncludeTitle==other.isIncludeTitle;
    }
}
