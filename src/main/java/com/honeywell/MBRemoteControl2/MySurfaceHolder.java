/*
 * A surface view drawn on top of the window whose drawing runs on a MyDrawer thread. The view
 * creates and starts that thread with its own holder as soon as it is constructed, and
 * stopDrawThread ends the thread's message loop.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceHolder extends SurfaceView implements
		SurfaceHolder.Callback {

	private MyDrawer mTh = null;
	private boolean mThreadrun;

	public MySurfaceHolder(Context context, Handler h) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		mTh = new MyDrawer(holder, context, h);
		mTh.start();
		// The flag records that the thread has already been started, since a Thread may be started
		// only once.
		mThreadrun = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mThreadrun) {
			mTh.setRunning(true);
			mTh.start();
			mThreadrun = mTh.getRunning();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public void stopDrawThread() {
		mTh.stopDrawer();
	}
}
