package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.string.EnhancedString;

/** emulate like comparison of strings
 *	it use an internal buffer as the lenght of the pattern (% can reduce
 *	it). it might be not efficient if lots of % are in used.
 *
 *	to change % and _ characters use escape.
*/
public class Like {

	/** escape character of a pattern when the caller has no other one: the backslash */
	public static final char DEFAULT_ESCAPE_CHAR = '\\';

	/** constructor */
	public Like(String pattern, char escape, boolean ignorecase) {
		// The pattern is uppercased here and the input in compare(), so both sides use the same
		// case.
		if (ignorecase)
			pattern = EnhancedString.upper(pattern);

		normalize(pattern, true, escape);
    m_bIgnoreCase = ignorecase;
	}

	/** compare a string against the pattern */
	public boolean compare(String s) {
		// A null input matches only an empty pattern.
		if (s == null)
			return (m_iLen == 0);
		if (m_bIgnoreCase)
			s = EnhancedString.upper(s);
		return compareAt(s, 0, 0, s.length());
	}

	//**************************************************************************
	//* privates
	//**************************************************************************

	/** recursive function to compare */
	private boolean compareAt(String s, int i, int j, int jLen) {
		while(i < m_iLen) {
			switch(m_iType[i]) {
				case NORMAL:
					if ((j >= jLen) || (m_cLike[i] != s.charAt(j++)))
						return false;
					break;

				case WILDCARD:
					if (j++ >= jLen)
						return false;
					break;

        // Runs of '%' are collapsed in normalize(), so the next element is never PERCENT. A
        // trailing '%' matches any rest, including an empty one.
        case PERCENT:
					i++;
          if (i >= m_iLen) {
              return true;
          }
          while(j < jLen) {
              // Tries recursion only where the next pattern character equals s[j]. This assumes
              // the element after '%' is literal, which normalize() ensures by moving '_' before
              // '%'.
              if ((m_cLike[i] == s.charAt(j))) {
                  if (compareAt(s, i, j, jLen))
                      return true;
              }
              j++;
          }
          return false;
			}
			i++;
		}

		// if j==jlen then we compared the full string and it matched.
		if (j != jLen)
			return false;

		// compared full pattern and the string
		return true;
	}

	/** creates new string copy with ESCAPE and convert it to internal type */
	private void normalize(String s, boolean useEscape, char escape) {
		if (s == null)
			return;

		m_iLen = 0;
		int l = s.length();

		m_cLike = new char[l];
		m_iType = new int[l];

		boolean	bEscaping = false;
		boolean	bPercent = false;

		char	c;
		for(int i = 0; i < l; i++) {
			c = s.charAt(i);

			/*
			 * escaping enabled and last character was escape
			 * we current character as is (without escape)
			 */
			if (bEscaping == false) {

				/*
				 * escape:
				 * - escaping enabled
				 * - last character was not escape
				 * - current is escape char
				 * -> set escaping for next character
				 */
				if (useEscape) {
					if (c == escape) {
						bEscaping = true;
						continue;
					}
				}

				if (c == '_') {
					m_iType[m_iLen] = WILDCARD;
				} else if (c == '%') {
					// A second consecutive '%' is dropped, since "%%" matches the same as "%".
					if (bPercent)
						continue;
					bPercent = true;
					m_iType[m_iLen] = PERCENT;
				} else {
					bPercent = false;
				}
			} else {
				bPercent = false;
				bEscaping=false;
			}

			m_cLike[m_iLen++] = c;
		}

    // convert %_ combination to _%
    for(int i = 0; i < (m_iLen-1); i++) {
        // Only the types are swapped, not the chars. That is enough because WILDCARD and PERCENT
        // never compare their chars.
        if ((m_iType[i] == PERCENT) && (m_iType[i+1] == WILDCARD)) {
            m_iType[i] = WILDCARD;
            m_iType[i+1] = PERCENT;
        }
    }
  }

	//**************************************************************************
	//* members
	//**************************************************************************

	// internal type
	private static final int NORMAL = 0;
	private static final int WILDCARD = 1;
	private static final int PERCENT = 2;

    /** buffer of the pattern - without escape character */
	private char[] m_cLike;

    /** array to tell what it was before normalization */
	private int[] m_iType;

    /** array lenght */
	private int m_iLen;

  private boolean m_bIgnoreCase;
}
