/*
 * Runs AnI2dActivity startup in order: loop, accelerometer, then native init.
 */
package com.mivetia.lib;

class I2dRunner implements Runnable {
	@Override
	public void run() {
		AnI2dActivity.startLoop();
		AnI2dActivity.initAccel();
		AnI2dActivity.nativeInit();
	}
}
