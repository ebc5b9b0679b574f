package com.sonyericsson.walkmate.language;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Gives the texts of the device locale. They are read from the UTF-8 resource
 * /language/LOCALE.txt, one KEY=value a line: first for the whole locale (en-US), then for its
 * language (en), and else for English.
 */
public class Translator {

    // Locale of the texts that are loaded, null before the first load
    private static String loadedLocale;

    // Texts by key
    private static Hashtable messages;

    /**
     * Get the text of a key, loading the texts of the device locale when none are loaded.
     *
     * @param key Text key.
     * @return The text, or the key if it has none.
     */
    public static final String getMessage( String key ) {
        if( messages == null ) {
            initLocalizationSupport();
        }
        String text = (String) messages.get( key );
        return text == null ? key : text;
    }

    /**
     * Check if the device locale differs from the one whose texts are loaded.
     *
     * @return True if the texts need to be read again.
     */
    public static final boolean localeHasChanged() {
        return messages == null || !getLocale().equals( loadedLocale );
    }

    /**
     * Load the texts for the current device locale.
     */
    public static final void initLocalizationSupport() {
        String locale = getLocale();
        int separator = locale.indexOf( '-' );
        if( separator == -1 ) {
            separator = locale.indexOf( '_' );
        }
        Hashtable texts = loadTexts( locale );
        if( texts == null && separator != -1 ) {
            texts = loadTexts( locale.substring( 0, separator ) );
        }
        if( texts == null ) {
            texts = loadTexts( "en" );
        }
        messages = texts == null ? new Hashtable() : texts;
        loadedLocale = locale;
    }

    private static final String getLocale() {
        String locale = System.getProperty( "microedition.locale" );
        return locale == null ? "" : locale;
    }

    /**
     * Read one text resource.
     *
     * @param locale Locale or language.
     * @return Texts by key, or null if there is no resource for it.
     */
    private static final Hashtable loadTexts( String locale ) {
        InputStream inputStream = Translator.class.getResourceAsStream(
            new StringBuffer( "/language/" ).append( locale ).append( ".txt" ).toString() );
        if( inputStream == null ) {
            return null;
        }
        Hashtable texts = new Hashtable();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int length;
            while( ( length = inputStream.read( buffer ) ) != -1 ) {
                bytes.write( buffer, 0, length );
            }
            inputStream.close();
            String content = new String( bytes.toByteArray(), "UTF-8" );
            int start = 0;
            while( start < content.length() ) {
                int end = content.indexOf( '\n', start );
                if( end == -1 ) {
                    end = content.length();
                }
                String line = content.substring( start, end );
                int equals = line.indexOf( '=' );
                if( equals != -1 ) {
                    texts.put( line.substring( 0, equals ).trim(), line.substring( equals + 1 ).trim() );
                }
                start = end + 1;
            }
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
        }
        return texts;
    }
}
