/*
 * Finds hint comments among the hidden tokens that follow a token and turns them into a Hints
 * model. The text of each comment is stripped of its markers and parsed by a separate Parser. It
 * is then wrapped in formatting tokens that rebuild the comment, so the original comment location
 * can be replaced. Comments that fail to parse are skipped, and the hints from all the others are
 * merged into one object.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import antlr.CommonHiddenStreamToken;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parser.physical.api.TokenEnhanced;
import com.sydalia.oracle.tuner.parser.physical.core.Oracle10ParserTokenTypes;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFactory;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

public class HintsFactory {

    /**
     * Walks the hidden-token chain until it ends, and returns null when no comment in it yields
     * hints.
     */
    public static Hints getHints(TokenEnhanced token) {
        CommonHiddenStreamToken nextHiddenTok = token.getHiddenAfter();
        Hints retHints = null;
        Hints hints = null;
        while (nextHiddenTok != null) {

            int tokenType = nextHiddenTok.getType();

            // "--" line comment or "/* */" block comment
            if (tokenType == Oracle10ParserTokenTypes.HINT_SQL_COMMENT
                    || tokenType == Oracle10ParserTokenTypes.HINT_C_COMMENT) {

                hints = HintsFactory.analyzeHintToken(nextHiddenTok);
                if (hints != null) {

                    if (retHints == null) {
                        retHints = new Hints();
                        // The merged object takes its offset from the first comment that parsed,
                        // not from later ones.
                        retHints.setOffsetOnce(nextHiddenTok);
                    }

                    retHints.addHints(hints);
                }
            }
            nextHiddenTok = nextHiddenTok.getHiddenAfter();
        }
        return retHints;
    }

    private static Hints analyzeHintToken(CommonHiddenStreamToken token) {
        boolean isSqlComment = HintsFactory.isSqlComment(token);

        String text = HintsFactory.trimText(token.getText(), isSqlComment);

        try {
            TokenEnhanced pureHintToken = (TokenEnhanced) token;

            FormatInfo hintLocationToReplace = pureHintToken.getFormatInfo();
            // The start position adds 3 to the comment offset because trimText removed the
            // three-character opening marker, which keeps parsed positions aligned with the source
            // text.
            return HintsFactory.parseHint(text, isSqlComment, hintLocationToReplace,pureHintToken.getOffset() + 3);
        } catch (ParserException e) {
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Hints parseHint(String text, boolean isSqlComment,
            FormatInfo hintLocationToReplace, int startPos) throws Exception {
        Parser hintParser = new Parser(text, startPos);

        Hints hints = (Hints) hintParser.parseHints().getParsedObject();

        if (isSqlComment) {
            InterfaceFormatable tok = TokensFactory.get(TokensFormatter.TEXT, "--+");
            hintParser.getFormatData().addFirst(tok);
            hints.setFormatInfo(tok.getFormatInfo());
            hintParser.getFormatData().addLast(
                    TokensFactory.get(TokensFormatter.FORMATTED_NL, ""));
        } else {
            InterfaceFormatable tok = TokensFactory.get(TokensFormatter.TEXT, "/*+");
            hintParser.getFormatData().addFirst(tok);
            hints.setFormatInfo(tok.getFormatInfo());
            hintParser.getFormatData().addLast(
                    TokensFactory.get(TokensFormatter.TEXT, "*/"));
        }

        hints.addFormattReplaceData(hintLocationToReplace, hintParser
                .getFormatData());

        return hints;
    }

    private static boolean isSqlComment(CommonHiddenStreamToken token) {
        return token.getType() == Oracle10ParserTokenTypes.HINT_SQL_COMMENT;
    }

    private static String trimText(String text, boolean isSqlComment) {
        String result;
        if (isSqlComment) {
            result = text.substring(3);
        } else {
            result = text.substring(3, text.length() - 2);
        }

        return result;
    }
}
