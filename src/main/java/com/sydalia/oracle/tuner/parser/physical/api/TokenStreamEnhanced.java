/*
 * Sits between the lexer and the parser. Hidden tokens are kept from the parser through ANTLR's
 * hidden-token filter, while each visible token and the hidden tokens around it are appended to
 * the TokensFormatter in text order. The formatter therefore ends up with the full token sequence
 * up to the last token the parser has pulled.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;

import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

public class TokenStreamEnhanced extends TokenStreamHiddenTokenFilter {
	private TokensFormatter m_tokensFormatter;
	private boolean m_initialHiddenAdded;

	public TokenStreamEnhanced(TokenStream tokens, TokensFormatter list) {
		super(tokens);
		this.m_tokensFormatter = list;
	}

	public Token nextToken() throws TokenStreamException {
		TokenEnhanced next = (TokenEnhanced) super.nextToken();

		// add hidden tokens that precede the first visible token
		if (!m_initialHiddenAdded) {
			// Set before the loop, so the leading hidden tokens are added only on the first call.
			m_initialHiddenAdded = true;
			TokenEnhanced initialHidden = (TokenEnhanced) getInitialHiddenToken();
			while (initialHidden != null) {
				m_tokensFormatter.addLast(initialHidden);
				initialHidden = (TokenEnhanced) initialHidden.getHiddenAfter();
			}
		}

		// add regular
		m_tokensFormatter.addLast(next);

		// add hidden tokens after it
		TokenEnhanced hiddenToken = (TokenEnhanced) next.getHiddenAfter();
		// ANTLR's filter has linked the hidden tokens that follow next before returning it, so
		// this chain is complete.
		while (hiddenToken != null) {
			m_tokensFormatter.addLast(hiddenToken);
			hiddenToken = (TokenEnhanced) hiddenToken.getHiddenAfter();
		}

		return next;
	}
}
