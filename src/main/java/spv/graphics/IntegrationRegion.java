package spv.graphics;

/**
 * An integration region: its position and its two x limits, in standard units.
 */
public interface IntegrationRegion
{
    double getX();
    double getY();
    double getLimit1();
    double getLimit2();
}
