package com.mivivex.ziparchiver.rar7zip.contructor;

/**
 * The stored native ad configuration (see DSha.getNtOb): the network type and the unit id.
 */
public class NtOb {
    private String type;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
