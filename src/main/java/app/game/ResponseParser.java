/*
 * Parses a line-based server reply into one static key-value map, which the typed getters then
 * read. parseResponse must run first; each call clears the old values, and a reply whose first
 * line is neither accepted status word leaves the map empty.
 */
package app.game;

import java.util.HashMap;
import app.asset.PlatformUtility;

public abstract class ResponseParser {
    
    /**
     * A missing key or non-numeric text returns 0, because parseInt of null or of bad text throws
     * and the catch swallows it.
     */
    public static int getInt(String string) {
        try {
            return Integer.parseInt( (String) values.get(string) );
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLong(String string) {
        try {
            return Long.parseLong( (String) values.get(string) );
        } catch (Exception e) {
            return 0l;
        }
    }

    public static String getString(String string) {
        return values.get(string) == null ? "" : (String) values.get(string);
    }

    private static HashMap values = new HashMap();

    public static void parseResponse(String val) {
        values.clear();
        String strings[] = PlatformUtility.splitKeep(val, "\n");

        if(strings != null) {
            if(
                strings[0].trim().equals("LOAD_GAME_DATA_OK") ||
                strings[0].trim().equals("ACTION_OK")
            ) {
                for(int i=1; i < strings.length; i++) {
                    try {
                        String tl = strings[i].trim();
                        if(tl.startsWith("LF2JsonData")) {
                            // Keeps everything after the key plus one separator character, so this
                            // value may itself contain colons.
                            String ttl = tl.substring("LF2JsonData".length() + 1);
                            values.put("LF2JsonData", ttl);
                        } else {  
                            String str[] = PlatformUtility.splitKeep(tl, ":");
                            // Other lines are kept only when they split into exactly two parts;
                            // any other line, or an exception on a line, skips that line alone.
                            if(str != null && str.length == 2) {
                                values.put(str[0], str[1]);
                            }
                        }
                    } catch(Exception e) {}
                }
            }
        }
    }
}
