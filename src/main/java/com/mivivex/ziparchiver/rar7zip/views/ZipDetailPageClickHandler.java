/*
 * Reacts to load, show and close events by dismissing the loading dialog and updating static flags
 * on ZipDetailActivity. Each event then leads to one of three outcomes: launching for the action,
 * moving to the next entry through showResultsOn, or finishing the activity with a code that
 * differs per path. The int overload and the ViewGroup overload both advance
 * controller.activity.index, so their calls together count toward the threshold of 2. c sets
 * launched and b clears it, and PageLoadTask checks both launched and consumed.
 */
package com.mivivex.ziparchiver.rar7zip.views;

import android.view.ViewGroup;

import com.flurry.sdk.kt;
import com.flurry.sdk.ky;
import com.flurry.sdk.kz;
import com.mivivex.ziparchiver.rar7zip.dialog.LoadingDialog;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;
import com.mivivex.ziparchiver.rar7zip.widgets.ErrorReporter;

class ZipDetailPageClickHandler implements kt {
  /**
   * Read only by the ViewGroup overload, where a value of 1 makes every branch return before
   * launching.
   */
  final int position;
  final ArchiveOpenTask controller;
  
  ZipDetailPageClickHandler(ArchiveOpenTask controller,int position) {
	  this.controller=controller;
	  this.position=position;
  }
  
