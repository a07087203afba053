package spv.graphics;

/**
* Consumer of the integration regions.
*/
public interface GraphicsMeasurementConsumer
{
	/**
	 * Implementations take a measurement, hand back their processed result, and can be switched
	 * off.
	 */
	void consumeMeasurement(GraphicsMeasurement m);
	GraphicsMeasurement getProcessedMeasurement();
	void deactivate();
}
