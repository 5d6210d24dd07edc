package com.mivivex.ziparchiver.rar7zip.analytics;

import android.app.Activity;
import android.view.ViewGroup;

import com.flurry.sdk.kp;
import com.flurry.sdk.kq;
import com.flurry.sdk.kr;
import com.flurry.sdk.kt;
import com.flurry.sdk.kw;
import com.flurry.sdk.kx;
import com.mivivex.ziparchiver.rar7zip.ads.AppSettings;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;

public class AnalyticsRouter {

    private static AnalyticsRouter instance;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[17];
        int length = ""
                .length();
        char chunkLength = '!';
        int index = 0;
        String source = "";
        int pos = -1;
        outer:
        while (true) {
            pos++;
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
                    source = "";
                    length = "".length();
                    index = next;
                    pos = -1;
                    chunkLength = '\u0006';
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

    public static AnalyticsRouter getInstance() {
        if (instance == null) {
            instance = new AnalyticsRouter();
        }
        return instance;
    }

    private static String decodeChars(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            char c = chars[i];
            int mod = i % 7;
            chars[i] = (char) (c
                    ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 99 : 66 : 50 : 53 : 93 : 14 : 105));
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x63);
        }
        return chars;
    }

    public void stopSessions() {
        kp.a().b();
        kq.a().b();
    }

    public void dispatchPrimary(Activity activity, AppSettings settings, ViewGroup container, ViewGroup fallbackContainer, int slotIdx, kt callback) {
        boolean fallThrough = ArchiveState.enabled;
        primary:
        {
            if (settings.getPrimaryNetwork().equalsIgnoreCase(strings[4])) {
                kx.a(activity).a(strings[15], strings[16], strings[2], strings[4]);
                kw.b(activity, strings[3], strings[14], strings[13]);
                kp.a().a(activity, container, settings, slotIdx, strings[12], callback);
                if (!fallThrough) {
                    break primary;
                }
            }
            if (settings.getPrimaryNetwork().equalsIgnoreCase(strings[7])) {
                kx.a(activity).a(strings[15], strings[16], strings[2], strings[7]);
                kw.b(activity, strings[3], strings[1], strings[13]);
                kr.a().a(activity, container, settings.getPrimaryId(), settings.getLabel(), slotIdx, strings[12], callback);
                if (!fallThrough) {
                    break primary;
                }
            }
            if (settings.getPrimaryNetwork().equalsIgnoreCase(strings[9])) {
                kx.a(activity).a(strings[15], strings[16], strings[2], strings[9]);
                kw.b(activity, strings[3], strings[11], strings[13]);
                kq.a().a(activity, container, settings.getPrimaryId(), settings.getLabel(), slotIdx, strings[12], callback);
            }
        }
        fallback:
        {
            if (settings.getFallbackNetwork().equalsIgnoreCase(strings[7])) {
                DebugLogger.getInstance().logLong(strings[0]);
                kx.a(activity).a(strings[6], strings[16], strings[2], strings[7]);
                kw.b(activity, strings[3], strings[1], strings[8]);
                kr.a().a(activity, fallbackContainer, settings.getFallbackId(), slotIdx, strings[12], settings.getRetryCount(), callback);
                if (!fallThrough) {
                    break fallback;
                }
            }
            if (settings.getFallbackNetwork().equalsIgnoreCase(strings[9])) {
                DebugLogger.getInstance().logLong(strings[5]);
                kx.a(activity).a(strings[6], strings[16], strings[2], strings[9]);
                kw.b(activity, strings[3], strings[11], strings[8]);
                kq.a().a(activity, fallbackContainer, settings.getFallbackId(), slotIdx, strings[12], settings.getRetryCount(), callback);
            }
        }
        if (DebugLogger.logLevel != 0) {
            ArchiveState.enabled = !fallThrough;
        }
    }

    public void dispatchSecondary(Activity activity, AppSettings settings, ViewGroup container, ViewGroup fallbackContainer, int slotIdx, kt callback) {
        boolean fallThrough = ArchiveState.enabled;
        primary:
        {
            if (settings.getFallbackNetwork().equalsIgnoreCase(strings[7])) {
                kx.a(activity).a(strings[6], strings[16], strings[2], strings[7]);
                kw.b(activity, strings[3], strings[1], strings[8]);
                kr.a().a(activity, container, settings.getFallbackId(), slotIdx, strings[10], settings.getRetryCount(), callback);
                if (!fallThrough) {
                    break primary;
                }
            }
            if (settings.getFallbackNetwork().equalsIgnoreCase(strings[9])) {
                kx.a(activity).a(strings[6], strings[16], strings[2], strings[9]);
                kw.b(activity, strings[3], strings[11], strings[8]);
                kq.a().a(activity, container, settings.getFallbackId(), slotIdx, strings[10], settings.getRetryCount(), callback);
            }
        }
        if (settings.getSecondaryNetwork().equalsIgnoreCase(strings[7])) {
            kx.a(activity).a(strings[6], strings[16], strings[2], strings[7]);
            kw.b(activity, strings[3], strings[1], strings[8]);
            kr.a().a(activity, fallbackContainer, settings.getSecondaryId(), slotIdx, strings[10], settings.getRetryCount(), callback);
            if (!fallThrough) {
                return;
            }
        }
        if (settings.getSecondaryNetwork().equalsIgnoreCase(strings[9])) {
            kx.a(activity).a(strings[6], strings[16], strings[2], strings[9]);
            kw.b(activity, strings[3], strings[11], strings[8]);
            kq.a().a(activity, fallbackContainer, settings.getSecondaryId(), slotIdx, strings[10], settings.getRetryCount(), callback);
        }
    }
}
