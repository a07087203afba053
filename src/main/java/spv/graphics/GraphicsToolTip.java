package spv.graphics;

import spv.util.properties.SpvProperties;

/**
* A semi-transparent tooltip for graphics canvases.
*/
class GraphicsToolTip
	extends javax.swing.JToolTip
{

	GraphicsToolTip(DataCanvas source)
	{ 
		super();
		java.awt.Color tipcolor = SpvProperties.GetColor("ToolTipColor");
		float[] comps = new float[4];
		// The components are read in the colour's own space, so the rebuilt colour keeps its hue
		// and gets alpha 0.75.
		tipcolor.getColorComponents(comps);
		java.awt.color.ColorSpace colorspace = tipcolor.getColorSpace();
		// Make color more transparent.
		setBackground(new java.awt.Color(colorspace, comps, (float)0.75));
	}
}
