/*
 * Writes the current state of one chart's canvas into an XML tree: its axis type, the graphics
 * attributes of each data set and the annotation sets. PlotWidget makes one per canvas. The canvas
 * is read each time saveAsXML runs, so the output reflects the chart at that moment, not when the
 * status was made.
 */
package spv.controller.display;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.util.List;

import spv.graphics.AnnotationSet;
import spv.graphics.DataSet;
import spv.graphics.GraphicsCanvas;

/**
 * The state of a plot (axis type, graphics attributes, annotation sets) as kept by its chart.
 */
public class PlotStatus {
    private GraphicsCanvas canvas;

    PlotStatus(GraphicsCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Appends the axis type, a "DataSets" element with one "DataSet" element (holding the
     * graphics attributes) per data set, and an "AnnotationSets" element with the annotation
     * sets. spv.controller.DisplayReader reads them back.
     */
    public void saveAsXML(XmlDocument doc, ElementNode root) {
        canvas.getAxisType().saveAsXML(doc, root);

        ElementNode sets = (ElementNode) doc.createElement("DataSets");
        List data_sets = canvas.getDataSets();
        // Each data set gets one DataSet element, in the canvas's list order. With no data sets,
        // an empty DataSets element is still appended.
        for (int i = 0; i < data_sets.size(); i++) {
            ElementNode set = (ElementNode) doc.createElement("DataSet");
            ((DataSet) data_sets.get(i)).getGraphicsAttributes().saveAsXML(doc, set);
            sets.appendChild(set);
        }
        root.appendChild(sets);

        ElementNode annotations = (ElementNode) doc.createElement("AnnotationSets");
        List annotation_sets = canvas.getAnnotationSets();
        for (int i = 0; i < annotation_sets.size(); i++)
            ((AnnotationSet) annotation_sets.get(i)).saveAsXML(doc, annotations);
        root.appendChild(annotations);
    }
}
