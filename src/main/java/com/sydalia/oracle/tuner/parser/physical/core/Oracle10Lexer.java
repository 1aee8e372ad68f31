package com.sydalia.oracle.tuner.parser.physical.core;

import antlr.ANTLRHashString;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import com.sydalia.oracle.tuner.parser.physical.api.TokenEnhanced;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Oracle SQL lexer. Every character of the text ends up in exactly one token, white space,
 * new lines and comments included, so the formatter can rebuild the full text from the tokens.
 * Keywords are matched case-insensitively through the literals table built from the parser's
 * token names; a word that is not a keyword is an IDENTIFIER_INTERNAL.
 */
public class Oracle10Lexer extends CharScanner implements Oracle10ParserTokenTypes, TokenStream {

	/**
	 * Offset of the next character; tokens are made with their end offset, which the token
	 * turns into its start offset when its text is set.
	 */
	private int m_offset = 1;

	public Oracle10Lexer(Reader in) {
		this(new CharBuffer(in));
	}

	public Oracle10Lexer(InputBuffer ib) {
		this(new LexerSharedInputState(ib));
	}

	public Oracle10Lexer(LexerSharedInputState state) {
		super(state);
		caseSensitiveLiterals = false;
		setCaseSensitive(true);
		literals = new Hashtable();
		String[] names = Oracle10Parser._tokenNames;
		for (int type = 0; type < names.length; type++) {
			String name = names[type];
			if (name.length() > 2 && name.charAt(0) == '"') {
				literals.put(new ANTLRHashString(name.substring(1, name.length() - 1), this), Integer.valueOf(type));
			}
		}
	}

	/**
	 * Sets the offset of the first character of the text.
	 */
	public void setOffset(int offset) {
		m_offset = offset;
	}

	public int getOffset() {
		return m_offset;
	}

	public void consume() throws CharStreamException {
		super.consume();
		m_offset++;
	}

	protected Token makeToken(int type) {
		Token token = super.makeToken(type);
		if (token instanceof TokenEnhanced) {
			((TokenEnhanced) token).setOffset(m_offset);
		}
		return token;
	}

	public Token nextToken() throws TokenStreamException {
		try {
			resetText();
			int type = scanToken();
			Token token = makeToken(type);
			if (type != EOF) {
				token.setText(getText());
			}
			return token;
		} catch (NoViableAltForCharException e) {
			throw new TokenStreamRecognitionException(e);
		} catch (CharStreamException e) {
			throw new TokenStreamIOException(new java.io.IOException(e.getMessage()));
		}
	}

