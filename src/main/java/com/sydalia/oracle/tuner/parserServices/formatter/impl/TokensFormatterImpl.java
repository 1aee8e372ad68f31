/*
 * Keeps source tokens and format tokens in one list, lets format actions insert tokens before or
 * after the token with a given USN, and renders the list into indented text. Insertions go through
 * a shared cursor that remembers the last USN used; other lookups search circularly from that
 * cursor. Rendering is incremental: doFormat scans forward with a second cursor, appends each
 * token's text and caches where each USN starts, so repeat queries for passed USNs come from the
 * cache. initFormat must be called before inserting or rendering, and finalizeFormat renders
 * whatever remains.
 */
package com.sydalia.oracle.tuner.parserServices.formatter.impl;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.physical.core.Oracle10ParserTokenTypes;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatException;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatReplacerInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.oracle.tuner.util.LinkedList;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Hashtable;
import java.util.ListIterator;

/**
 * Main class of the format
 */
public class TokensFormatterImpl implements TokensFormatter
{

    /**
     * USN of EOF	
     */
    private static final int USN_EOF = -9999;
    
    /**
     * Ordered list of all tokens, source and format alike, that rendering walks from front to
     * back.
     */
    private LinkedList m_list;

    /**
     * False until initFormat runs; while it is false, addBefore, addAfter and doFormat throw
     * FormatException.
     */
    private boolean m_formatRunning;

    /**
     * Added to every offset returned by doFormat and getCurrOffset, so callers get positions in
     * the enclosing text rather than in m_formattedText.
     */
    private int m_startingOffset;

    private StringBuffer m_formattedText;

    private int m_initialIndent;

    /**
     * Set after a comment token so the next non-whitespace token starts on a new line; a
     * FORMATTED_NL in between writes the newline itself and clears the flag.
     */
    private boolean m_pendingNL;

    /**
     * Indentation passed to getTabs; raised and lowered by the text length of INDENT_IN and
     * INDENT_OUT tokens.
     */
    private int m_currIndent;

    /**
     * m_currFormatPos is the insertion cursor and the starting point of searches; m_currScanPos is
     * the rendering cursor, sitting just before the next token doFormat will render.
     */
    private ListIterator m_currFormatPos, m_currScanPos;

    /**
     * USN of the last successful insertion, or -1 when there is none. While it matches,
     * m_currFormatPos sits just before that token, which lets the insert and locate fast paths
     * step forward instead of searching.
     */
    private int m_lastUsn;
    private Hashtable m_savedPositionsTable; // maps formatted token usn -> its
                                                // offset in the formatted text

    public TokensFormatterImpl()
    {
        m_list = new LinkedList();
        m_formatRunning = false;
        m_startingOffset = 0;
        m_formattedText = new StringBuffer();
        m_initialIndent = 0;
        m_pendingNL = false;
        m_currFormatPos = listIterator();
        m_currScanPos = listIterator();
        m_lastUsn = -1;
        m_savedPositionsTable = new Hashtable();
    }

    private ListIterator listIterator()
    {
        return m_list.listIterator();
    }

    public void addFirst(InterfaceFormatable o)
    {
        m_list.add(0, o);
    }

    public void addLast(InterfaceFormatable o)
    {
        m_list.add(o);
    }

    public void addBefore(int usn, InterfaceFormatable o) throws FormatException
    {
        addByDirection(usn, o, false);
    }

    public void addAfter(int usn, InterfaceFormatable o) throws FormatException
    {
        addByDirection(usn, o, true);
    }

    /**
     * Returns an iterator placed just after the token with the given USN, so its previous() yields
     * that token, or null when the search fails.
     */
    public ListIterator locate(int usn)
    {
        ListIterator pos;

        // A repeat lookup of the last found usn starts from a copy of the shared cursor; next()
        // moves the copy past that token, matching what find returns.
        if (usn == m_lastUsn)
        {
            pos = LinkedList.duplicate(m_currFormatPos);
            pos.next();
        }
        else
        {
            pos = find(m_currFormatPos, usn);
        }

        return pos;
    }

    public boolean replace(FormatReplacerInfo replacer)
    {
        return replace(replacer.getExtendLocation().getUSN(), replacer.getExtendData());
    }

    public boolean replace(int usn, TokensFormatter other)
    {
        return replace(usn, usn, other);
    }

