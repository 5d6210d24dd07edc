package com.mivivex.ziparchiver.rar7zip.ads;

/**
 * One ad placement as AnalyticsRouter reads it: the networks of the primary, the fallback and the
 * secondary slot, and the unit ids of each.
 */
public class AppSettings {
    private String primaryNetwork;
    private String fallbackNetwork;
    private String secondaryNetwork;
    private String primaryId;
    private String label;
    private String fallbackId;
    private String secondaryId;
    private int retryCount;

    public String getPrimaryNetwork() {
        return primaryNetwork;
    }

    public String getFallbackNetwork() {
        return fallbackNetwork;
    }

    public String getSecondaryNetwork() {
        return secondaryNetwork;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getLabel() {
        return label;
    }

    public String getFallbackId() {
        return fallbackId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
