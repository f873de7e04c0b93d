package com.tallerix.engine;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Parses INI-style text into named sections of string key/value pairs and serves typed lookups on
 * them. The constructor splits the text at carriage returns or line feeds and strips trailing #
 * comments. Each [name] line opens a new section, and key=value lines go into the latest section.
 * Every getter goes through getStringOrDefault, so a missing section, a missing key or an empty
 * value all yield the default. The typed getters pass that string to GameApplet parse helpers.
 */
public class IniFile {

    /**
     * parsed INI sections: name to (key to value)
     */
    private Hashtable sections = new Hashtable();


    /**
     * Creates an empty INI file.
     */
    public IniFile() {
    }

    /**
     * Parses INI-format text into sections and key/value pairs.
     *
     * @param text the entire file contents
     */
    public IniFile(String text) {

        Hashtable current = null;
        int nl;
        int start = 0;

        do {
            // Whichever of CR or LF comes first ends the line, so CRLF endings produce an extra
            // empty line, which is skipped below.
            nl = text.indexOf('\r', start); // could be -1
            int lf = text.indexOf('\n', start);
            if (lf != -1 && (nl == -1 || lf < nl)) {
                nl = lf;
            }
            String line;
            if (nl == -1) {
                line = text.substring(start, text.length()).trim();
            } else {
                line = text.substring(start, nl).trim();
            }
            // When nl is -1 this sets start to 0, but parsing still stops, because continue in a
            // do-while still tests nl != -1.
            start = nl + 1;
            if (line.trim().length() == 0) {
                continue;
            } else {
                int commentStart;
                // Only the last # counts, and only when it is not the first character, so "a=1 #
                // x" becomes "a=1".
                commentStart = line.lastIndexOf('#');
                if (commentStart > 0) {
                    line = line.substring(0, commentStart).trim();
                }
                if (line.trim().length() == 0) {
                    continue;
                }
                if (line.charAt(0) == '[') {
                    int i = line.indexOf(']');
                    if (i > 0) {
                        // A repeated section name replaces the earlier map and drops its keys.
                        current = new Hashtable();
                        i = line.indexOf(']');
                        line = line.substring(1, i);
                        sections.put(line, current);
                        continue;
                    }
                }
                if (line.indexOf('=') > 0) {
                    // Pairs before any section header are ignored, lines starting with = are
                    // ignored, and a repeated key keeps its last value.
                    if (current != null) {
                        int equals = line.indexOf('=');
                        current.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                    }
                }
            }
        } while (nl != -1);
    }

    public boolean hasSection(String section) {
        return sections.containsKey(section);
    }

    public boolean hasKey(String section, String key) {
        Hashtable map = (Hashtable) sections.get(section);
        if (map == null) {
            return false;
        } else {
            return map.containsKey(key);
        }
    }

    public String getString(String section, String key) {
        return getStringOrDefault(section, key, null);
    }

    public String getStringOrDefault(String section, String key, String defaultValue) {
        Hashtable map = (Hashtable) sections.get(section);
        if (map == null) {
            return defaultValue;
        }
        String out = (String) map.get(key);
        if (out == null) {
            return defaultValue;
        }
        // An empty value, as in "key=", counts as unset.
        if (out.length() == 0) {
            return defaultValue;
        }
        return out;
    }

    public Enumeration getKeys(String section) {
        Hashtable map = (Hashtable) sections.get(section);
        if (map == null) {
            // A missing section gives null here rather than an empty enumeration.
            return null;
        }
        return map.keys();
    }

    public String getValue(String section, String key) {
        return getStringOrDefault(section, key, null);
    }

    public String getStringWithDefault(String section, String key, String def) {
        return getStringOrDefault(section, key, def);
    }

    public String[] getStringArray(String section, String key) {
        return GameApplet.splitList(getValue(section, key));
    }

    public boolean getBoolean(String section, String key) {
        return getBooleanOr(section, key, false);
    }

    public boolean getBooleanOr(String section, String key, boolean def) {
        return GameApplet.parseBooleanOr(getValue(section, key), def);
    }

    public int getInt(String section, String key) {
        return getIntOr(section, key, 0);
    }

    public int getIntOr(String section, String key, int def) {
        return GameApplet.parseIntOr(getValue(section, key), def);
    }

    public int[] getIntArray(String section, String key) {
        return GameApplet.parseIntArray(getValue(section, key));
    }

    public int[] getIntArrayOr(String section, String key, String def) {
        return GameApplet.parseIntArray(getStringWithDefault(section, key, def));
    }

    public float getFloat(String section, String key) {
        return getFloatOr(section, key, 0);
    }

    public float getFloatOr(String section, String key, float def) {
        return GameApplet.parseFloatOr(getValue(section, key), def);
    }

    public float[] getFloatArray(String section, String key) {
        return GameApplet.parseFloatArray(getValue(section, key));
    }

}