    /**
     * Adds other's list just before the startUsn token, then deletes the tokens from startUsn
     * through the first token with endUsn, or to the end of the list if endUsn never appears.
     */
    public boolean replace(int startUsn, int endUsn, TokensFormatter other)
    {
        ListIterator pos = find(m_currFormatPos, startUsn);
        boolean cont = true;
        InterfaceFormatable token;
        TokensFormatterImpl otherImpl = (TokensFormatterImpl) other;

        if (pos == null)
        {
            return false;
        }

        // Stepping back puts the cursor before the startUsn token, so the added content precedes
        // it and the first next() in the loop returns startUsn itself.
        pos.previous();
        pos.add(otherImpl.m_list);

        while (pos.hasNext() && cont)
        {
            token = (InterfaceFormatable) pos.next();

            if (token.getUSN() == endUsn)
            {
                cont = false;
            }

            // Each visited token is removed, including the one with endUsn; when startUsn equals
            // endUsn, only that one token goes.
            pos.remove();
        }

        return true;
    }

    /**
     * Deletes up to length tokens, starting with the one that has the given USN, and returns the
     * USN of the first token left after them, or -1. Example: USNs 1, 2, 3, 4 and remove(2, 2)
     * delete 2 and 3 and return 4, while length 0 deletes nothing and returns 2.
     */
    public int remove(int usn, int length)
    {
        ListIterator pos = find(m_currFormatPos, usn);
        InterfaceFormatable token;

        int count;

        if (pos == null)
        {
            return -1;
        }
        else
        {
            pos.previous();

            for (count = length; pos.hasNext() && count > 0; count--)
            {
                pos.next();
                pos.remove();
            }

            if (pos.hasNext())
            {
                token = (InterfaceFormatable) pos.next();
                return token.getUSN();
            }
            else
            {
                return -1;
            }
        }
    }

    /**
     * Circular search on a copy of from, so the shared cursor doesn't move. On reaching the end it
     * restarts at the list head, and the cap of size() visits checks each token once: with five
     * tokens and from before the fourth, it checks 4, 5, 1, 2, 3. On success the iterator is left
     * just after the match.
     */
    private ListIterator find(ListIterator from, int usn)
    {
        ListIterator pos;
        int max = m_list.size(), cnt = 0;
        boolean found = false;
        InterfaceFormatable token;

        if (usn == 0)
        {
            return null;
        }

        pos = LinkedList.duplicate(from);

        while (cnt < max)
        {
            ++cnt;

            if (!pos.hasNext())
            {
                pos = listIterator();
            }

            token = (InterfaceFormatable) pos.next();

            if (token.getUSN() == usn)
            {
                found = true;
                break;
            }
        }

        if (!found)
        {
            pos = null;
        }

        return pos;
    }

    /**
     * Inserts o beside the usn token and, in both directions, leaves m_currFormatPos just before
     * that token, which is the position the fast path below relies on.
     */
    private void addByDirection(int usn, InterfaceFormatable o, boolean after) throws FormatException
    {
        ListIterator pos;

        if (!m_formatRunning)
        {
            throw new FormatException("Format not started.");
        }

        if (usn == m_lastUsn)
        {
            // Fast path on the shared cursor itself, not a copy: next() steps over the token,
            // giving the same position find returns.
            pos = m_currFormatPos;
            pos.next();
        }
        else
        {
            pos = find(m_currFormatPos, usn);
        }

        if (pos != null)
        {
            m_currFormatPos = pos;
            m_lastUsn = usn;

            if (!after)
            {
                m_currFormatPos.previous();
            }

            m_currFormatPos.add(o);

            if (after)
            {
                // add() left the cursor after o; two steps back bring it before the usn token.
                // Example: A(5) B with addAfter(5, X) gives A X B, then addAfter(5, Z) gives A Z X
                // B.
                m_currFormatPos.previous();
                m_currFormatPos.previous();
            }
        }
        else
        {
            throw new FormatException("USN does not exist.");
        }
    }
    
