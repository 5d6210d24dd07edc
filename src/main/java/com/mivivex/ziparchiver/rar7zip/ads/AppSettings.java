package com.mivivex.ziparchiver.rar7zip.ads;

/**
 * One ad placement as AnalyticsRouter reads it: the networks of the primary slot (userAgent), of
 * the fallback slot (secret) and of the secondary one (sourceUrl), and the unit ids of each.
 */
public class AppSettings {
    private String userAgent;
    private String secret;
    private String sourceUrl;
    private String schemaVersion;
    private String label;
    private String mimeType;
    private String note;
    private int retryCount;

    public String getUserAgent() {
        return userAgent;
    }

    public String getSecret() {
        return secret;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public String getLabel() {
        return label;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getNote() {
        return note;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
