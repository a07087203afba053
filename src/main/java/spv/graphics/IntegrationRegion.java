/*
 * A read-only view of one region: its x position and two x bounds, in standard units.
 */
package spv.graphics;

/**
 * An integration region: its x position and its two x limits, in standard units.
 */
public interface IntegrationRegion
{
    double getX();
    double getLimit1();
    double getLimit2();
}