    /**
     * Prints each token's text, USN, type and offset to standard output, showing <format> for
     * tokens with blank text.
     */
    private void printList()
    {
        ListIterator it = listIterator();
        InterfaceFormatable token;

        while (it.hasNext())
        {
            token = (InterfaceFormatable) it.next();
            System.out
                    .println((token.getText() != null && token.getText().trim().length() > 0 ? token.getText()
                            : "<format>")
                            + "  USN:" + token.getUSN() + "  Type:" + token.getType() + "  Offset:" + token.getOffset());
        }
    }

    /**
     * Performs formatting up to token usn
     */
    public int doFormat(int usn) throws FormatException
    {
        int result;

        // USN 0 is logged and answered with 0, without m_startingOffset added.
        if (usn == 0)
        {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
                    "TokensFormatterImpl-doFormat: try to format object with USN = 0 (the scanned text (with out last token): "+m_formattedText
                            +')');
            return 0;
        }

        int max = m_list.size(), cnt = 0;
        boolean reached = false;
        InterfaceFormatable token, prevToken = null;
        String formatted;
        int tokenUsn;
        Integer currentUsn, usn_i = new Integer(usn), savedPosition;

        // USN_EOF is negative, so it never reads the cache. Example: with starting offset 100 and
        // tokens keyword(1), WS(2), X(3), doFormat(3) writes the keyword at 0 and a space at its
        // length L, then returns L+1+100; a later doFormat(2) returns the cached L plus 100.
        if (usn > 0)
        {
            savedPosition = (Integer) m_savedPositionsTable.get(usn_i);

            if (savedPosition != null)
            {
                // we were there before
                return savedPosition.intValue() + m_startingOffset;
            }
        }

        // Recovers the last rendered token so spacing stays correct across calls; next() then
        // restores the cursor.
        if (m_currScanPos.hasPrevious())
        {
            Object o = m_currScanPos.previous();

            if (o != null)
            {
                prevToken = ((InterfaceFormatable) o);
            }

            m_currScanPos.next();
        }

        if (!m_formatRunning)
        {
            throw new FormatException("Format not started.");
        }

        while (cnt < max)
        {
            ++cnt;

            // At the end of the list, finalization stops. Any other target restarts rendering from
            // the first token with empty text, the initial indent and an empty cache, so a USN
            // behind the cursor is still reached within the cap.
            if (!m_currScanPos.hasNext())
            {
                if (usn == USN_EOF)
                {
                    break;
                }

                m_formattedText.delete(0, m_formattedText.length());
                m_currIndent = m_initialIndent;
                m_pendingNL = false;
                m_currScanPos = listIterator();
                m_savedPositionsTable.clear();
            }

            token = (InterfaceFormatable) m_currScanPos.next();
            tokenUsn = token.getUSN();

            if (tokenUsn == usn)
            {
                // The target isn't rendered; stepping back leaves it as the next token for the
                // following call.
                m_currScanPos.previous();
                reached = true;
                break;
            }

            result = m_formattedText.length();
            currentUsn = new Integer(tokenUsn);
            // Each token's start offset is cached before its text is appended.
            m_savedPositionsTable.put(currentUsn, new Integer(result));

            formatted = formatText(token, prevToken);
            m_formattedText.append(formatted);

            prevToken = token;
        }

        if (!reached && cnt == max && usn != USN_EOF)
        {
            throw new FormatException("USN does not exist.");
        }

        // The target's start offset is cached as well; for USN_EOF this is the length of the whole
        // text.
        result = m_formattedText.length();
        m_savedPositionsTable.put(usn_i, new Integer(result));

