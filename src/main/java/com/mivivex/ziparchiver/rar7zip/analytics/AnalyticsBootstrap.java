/*
 * Starts the Flurry agent and hooks up its remote configuration. A static initializer fills a
 * two-entry string table. start then picks entry 0 as the agent key, or entry 1 when
 * DebugLogger.enabled is set, and builds the agent. It registers a FlurryConfigHandler on the
 * shared FlurryConfig and only then calls fetchConfig, so the handler is in place before fetch
 * results arrive.
 */
package com.mivivex.ziparchiver.rar7zip.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;

public class AnalyticsBootstrap {
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        int length = ""
                .length();
        int index = 0;
        // The first chunk's length is fixed at 20; each later length is the char just after the
        // previous chunk, and the pos++ at the top of the loop steps past that char.
        char chunkLength = '\u0014';
        int pos = -1;
        while (true) {
            pos++;
            int end = chunkLength + pos;
            String value = decodeChars(toXorChars(""
                    .substring(pos, end)));
            int next = index + 1;
            decoded[index] = value;
            if (end >= length) {
                break;
            }
            chunkLength = ""
                    .charAt(end);
            pos = end;
            index = next;
        }
        strings = decoded;
    }

    public static void start(Context context) {
        try {
            String apiKey = strings[0];
            if (DebugLogger.enabled) {
                apiKey = strings[1];
            }
            new FlurryAgent.Builder().build(context, apiKey);
            FlurryConfig config = FlurryConfig.getInstance();
            FlurryConfigHandler handler = new FlurryConfigHandler(context, config);
            config.registerListener(handler);
            config.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * XORs each char with a key chosen by index mod 7, then interns the result; for example index
     * 8 has mod 1 and is XORed with '['.
     */
    private static String decodeChars(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            char c = chars[i];
            int mod = i % 7;
            chars[i] = (char) (c ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? (mod == 4 || mod == 5) ? 'u' : 'Q' : '_' : 'H' : '[' : '\"'));
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'Q');
        }
        return chars;
    }
}
