/*
 * Shows the camera preview on this surface whichever of the two arrives first. setCamera attaches
 * at once if the surface already exists; otherwise surfaceCreated does it when the surface
 * appears. surfaceDestroyed clears both the flag and the camera, so a later camera waits for a new
 * surface before anything is attached.
 */
package com.quadabex.SpiritLevelCamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface that MainActivity puts into preview_container; the camera that onResume opens
 * shows its preview on it, upright in portrait.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private MainActivity mParent;
	private Camera mCamera;
	/**
	 * True between surfaceCreated and surfaceDestroyed, the only window in which setPreviewDisplay
	 * has a live surface to draw on.
	 */
	private boolean mSurfaceReady;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}
	public void setParent(MainActivity parent) {
		mParent = parent;
	}
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mSurfaceReady) showPreview();
	}
	private void showPreview() {
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			// Failure is only logged, so the caller carries on with no preview shown.
			Log.d("debug", "setPreviewDisplay failed: " + e);
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null) showPreview();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	// The surface goes away only after onPause, which releases the camera: it is not touched again
	// until onResume hands over a new one.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		mCamera = null;
	}
}
