package spv.graphics;

/**
 * Inherits from WCSSettingsCanvas and keeps the slave's x viewport
 * in step with this canvas. */
public class FittingWCSSettingsCanvas extends WCSSettingsCanvas
{
    public FittingWCSSettingsCanvas(GraphicsCanvas canvas)
    {
        super(canvas);
    }
    
    /**
     * The slave keeps only the x scaling of the master. Its y axis is always linear, and its x
     * range follows the master.
     */
    protected void updateSlaveWCS(Viewport viewport)
    {
        // Update slave axis type and viewport
        
        if( slave != null )
            {
                AxisType at = getAxisType();
                
                // Any other axis type leaves the slave's axis type unchanged.
                if( at == AxisType.LINEAR || at == AxisType.LOGY )
                    slave.setAxisType(AxisType.LINEAR);
                else if( at == AxisType.LOGX || at == AxisType.LOGLOG )
                    slave.setAxisType(AxisType.LOGX);

                // The master viewport is read first. The slave is then reset, so its y range comes
                // from its own fresh WCS viewport.
                Viewport master_wcs_viewport = getWCSViewport();
                
                // Reset the slave's viewport
                
                slave.reset();
                
                // Get a new slave WCS viewport
                
                Viewport slave_wcs_viewport = slave.getWCSViewport();
                
                // Update the x viewport only, retain the slave's y viewport
                
                double xmin = master_wcs_viewport.getXMin();
                double xmax = master_wcs_viewport.getXMax();
                double ymin = slave_wcs_viewport.getYMin();
                double ymax = slave_wcs_viewport.getYMax();

                Viewport fitted_viewport = new Viewport(xmin,ymin,xmax-xmin,ymax-ymin);
                
                slave.setWCSViewport(fitted_viewport);
            }
    }
}
