package com.sydalia.shared.util.collection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LikeTest {

    @Test
    public void matchesTextAgainstSqlLikePatterns() {
        Like like = new Like("ps_%.log", Like.DEFAULT_ESCAPE_CHAR, false);
        assertTrue(like.compare("ps_agent.log"));
        assertTrue(like.compare("psX.log"));
        assertFalse(like.compare("ps.log"));
        assertFalse(like.compare("ps_agent.log.1"));
        assertFalse(like.compare("PS_agent.log"));
        assertFalse(like.compare(null));
    }

    @Test
    public void ignoresCaseWhenAsked() {
        Like like = new Like("Server%", Like.DEFAULT_ESCAPE_CHAR, true);
        assertTrue(like.compare("SERVER01"));
        assertTrue(like.compare("server"));
        assertFalse(like.compare("my-server"));
    }

    @Test
    public void escapedWildcardsMatchOnlyThemselves() {
        Like like = new Like("100\\%_done", Like.DEFAULT_ESCAPE_CHAR, false);
        assertTrue(like.compare("100%_done"));
        assertTrue(like.compare("100%xdone"));
        assertFalse(like.compare("1000xdone"));
    }

    @Test
    public void percentBeforeSingleWildcardsNeedsThatManyCharacters() {
        // "%__x" is reordered internally so that '%' is followed by a literal
        Like like = new Like("%__x", Like.DEFAULT_ESCAPE_CHAR, false);
        assertTrue(like.compare("abx"));
        assertTrue(like.compare("abcdx"));
        assertFalse(like.compare("ax"));
        Like any = new Like("%%", Like.DEFAULT_ESCAPE_CHAR, false);
        assertTrue(any.compare(""));
        assertTrue(any.compare("anything"));
        Like empty = new Like("", Like.DEFAULT_ESCAPE_CHAR, false);
        assertTrue(empty.compare(null));
        assertFalse(empty.compare("a"));
    }
}