  @Override
  public void a() {
	    // Teardown clears consumed and releases the shared loader if there is one. The loader is
	    // nulled even when unregister throws, and the activity then finishes with 24.
	    DebugLogger.getInstance().logLong(strings[13]);
		ZipDetailActivity.consumed=false;
		try {
    	LoadingDialog.getInstance().dismissDialog();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (ZipDetailActivity.loader!=null) {
		try {
	  	  ZipDetailActivity.loader.unregister();
		}catch(Exception e) {
	  	 e.printStackTrace();
		}
		ZipDetailActivity.loader=null;
		}
		controller.activity.finishWithCode(24);
  }
  @Override
  public void a(String action,int type) {
	 // while fallThrough is non-zero, handling falls through to the following checks instead of returning
	 int fallThrough= ZipDetailActivity.fallThrough;
	 DebugLogger.getInstance().logLong(strings[9]+action+" "+type);
	 // Both action names share this branch. Type 0 marks visible and type 1 marks active, and each
	 // bumps the shared index; any other type only reaches the index check below.
	 if (action.equalsIgnoreCase(strings[16])||(action.equalsIgnoreCase(strings[6]))) {
		if (type==0) {
			controller.activity.visible=true;
			controller.activity.index++;
		}
		if (type==1) {
			controller.activity.active=true;
			controller.activity.index++;
		}
		if ((controller.activity.active)&&(controller.activity.visible)) {
			try {
				LoadingDialog.getInstance().dismissDialog();
			} catch(Exception e) {
				e.printStackTrace();
			}
			DebugLogger.getInstance().logLong(strings[15]);
			ZipDetailActivity.consumed=false;
			// The next entry exists only while position+1 is a valid index. For example, with 3
			// entries, position 2 gives 3>=3 and finishes with 21, while position 1 shows entry 2.
			if (((controller.position+1)>=controller.entries.size())) {
				if (ZipDetailActivity.loader!=null) {
				try {
			  	  ZipDetailActivity.loader.unregister();
				}catch(Exception e) {
			  	 e.printStackTrace();
				}
				ZipDetailActivity.loader=null;
				 }
				DebugLogger.getInstance().logLong(strings[20]);
				controller.activity.finishWithCode(21);
				if (fallThrough==0) return;
			}
			DebugLogger.getInstance().logLong(strings[14]);
			ZipDetailActivity.showResultsOn(controller.activity,(controller.position+1),controller.session,controller.entries);
			if (fallThrough==0) return;
		}
		// Two bumps of index still launch without both flags set. For example, two type-0 calls
		// take index from 0 to 2 and finish with 20.
		if (controller.activity.index<2) {
			return;
		}
		ZipDetailActivity.consumed=true;
		ZipDetailActivity.launch(controller.activity,action);
		controller.activity.finishWithCode(20);
		if (fallThrough==0) return;
	}
	// The same next-entry step as above, without the flag checks, finishing with 22 at the end of
	// the list.
	if (action.equalsIgnoreCase(strings[8])) {
		try {
		LoadingDialog.getInstance().dismissDialog();
		}catch(Exception e) {
			e.printStackTrace();
		}
		ZipDetailActivity.consumed=false;
		if ((controller.position+1)>=controller.entries.size()) {
			if (ZipDetailActivity.loader!=null) {
			try {
		  	  ZipDetailActivity.loader.unregister();
			}catch(Exception e) {
		  	 e.printStackTrace();
			}
			ZipDetailActivity.loader=null;
				}
			controller.activity.finishWithCode(22);
			if (fallThrough==0) return;
		}
		ZipDetailActivity.showResultsOn(controller.activity,(controller.position+1),controller.session,controller.entries);
		if (fallThrough==0) return;
	}
	// Any unmatched action lands here. The nested catch runs only if printing the trace itself
	// throws; then the error is reported with tag 5 and the method stops.
	try {
		LoadingDialog.getInstance().dismissDialog();
	}
	catch (Exception ex) {
		try {
		ex.printStackTrace();
		}catch(Exception e) {
			ErrorReporter.getInstance(controller.activity).report(e,5);
			e.printStackTrace();
			return;
		}
	}
	try {
	ZipDetailActivity.consumed=false;
			// The end of the list finishes with 23; otherwise the next entry is shown. A failure
			// in this step is reported with tag 5 and does not finish the activity.
			if ((controller.position+1)>=controller.entries.size()) {
				if (ZipDetailActivity.loader!=null) {
				try {
			  	  ZipDetailActivity.loader.unregister();
				}catch(Exception e) {
			  	 e.printStackTrace();
				}
				ZipDetailActivity.loader=null;
				 }
				controller.activity.finishWithCode(23);
				if (fallThrough==0) return;
			}
	DebugLogger.getInstance().logLong(strings[5]);
	ZipDetailActivity.showResultsOn(controller.activity,(controller.position+1),controller.session,controller.entries);
		} catch(Exception e) {
		ErrorReporter.getInstance(controller.activity).report(e,5);	
		e.printStackTrace();
	}
  }
  
  @Override
  public void a(String action,ViewGroup view) {
	  // while fallThrough is non-zero, handling falls through to the following checks instead of returning
	  int fallThrough= ZipDetailActivity.fallThrough;
	  DebugLogger.getInstance().logLong(strings[2]+action);
		// consumed is set before the position check, so with position 1 the action is marked
		// handled without launching.
		if (action.equalsIgnoreCase(strings[8])) {
		  ZipDetailActivity.consumed=true;
		if (position==1) return;
		ZipDetailActivity.launch(controller.activity,action);
		if (fallThrough==0) return;
		  }
		if (action.equalsIgnoreCase(strings[16])) {
			if (position==1||view==null) return;
			// With fallThrough at 0, the labeled block lets each call store only one view. A first
			// call at index 0 stores the first view and breaks, and a second call stores the
			// second view and reaches index 2.
			views: {
			if (controller.activity.index==0) {
				DebugLogger.getInstance().logLong(strings[19]+ZipDetailActivity.getSecondaryContainer(controller.activity));
				ZipDetailActivity.setFirstView(view);
				controller.activity.index++;
				if (fallThrough==0) break views;
			}
			if (controller.activity.index==1) {
				DebugLogger.getInstance().logLong(strings[4]+ZipDetailActivity.getSecondaryContainer(controller.activity));
				ZipDetailActivity.setSecondView(view);
				controller.activity.index++;
			}
			}
			// A launch already recorded in consumed blocks a second launch. Otherwise launching
			// waits until both views are stored, then finishes with 19.
			if (ZipDetailActivity.consumed) return;
			if (controller.activity.index<2) return;
			ZipDetailActivity.consumed=true;
			ZipDetailActivity.launch(controller.activity,action);
				  controller.activity.finishWithCode(19);
			  if (fallThrough==0) return;
				}
		if (action.equalsIgnoreCase(strings[6])) {
			if (position==1||view==null) return;
			views: {
			if (controller.activity.index==0) {
				DebugLogger.getInstance().logLong(strings[18]+ZipDetailActivity.getSecondaryContainer(controller.activity));
				ZipDetailActivity.setFirstView(view);
				controller.activity.index++;
				if (fallThrough==0) break views;
			}
			if (controller.activity.index==1) {
				DebugLogger.getInstance().logLong(strings[3]+ZipDetailActivity.getSecondaryContainer(controller.activity));
				ZipDetailActivity.setSecondView(view);
				controller.activity.index++;
			}
			}
			if (ZipDetailActivity.consumed) return;
			if (controller.activity.index<2) return;
			ZipDetailActivity.consumed=true;
			ZipDetailActivity.launch(controller.activity,action);
				  controller.activity.finishWithCode(20);
			  if (fallThrough==0) return;
	  }
	  if (action.equalsIgnoreCase(strings[1])) {
	      ZipDetailActivity.consumed=true;
	      DebugLogger.getInstance().logLong(strings[12]);
		  if (position==1) return;
		  DebugLogger.getInstance().logLong(strings[10]);
		  ZipDetailActivity.launch(controller.activity,action);
			controller.activity.finishWithCode(20);
			if (fallThrough==0) return;
		  }
  
	  // Fallback for any action not matched above, whether reached directly or through
	  // fallThrough. It marks consumed and launches unless position is 1.
	  ZipDetailActivity.consumed=true;
			DebugLogger.getInstance().logLong(strings[0]);
			 if (position==1) return;
			 DebugLogger.getInstance().logLong(strings[17]);
			 {
		   ZipDetailActivity.launch(controller.activity,action);
			controller.activity.finishWithCode(20);
			}

  }
  
  @Override
  public void b() {
	  // Clearing both flags lets PageLoadTask's check pass again, and pendingReset is raised as
	  // well.
	  DebugLogger.getInstance().logLong(strings[11]);
	  ZipDetailActivity.consumed=false;
	  ZipDetailActivity.launched=false;
	  ZipDetailActivity.pendingReset=true;
	  try {
			LoadingDialog.getInstance().dismissDialog();
		} catch(Exception e) {
			e.printStackTrace();
		}
  }
  
  @Override
  public void c() {
	  DebugLogger.getInstance().logLong(strings[7]);
      // Setting launched makes PageLoadTask skip its finish logic. Afterwards, one more than the
      // value g() returns is passed to e() on the object that ky.a returns for this activity.
      ZipDetailActivity.launched=true;
	  ZipDetailActivity.consumed=false;
	  try {
			LoadingDialog.getInstance().dismissDialog();
		} catch(Exception e) {
			e.printStackTrace();
		}
	  ky.a(controller.activity).b(kz.a());
	  int shownCount=ky.a(controller.activity).g()+1;
		ky.a(controller.activity).e(shownCount);
  }
  
  private static final String[] strings;
  // each packed block holds length-prefixed segments; the first segment's length is given separately
  static {
	  // count is carried across both blocks, so the second block's strings follow the first's in
	  // one 21-slot array. For example, the first block starts with a segment length of 30: chars
	  // 0..29 form one string, the char at 30 gives the next length, and pos then steps past it.
	  String[] decoded=new String[21];
	  String[] packed={"",""};
	  int[] firstLengths={30,20};
	  int count=0;
	  for (int part=0;part<packed.length;part++) {
		  String data=packed[part];
		  int length=data.length();
		  int segment=firstLengths[part];
		  int pos=-1;
		  while (true) {
			  pos++;
			  decoded[count++]=decode(toChars(data.substring(pos,pos+segment)));
			  pos+=segment;
			  if (pos>=length) break;
			  segment=data.charAt(pos);
		  }
	  }
	  strings=decoded;
  }

  /**
   * Each char is XORed with one of seven keys chosen by its index mod 7. Interning lets equal
   * decoded texts share one instance.
   */
  private static String decode(char[] chars) {
	  for (int n=0;n<chars.length;n++) {
		  int key;
		  switch (n%7) {
		  case 0: key=15; break;
		  case 1: key=78; break;
		  case 2: key=96; break;
		  case 3: key=42; break;
		  case 4: key=63; break;
		  case 5: key=33; break;
		  default: key=24; break;
		  }
		  chars[n]=(char)(chars[n]^key);
	  }
	  return new String(chars).intern();
  }

  private static char[] toChars(String value) {
	  char[] chars=value.toCharArray();
	  if (chars.length<2) {
		  // This XOR happens before decode, so a one-char segment ends up XORed with both 0x18 and
		  // the index-0 key of 15.
		  chars[0]^=0x18;
	  }
	  return chars;
  }
}
