/*
 * Runnable that dismisses the shared loading dialog, then finishes the controller's activity
 * according to the static consumed, launched and dirty flags on ZipDetailActivity. The b and c
 * methods of ZipDetailPageClickHandler change consumed and launched. A failure in either phase is
 * reported with tag 1 and finishes with code 14.
 */
package com.mivivex.ziparchiver.rar7zip.views;

import com.flurry.sdk.kt;
import com.mivivex.ziparchiver.rar7zip.dialog.LoadingDialog;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;
import com.mivivex.ziparchiver.rar7zip.widgets.ErrorReporter;

class PageLoadTask implements Runnable {
	final ArchiveOpenTask controller;
	final kt listener;
	
	PageLoadTask(ArchiveOpenTask controller,kt listener) {
		this.controller=controller;
		this.listener=listener;
	}
  public void run() {
	  // Read once, so every check in this run sees the same value.
	  int fallThrough=ZipDetailActivity.fallThrough;
	  try {
		  DebugLogger.getInstance().logLong(strings[0]+ZipDetailActivity.consumed);
	  try {
			LoadingDialog.getInstance().dismissDialog();
		} catch(Exception e) {
			e.printStackTrace();
		}
	  } catch(Exception e) {
		  // Only a logging failure reaches here, because errors from dismissing the dialog are
		  // caught inside. The run stops without clearing consumed.
		  ErrorReporter.getInstance(controller.activity).report(e,1);
          controller.activity.finishWithCode(14);
			e.printStackTrace();
			return;
	  }
	  try {
	 // With dirty set, pendingPath goes to the listener with type 0, and code 13 follows only when
	 // fallThrough is non-zero. Without dirty, the activity finishes with 13 at once.
	 if ((!ZipDetailActivity.consumed)&&(!ZipDetailActivity.launched)) {
		if (ZipDetailActivity.dirty) {
		DebugLogger.getInstance().logLong(strings[1]);
		listener.a(ZipDetailActivity.pendingPath,0);
		if (fallThrough!=0)
		controller.activity.finishWithCode(13);}else {
			controller.activity.finishWithCode(13);
		}
	}
		// Cleared whichever branch ran, unless an exception skipped this line.
		ZipDetailActivity.consumed=false;
	  } catch(Exception e) {
		  ErrorReporter.getInstance(controller.activity).report(e,1);
          controller.activity.finishWithCode(14);
			e.printStackTrace();
	  }
	
}
  private static final String[] strings;
  // the packed block holds length-prefixed segments; the first segment's length is given separately
  static {
	  String[] decoded=new String[2];
	  String data="";
	  int length=data.length();
	  int segment=28;
	  int count=0;
	  int pos=-1;
	  while (true) {
		  pos++;
		  decoded[count++]=decode(toChars(data.substring(pos,pos+segment)));
		  pos+=segment;
		  if (pos>=length) break;
		  segment=data.charAt(pos);
	  }
	  strings=decoded;
  }

  private static String decode(char[] chars) {
	  for (int n=0;n<chars.length;n++) {
		  int key;
		  // The key repeats every seven chars: for example, index 9 uses the case for 9%7=2.
		  switch (n%7) {
		  case 0: key=7; break;
		  case 1: key=78; break;
		  case 2: key=60; break;
		  case 3: key=111; break;
		  case 4: key=3; break;
		  case 5: key=75; break;
		  default: key=121; break;
		  }
		  chars[n]=(char)(chars[n]^key);
	  }
	  return new String(chars).intern();
  }

  private static char[] toChars(String value) {
	  char[] chars=value.toCharArray();
	  if (chars.length<2) {
		  chars[0]^=0x79;
	  }
	  return chars;
  }
}
