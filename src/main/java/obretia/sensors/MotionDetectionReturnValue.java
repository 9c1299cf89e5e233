/*
 * Result holder for motion detection that keeps the drift as a point and the moving share of the
 * screen as a number.
 */
package obretia.sensors;

import org.opencv.core.Point;

public class MotionDetectionReturnValue {

	public Point averagePosition;
	public double fractionOfScreenInMotion;

	public MotionDetectionReturnValue(double driftX, double driftY,
									  double fractionOfScreenInMotion, double scale, double rotation, double doNotUse,
									  double faceConfidence) {
			// The drift pair becomes the point, so drift (3, -2) gives averagePosition (3, -2).
			averagePosition = new Point(driftX, driftY);
			this.fractionOfScreenInMotion = fractionOfScreenInMotion;
	}

}