        return result + m_startingOffset;
    }

    /**
     * Resets indent, text, both cursors, the cache and the last USN, and always returns true.
     */
    public boolean initFormat(int startOffset, int initialIndentation)
    {
        m_startingOffset = startOffset;
        m_initialIndent = initialIndentation;
        m_formatRunning = true;

        m_currIndent = m_initialIndent;
        m_formattedText = new StringBuffer();
        m_pendingNL = false;
        m_currFormatPos = listIterator();
        m_currScanPos = listIterator();
        m_savedPositionsTable.clear();
        m_lastUsn = -1;

        return true;
    }

    public void finalizeFormat() throws FormatException
    {
        // USN_EOF makes doFormat render every token left after the scan cursor and stop at the
        // list end instead of wrapping or throwing.
        doFormat(USN_EOF);
    }

    public String getFormattedText()
    {
        return m_formattedText.toString();
    }

    public int getCurrOffset()
    {
        // Absolute offset just past the text rendered so far.
        return getFormattedText().length() + m_startingOffset;
    }

    public int getStartingOffset()
    {
        return m_startingOffset;
    }

    public String reformat(int startOffset, int initialIndentation)
    {
        // Renders the whole list from the start and returns null if a FormatException escapes.
        initFormat(startOffset, initialIndentation);
        try
        {
            finalizeFormat();
            return getFormattedText();
        }
        catch (FormatException e)
        {
            return null;
        }
    }

    private String formatText(InterfaceFormatable token, InterfaceFormatable prevToken)
    {
        // Returns the text for one token and updates m_currIndent and m_pendingNL along the way;
        // prevType is 0 when there is no previous token.
        int type = token.getType(), prevType = prevToken == null ? 0 : prevToken.getType();
        String ret;

        // ......................... Indent ..............................
        if (type == TokensFormatter.INDENT_IN)
        {
            // Indent tokens emit nothing and change the indent by their text length; a
            // four-character INDENT_IN adds 4.
            m_currIndent += token.getText().length();
            ret = "";
        }
        // ......................... Unindent ............................
        else if (type == TokensFormatter.INDENT_OUT)
        {
            m_currIndent -= token.getText().length();
            ret = "";
        }
        // ......................... Insert NL ...........................
        else if (type == TokensFormatter.FORMATTED_NL)
        {
            ret = '\n' + getTabs(m_currIndent);
            m_pendingNL = false;
        }
        // ......................... Insert Space ........................
        else if (isWS(type))
        {
            // Whitespace becomes one space, or nothing after other whitespace-like tokens or a
            // comment, so a WS token right after a FORMATTED_NL emits nothing.
            ret = !isWS(prevType) && !isComment(prevType) ? " " : "";
        }
        // ............................ Proceed .........................
        else
        {
            ret = "";

            // A newline owed by an earlier comment is written before this token's text.
            if (m_pendingNL)
            {
                ret = "\n" + getTabs(m_currIndent);
            }

            m_pendingNL = false;

            // line comments force a new line before the next token
            if (type == Oracle10ParserTokenTypes.HINT_C_COMMENT || type == Oracle10ParserTokenTypes.C_COMMENT || type == Oracle10ParserTokenTypes.SQL_COMMENT
                    || type == Oracle10ParserTokenTypes.HINT_SQL_COMMENT)
            {
                ret += token.getText();
                m_pendingNL = true;
            }
            else
            {
                ret += token.getText();
            }
        }

        return ret == null ? "" : ret;
    }

    private boolean isWS(int type)
    {
        boolean ret = false;

        // Format tokens and EOF count as whitespace alongside real whitespace, for the spacing
        // rule in formatText.
        switch (type)
        {
        case TokensFormatter.FORMATTED_NL:
        case TokensFormatter.INDENT_IN:
        case TokensFormatter.INDENT_OUT:
        case Oracle10ParserTokenTypes.EOF:
        case Oracle10ParserTokenTypes.NEWLINE:
        case Oracle10ParserTokenTypes.WS:
        case Oracle10ParserTokenTypes.WS_LOOP:
            ret = true;
            break;
        }

        return ret;
    }

    private boolean isComment(int type)
    {
        boolean ret = false;

        switch (type)
        {
        case Oracle10ParserTokenTypes.HINT_SQL_COMMENT:
        case Oracle10ParserTokenTypes.HINT_C_COMMENT:
        case Oracle10ParserTokenTypes.SQL_COMMENT:
        case Oracle10ParserTokenTypes.C_COMMENT:
            ret = true;
            break;
        }

        return ret;
    }

    private static String getTabs(int indent)
    {
        // Negative indentation, which arises when INDENT_OUT tokens outweigh INDENT_IN ones, is
        // clamped to zero and logged.
        if (indent < 0)
        {
            indent = 0;
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
                    "TokensFormatterImpl-getTabs: accepted negative indent value");
        }

        return StringManipulation.getTabs(indent);
    }

	public FormatInfo getFirstFormatInfo()
	{
		InterfaceFormatable token;
		ListIterator it;

		if (m_list == null)
		{
			return null;
		}

		// Reads the first token in the list and returns its format info.
		it = m_list.listIterator();

		token = (InterfaceFormatable) it.next();
		return token.getFormatInfo();
	}
    
}
