/*
 * Round-trips of Preferences, which packs its values into one text with "}" after each value,
 * written out with returnBuffer and parsed again by a new Preferences.
 */
package com.obvolix.gifsviewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PreferencesTest {

    private static Preferences read(Preferences written) {
        // Parses a fresh instance from the written text, so assertions see what the buffer holds,
        // not the old object's state.
        return new Preferences(new StringBuffer(new String(written.returnBuffer())));
    }

    @Test
    public void fieldsArePackedWithTheSeparatorAndReadBack() {
        Preferences prefs = new Preferences(new StringBuffer("a}7}c}"));

        assertEquals("a}7}c}", new String(prefs.returnBuffer()));
        assertEquals("c", read(prefs).getPref(2));
        assertEquals(7, read(prefs).getPrefInt(1));
        // A position past the end reads as "" or 0.
        assertEquals("", prefs.getPref(3));
        assertEquals(0, prefs.getPrefInt(3));
    }

    @Test
    public void aSeparatorInsideAValueSurvivesTheRoundTrip() {
        Preferences prefs = new Preferences(new StringBuffer("a}b}"));
        prefs.setPref(1, "x}y");

        Preferences back = read(prefs);
        // The separator inside the value does not split it into an extra field, so position 2 is
        // still past the end.
        assertEquals("x}y", back.getPref(1));
        assertEquals("", back.getPref(2));
    }

    @Test
    public void settingPastTheEndFillsTheListUpToThatPosition() {
        Preferences prefs = new Preferences(new StringBuffer("a}b}"));
        // Positions 2 and 3 are missing, so they take the same value: "z" three times.
        prefs.setPref(4, "z");
        assertEquals("a}b}z}z}z}", new String(prefs.returnBuffer()));

        // Likewise, positions 5, 6 and 7 all become 5.
        prefs.setPref(7, 5);
        assertEquals(5, prefs.getPrefInt(7));
        assertEquals("a}b}z}z}z}5}5}5}", new String(prefs.returnBuffer()));
    }
}
