/*
 * Switches the device locale and reloads the texts Translator keeps in static fields. tearDown
 * goes back to en-US and reloads, so no other test sees the texts these tests leave.
 */
package com.sonyericsson.walkmate.language;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class TranslatorTest {

    @After
    public void tearDown() {
        System.setProperty("microedition.locale", "en-US");
        Translator.initLocalizationSupport();
    }

    @Test
    public void localeWithoutTextsGetsEnglishAndAChangeIsReadAgain() {
        System.setProperty("microedition.locale", "de-AT");
        assertTrue(Translator.localeHasChanged());
        Translator.initLocalizationSupport();
        assertFalse(Translator.localeHasChanged());
        // de-AT has no file for the locale or for its language, so the English file answers.
        assertEquals("Mo", Translator.getMessage("JAVAAPPS_WM_MONDAY_TXT"));
        assertEquals("Exit", Translator.getMessage("JAVAAPPS_WM_EXIT_SK"));
        assertEquals("NO_SUCH_KEY", Translator.getMessage("NO_SUCH_KEY"));
        // xx has a text file of its own, found from xx-YY by its language
        System.setProperty("microedition.locale", "xx-YY");
        assertTrue(Translator.localeHasChanged());
        Translator.initLocalizationSupport();
        assertEquals("Xx", Translator.getMessage("JAVAAPPS_WM_MONDAY_TXT"));
        // Only the first file found is used, so a key missing from xx.txt comes back as the key
        // itself, not as English.
        assertEquals("JAVAAPPS_WM_EXIT_SK", Translator.getMessage("JAVAAPPS_WM_EXIT_SK"));
    }
}
