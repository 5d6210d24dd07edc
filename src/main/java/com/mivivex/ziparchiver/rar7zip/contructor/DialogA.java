/*
 * Full-screen dialog on the platform light no-title theme. Its content is the dl_a layout, looked
 * up through Aes at creation using the context kept by the constructor.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class DialogA extends Dialog {
    private Context context;

    public DialogA(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Aes.getIdLayout(context, "dl_a"));
    }
}
