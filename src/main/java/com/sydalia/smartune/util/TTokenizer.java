package com.sydalia.smartune.util;

/**
 * The class is responsible to separate a string by a delimiter
 */
public class TTokenizer {

    private String _token   = null;
    private String _string  = null;
    private int _firstPos   = 0;
    private int _secondPos  = 0;

    /**
     * The constructor for TTokenizer
     * @param string the string to tokenize
     * @param token the token to use as separator
     */
    public TTokenizer(String string, String token) {
        _token = token;
        // Pads with three spaces on each side. getNextPart skips two characters from the end of
        // the last match, so this padding keeps the first part from losing its leading characters.
        // Returned parts include this padding.
        _string = "   " + string + "   ";
    }

    /**
     * The main test
     * @param args the args
     */
    public static void main(String[] args) {
        String token 		= "!!";
        // Prints the text between successive "!!" markers: "(", "aaa:bbb:ccc:ddd", "+" and so on.
        String string 		= "(!!aaa:bbb:ccc:ddd!!+!!aaa:bbb:ccc:ddd!!)";

        TTokenizer tt 		= new TTokenizer(string, token);
        while(tt.hasNext()) {
            System.out.println(tt.getNextPart());
        }
    }

    /**
     * Get the next part of the tokenized string
     * @return the next part of the tokenized string
     */
    public String getNextPart() {
        // The +2 assumes a two-character token, as with "!!". A token of a different length makes
        // parts include leftover token characters or drop text.
        _firstPos = _secondPos + 2;
        _secondPos = getNextPos();
        // When no further token is found, _secondPos is -1 and the rest of the string is returned.
        // The -1 then makes the next start 1, so calling again re-scans from near the beginning.
        if (_firstPos <= _secondPos) {
            return _string.substring(_firstPos, _secondPos);
        }
        return _string.substring(_firstPos);
    }

    /**
     * Get the next position for the token in the tokenized string
     * @return the next position for the token in the tokenized string
     */
    public int getNextPos() {
        // Searches from the start of the current part.
        return _string.indexOf(_token, _firstPos);
    }

    /**
     * Returns if there is another token in the tokenized string
     * @return true if there is another token in the tokenized string
     */
    public boolean hasNext() {
        boolean ret = true;
        if (getNextPos() != -1)
            ret = true;
        else
            ret = false;
        return ret;
    }

    /**
     * Checks if the part is a symptom (contains the PARSING_TOKEN)
     * @return true if the part is a symptom
     */
    public boolean isSymptom(String part) {
        boolean ret = true;
        if (part.indexOf(SmtTags.PARSING_TOKEN) != -1)
            ret = true;
        else
            ret = false;
        return ret;
    }
}
