/*
 * Plain holder for the full-ad config built by DSha.getFullOb: the splash and full_xen slot
 * settings and the optional iron string passed to ZipManager.initIron.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

public class Fbas {
    private ObA splash;
    private ObA full_xen;
    private String iron;

    public ObA getSplash() {
        return splash;
    }

    public void setSplash(ObA splash) {
        this.splash = splash;
    }

    public ObA getFull_xen() {
        return full_xen;
    }

    public void setFull_xen(ObA full_xen) {
        this.full_xen = full_xen;
    }

    public String getIron() {
        return iron;
    }

    public void setIron(String iron) {
        this.iron = iron;
    }
}