	private static boolean isLetter(char c) {
		return Character.isLetter(c) && c != EOF_CHAR;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isWordPart(char c) {
		return isLetter(c) || isDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private int scanToken() throws CharStreamException, NoViableAltForCharException {
		char c = LA(1);
		switch (c) {
		case EOF_CHAR:
			return EOF;
		case ' ':
		case '\t':
		case '\f':
			while (LA(1) == ' ' || LA(1) == '\t' || LA(1) == '\f') {
				consume();
			}
			return WS;
		case '\r':
			consume();
			if (LA(1) == '\n') {
				consume();
			}
			newline();
			return NEWLINE;
		case '\n':
			consume();
			newline();
			return NEWLINE;
		case '-':
			if (LA(2) == '-') {
				int type = LA(3) == '+' ? HINT_SQL_COMMENT : SQL_COMMENT;
				while (LA(1) != '\n' && LA(1) != '\r' && LA(1) != EOF_CHAR) {
					consume();
				}
				return type;
			}
			consume();
			return MINUS;
		case '/':
			if (LA(2) == '*') {
				int type = LA(3) == '+' ? HINT_C_COMMENT : C_COMMENT;
				consume();
				consume();
				while (!(LA(1) == '*' && LA(2) == '/')) {
					if (LA(1) == EOF_CHAR) {
						throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
					}
					if (LA(1) == '\n') {
						newline();
					}
					consume();
				}
				consume();
				consume();
				return type;
			}
			consume();
			return SLASH;
		case '\'':
			scanQuoted('\'');
			return QUATED_STRING;
		case '"':
			scanQuoted('"');
			return DOUBLE_QUATED_STRING;
		case ':':
			consume();
			if (LA(1) == '"') {
				scanQuoted('"');
				return BIND_VARIABLE;
			}
			if (isWordPart(LA(1))) {
				while (isWordPart(LA(1))) {
					consume();
				}
				return BIND_VARIABLE;
			}
			return COLON;
		case '?':
			consume();
			return QUESTION_MARK;
		case '(':
			consume();
			return PARENTHESIS_OPEN;
		case ')':
			consume();
			return PARENTHESIS_CLOSE;
		case ',':
			consume();
			return COMMA;
		case ';':
			consume();
			return SEMICOLON;
		case '*':
			consume();
			return ASTERISK;
		case '+':
			consume();
			return PLUS;
		case '@':
			consume();
			return AT;
		case '#':
			consume();
			return HASH_MARK;
		case '|':
			consume();
			if (LA(1) == '|') {
				consume();
				return CONCAT;
			}
			return HALF_CONCAT;
		case '=':
			consume();
			return COMPARISON_OPERATOR;
		case '<':
			consume();
			if (LA(1) == '>') {
				consume();
				return NOT_EQUAL;
			}
			if (LA(1) == '=') {
				consume();
			}
			return COMPARISON_OPERATOR;
		case '>':
			consume();
			if (LA(1) == '=') {
				consume();
			}
			return COMPARISON_OPERATOR;
		case '!':
		case '^':
		case '~':
			consume();
			if (LA(1) == '=') {
				consume();
				return NOT_EQUAL;
			}
			if (c == '!') {
				return EXCLAMATION_MARK;
			}
			throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
		case '.':
			if (isDigit(LA(2))) {
				consume();
				scanNumberRest();
				return NUMBER_STARTING_WITH_DOT;
			}
			consume();
			return DOT;
		default:
			break;
		}

		if (isDigit(c)) {
			while (isDigit(LA(1))) {
				consume();
			}
			if (LA(1) == '.' && LA(2) != '.') {
				consume();
			}
			scanNumberRest();
			return NUMBER;
		}

		if (isLetter(c)) {
			// national and alternative quoting: N'..', Q'[..]', NQ'[..]'
			char c2 = Character.toLowerCase(LA(2));
			if ((c == 'n' || c == 'N') && LA(2) == '\'') {
				consume();
				scanQuoted('\'');
				return QUATED_STRING;
			}
			if ((c == 'q' || c == 'Q') && LA(2) == '\'') {
				scanAlternativeQuoted();
				return QUATED_STRING;
			}
			if ((c == 'n' || c == 'N') && c2 == 'q' && LA(3) == '\'') {
				consume();
				scanAlternativeQuoted();
				return QUATED_STRING;
			}
			while (isWordPart(LA(1))) {
				consume();
			}
			return testLiteralsTable(IDENTIFIER_INTERNAL);
		}

		throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
	}

	/**
	 * Digits after the integer part or the dot, then an optional exponent and type suffix.
	 */
	private void scanNumberRest() throws CharStreamException {
		while (isDigit(LA(1))) {
			consume();
		}
		char e = LA(1);
		if ((e == 'e' || e == 'E') && (isDigit(LA(2)) || ((LA(2) == '+' || LA(2) == '-') && isDigit(LA(3))))) {
			consume();
			if (LA(1) == '+' || LA(1) == '-') {
				consume();
			}
			while (isDigit(LA(1))) {
				consume();
			}
		}
		char s = Character.toLowerCase(LA(1));
		if ((s == 'f' || s == 'd') && !isWordPart(LA(2))) {
			consume();
		}
	}

	/**
	 * A quoted text; a doubled quote inside stands for one quote.
	 */
	private void scanQuoted(char quote) throws CharStreamException, NoViableAltForCharException {
		consume();
		while (true) {
			char c = LA(1);
			if (c == EOF_CHAR) {
				throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
			}
			if (c == quote) {
				consume();
				if (LA(1) != quote) {
					return;
				}
			} else if (c == '\n') {
				newline();
			}
			consume();
		}
	}

	/**
	 * Q'x...x' text, where x is any character and the closing one pairs with an opening bracket.
	 */
	private void scanAlternativeQuoted() throws CharStreamException, NoViableAltForCharException {
		// the Q and the opening quote
		consume();
		consume();
		char open = LA(1);
		char close;
		switch (open) {
		case '[':
			close = ']';
			break;
		case '{':
			close = '}';
			break;
		case '(':
			close = ')';
			break;
		case '<':
			close = '>';
			break;
		default:
			close = open;
			break;
		}
		consume();
		while (!(LA(1) == close && LA(2) == '\'')) {
			if (LA(1) == EOF_CHAR) {
				throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
			}
			if (LA(1) == '\n') {
				newline();
			}
			consume();
		}
		consume();
		consume();
	}
}
