/*
 * Draws a one-pixel rectangle in the foreground color around the decorated canvas's viewport.
 * plot() records that viewport and then sets the ready flag before passing on to the decorated
 * plot, so draw() does nothing until plot() has run at least once.
 */
package spv.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;

import spv.util.ColorPalette;

/**
 * Frames the original canvas */
public class FrameCanvas extends GraphicsCanvasDecorator
{
    private Viewport device_viewport = null;
    private volatile boolean is_ready_to_draw = false;
    
    public FrameCanvas(GraphicsCanvas canvas)
    {
        super(canvas);
    }
    
    public void draw(Graphics g)
     {
         if( device_viewport == null )
             return;

         while( ! is_ready_to_draw );
         
         int x  = (int)device_viewport.x;
         int y  = (int)device_viewport.y;
         int w  = (int)device_viewport.width;
         int h  = (int)device_viewport.height;
         
         // The clip is one pixel wider and taller because drawRect(x,y,w,h) paints its right and
         // bottom edges at x+w and y+h; the translate then lets the rectangle be drawn in the
         // viewport's own coordinates.
         Graphics2D g2d = (Graphics2D)g.create(x,y,w + 1,h + 1);
         
         g2d.translate(-x,-y);
         
         g2d.setColor(ColorPalette.GetForegroundColor());
         g2d.drawRect(x,y,w,h);

         g2d.dispose();
     }
    
    public void plot()
    {
        is_ready_to_draw = false;
        
        device_viewport = decorated_canvas.getCanvasViewport();
        
        is_ready_to_draw = true;
        
        super.plot();
    }
}
