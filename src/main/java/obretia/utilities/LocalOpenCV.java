package obretia.utilities;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

import obretia.sensors.CameraGestureSensor;
import obretia.sensors.MotionDetectionReturnValue;

/**
 * Opens the camera (the front one where there is one) and feeds the motion of its preview frames
 * to a CameraGestureSensor, whose gestures reach the listener on the thread that created this
 * object. A frame's motion is measured on its luminance: the picture is split into a grid of
 * cells, and a cell is in motion when its mean brightness changed since the last frame.
 * The camera is released when the given layout leaves its window, or, without a layout, when the
 * context's lifecycle (an activity's) is destroyed.
 * Throws a RuntimeException when no camera can be opened.
 */
public class LocalOpenCV {
	private static final int GRID = 16;
	private static final int MIN_CHANGE = 24;

	private final CameraGestureSensor sensor;
	private final Camera camera;
	private int[] lastCells;

	public LocalOpenCV(Context context, CameraGestureSensor.Listener listener) {
		this(context, null, listener);
	}

	/**
	 * The frames come through a texture of their own, so the layout shows no preview.
	 */
	public LocalOpenCV(Context context, RelativeLayout layout, CameraGestureSensor.Listener listener) {
		sensor = new CameraGestureSensor(listener);
		camera = Camera.open(frontCameraId());
		if (camera == null) {
			throw new RuntimeException("No camera can be opened");
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		camera.setPreviewCallback((data, cam) -> {
			if (data != null && data.length >= width * height) {
				sensor.onFrame(measure(data, width, height), System.nanoTime());
			}
		});
		camera.startPreview();
		if (layout != null) {
			layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					view.removeOnAttachStateChangeListener(this);
					release();
				}
			});
		} else if (context instanceof LifecycleOwner) {
			((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
				if (event == Lifecycle.Event.ON_DESTROY) {
					release();
				}
			});
		}
	}

	private void release() {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
	}

	private static int frontCameraId() {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			throw new RuntimeException("No camera");
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < count; id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return id;
			}
		}
		return 0;
	}

	/** The average position (as fractions of the picture) and share of the grid cells that changed. */
	private MotionDetectionReturnValue measure(byte[] luminance, int width, int height) {
		int[] cells = new int[GRID * GRID];
		int[] counts = new int[GRID * GRID];
		for (int y = 0; y < height; y++) {
			int row = y * GRID / height * GRID;
			for (int x = 0; x < width; x++) {
				cells[row + x * GRID / width] += luminance[y * width + x] & 0xff;
				counts[row + x * GRID / width]++;
			}
		}
		double sumX = 0, sumY = 0;
		int moving = 0;
		for (int i = 0; i < cells.length; i++) {
			cells[i] /= Math.max(1, counts[i]);
			if (lastCells != null && Math.abs(cells[i] - lastCells[i]) >= MIN_CHANGE) {
				sumX += (i % GRID + 0.5) / GRID;
				sumY += (i / GRID + 0.5) / GRID;
				moving++;
			}
		}
		lastCells = cells;
		if (moving == 0) {
			return new MotionDetectionReturnValue(0.5, 0.5, 0, 1, 0, 0, 0);
		}
		return new MotionDetectionReturnValue(sumX / moving, sumY / moving,
				(double) moving / cells.length, 1, 0, 0, 0);
	}
}
