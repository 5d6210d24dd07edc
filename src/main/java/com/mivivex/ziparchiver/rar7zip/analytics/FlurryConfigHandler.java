/*
 * Reacts to Flurry remote-config events for one context. The fetch callbacks only log, except
 * onFetchSuccess, which also activates the fetched values. onActivateComplete then reads two
 * config strings that share one default. When the second differs from that default, it is turned
 * into a JSON object, and up to three optional values from it are passed to ky.a(context). The
 * static initializer fills a twelve-entry string table from two source strings, switching to the
 * second when the first runs out.
 */
package com.mivivex.ziparchiver.rar7zip.analytics;

import android.content.Context;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.flurry.sdk.ky;
import com.flurry.sdk.kz;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;

import org.json.JSONObject;

final class FlurryConfigHandler implements FlurryConfigListener {
    private static final String[] strings;
    final Context context;
    final FlurryConfig config;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[12];
        int length = ""
                .length();
        char chunkLength = '\u0010';
        int index = 0;
        String source = "";
        int pos = -1;
        outer:
        while (true) {
            pos++;
            // A chunk's length comes from the char just before it, except for the first chunk of
            // each source, whose length is set directly.
            String chunk = source.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                String value = decodeChars(toXorChars(chunk));
                if (pass != 0) {
                    int next = index + 1;
                    decoded[index] = value;
                    pos += chunkLength;
                    if (pos < length) {
                        chunkLength = source.charAt(pos);
                        index = next;
                        break;
                    }
                    // Switching sources resets pos to -1 and sets pass to 0, so from here on the
                    // else branch stores chunks and finishes the table when the second source
                    // ends.
                    source = "";
                    length = "".length();
                    index = next;
                    pos = -1;
                    chunkLength = '\u001b';
                } else {
                    int next = index + 1;
                    decoded[index] = value;
                    pos += chunkLength;
                    if (pos >= length) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = source.charAt(pos);
                    index = next;
                }
                pos++;
                chunk = source.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
    }

    FlurryConfigHandler(Context context, FlurryConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void onActivateComplete(boolean isCache) {
        DebugLogger.getInstance().logLong(strings[6]);
        try {
            // Runs before any config value is read, so it takes effect even if the parsing below
            // fails.
            ky.a(this.context).j(kz.a());
            String mediaConfig = this.config.getString(strings[7], strings[3]);
            String bannerConfig = this.config.getString(strings[9], strings[3]);
            mediaConfig.equals(strings[3]);
            // getString returns the default when the key is absent, so a missing or default value
            // leaves everything below untouched.
            if (!bannerConfig.equals(strings[3])) {
                JSONObject json = new JSONObject(kz.a(bannerConfig, strings[4]));
                if (json.has(strings[8])) {
                    String updateUrl = json.getString(strings[8]);
                    ky.a(this.context).f(updateUrl);
                    DebugLogger.getInstance().logLong(strings[0] + updateUrl);
                }
                // Each key is applied only when present; a present value that getInt cannot read
                // as a number throws and skips the keys after it.
                if (json.has(strings[11])) {
                    int timeout = json.getInt(strings[11]);
                    ky.a(this.context).p(timeout);
                }
                if (json.has(strings[2])) {
                    int frequency = json.getInt(strings[2]);
                    ky.a(this.context).q(frequency);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFetchError(boolean isRetrying) {
        DebugLogger.getInstance().logLong(strings[5]);
    }

    @Override
    public void onFetchNoChange() {
        DebugLogger.getInstance().logLong(strings[1]);
    }

    @Override
    public void onFetchSuccess() {
        DebugLogger.getInstance().logLong(strings[10]);
        // The result of activation is reported back through onActivateComplete.
        this.config.activateConfig();
    }

    /**
     * Uses the same scheme as the other string tables with its own seven-char key; for example
     * index 10 has mod 3 and is XORed with 'z'.
     */
    private static String decodeChars(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            char c = chars[i];
            int mod = i % 7;
            chars[i] = (char) (c ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? '\n' : 'P' : 'e' : 'z' : 'D' : 'M' : '8'));
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '\n');
        }
        return chars;
    }
}
