/*
 * Base for click sources, holding the listeners that receive the clicking sensor itself.
 */
package obretia.sensors;

import java.util.LinkedList;
import java.util.List;

public abstract class ClickSensor {
	public List<Listener> mListeners = new LinkedList<ClickSensor.Listener>();

	public interface Listener {
		void onSensorClick(ClickSensor sensor);
	}
}
