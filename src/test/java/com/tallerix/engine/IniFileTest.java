/*
 * Checks IniFile parsing with CRLF and LF line ends, trimmed values, comments, and typed getters
 * with defaults.
 */
package com.tallerix.engine;

import static org.junit.Assert.*;

import org.junit.Test;

public class IniFileTest {
    @Test
    public void readsCrlfValues() {
        // "count= 42" must read as 42, so spaces around values are trimmed; "1, 2,3" is parsed the
        // same way.
        IniFile ini = new IniFile("[one]\r\nname=Stage One\r\ncount= 42\r\n\r\n[two]\r\nxy=1, 2,3\r\n");
        assertEquals("Stage One", ini.getString("one", "name"));
        assertEquals(42, ini.getInt("one", "count"));
        assertArrayEquals(new int[] {1, 2, 3}, ini.getIntArray("two", "xy"));
        assertArrayEquals(new int[] {5, 6}, ini.getIntArrayOr("two", "missing", "5,6"));
        // A key from another section gives null.
        assertNull(ini.getString("one", "xy"));
    }

    @Test
    public void readsLfLinesCommentsAndSpacedKeys() {
        // The '#' starts a comment, cutting "Stage# title" to "Stage".
        IniFile ini = new IniFile("[one]\nname=Stage# title\n\n[two]\ncount = 42\n");
        assertEquals("Stage", ini.getString("one", "name"));
        assertEquals(42, ini.getInt("two", "count"));
        assertFalse(ini.hasKey("one", "count"));
    }
}
