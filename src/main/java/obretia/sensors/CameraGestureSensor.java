package obretia.sensors;

/**
 * Turns the motion of successive camera frames into wave gestures. A wave is a run of frames in
 * motion; when the motion stops, the way its average position travelled gives the direction,
 * told to the listener once per wave. Positions are fractions of the picture, y growing downwards.
 */
public class CameraGestureSensor {

	public interface Listener {
		void onGestureUp(CameraGestureSensor caller, long timestampNS);

		void onGestureDown(CameraGestureSensor caller, long timestampNS);

		void onGestureLeft(CameraGestureSensor caller, long timestampNS);

		void onGestureRight(CameraGestureSensor caller, long timestampNS);
	}

	/** Below this share of the picture in motion, a frame counts as still. */
	static final double MIN_FRACTION_IN_MOTION = 0.01;
	/** How far, as a fraction of the picture, the motion must travel to be a wave. */
	static final double MIN_TRAVEL = 0.25;

	private final Listener listener;
	private double startX, startY, lastX, lastY;
	private int framesInMotion;

	public CameraGestureSensor(Listener listener) {
		this.listener = listener;
	}

	public void onFrame(MotionDetectionReturnValue motion, long timestampNS) {
		if (motion.fractionOfScreenInMotion >= MIN_FRACTION_IN_MOTION) {
			if (framesInMotion == 0) {
				startX = motion.averagePosition.x;
				startY = motion.averagePosition.y;
			}
			lastX = motion.averagePosition.x;
			lastY = motion.averagePosition.y;
			framesInMotion++;
			return;
		}
		if (framesInMotion > 1) {
			double dx = lastX - startX;
			double dy = lastY - startY;
			if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= MIN_TRAVEL) {
				if (dx > 0) listener.onGestureRight(this, timestampNS);
				else listener.onGestureLeft(this, timestampNS);
			} else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) >= MIN_TRAVEL) {
				if (dy > 0) listener.onGestureDown(this, timestampNS);
				else listener.onGestureUp(this, timestampNS);
			}
		}
		framesInMotion = 0;
	}
}
