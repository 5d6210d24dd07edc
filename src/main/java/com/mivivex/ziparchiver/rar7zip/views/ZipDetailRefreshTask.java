/*
 * Runnable whose only effect is finishing the controller's activity with code 1111.
 */
package com.mivivex.ziparchiver.rar7zip.views;

class ZipDetailRefreshTask implements Runnable {
	final ArchiveOpenTask controller;
	
	ZipDetailRefreshTask(ArchiveOpenTask controller) {
		this.controller=controller;
	}
	@Override
	public void run() {
		controller.activity.finishWithCode(1111);
	}

}
