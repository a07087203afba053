package spv.graphics;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import spv.util.XMLUtilities;

/**
 * Class used in grouping a number of annotations together into a 
 * single entity.
 */
public class AnnotationSet {
  
  /**
   * Name of the element that saveAsXML writes.
   */
  private static final String ANNOTATION_SET = "AnnotationSet";

  /** Storage list for Annotations */
  public List annotations = new ArrayList();

  /** Pointer to the canvas */
  private GraphicsCanvas canvas;

  AnnotationSet(GraphicsCanvas canvas) {
    this.canvas = canvas;
  }

  /**
   * Builds the set from saved XML. Every child node is read as a MarkerAnnotation, and one failure
   * aborts the whole set. The canvas stays null here.
   */
  public AnnotationSet(Node node) throws GraphicsException {
    Annotation annotation = null;
    List list = XMLUtilities.BuildNodeList(node);
    annotations = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      Node n = (Node) list.get(i);
      annotation = null;
      try {
        annotation = new MarkerAnnotation(n);
      } catch (GraphicsException e) {
        // The rethrown exception keeps only the original's text.
        throw new GraphicsException(e.toString());
      }
      addAnnotation(annotation);
    }
  }

  void addAnnotation(Annotation annotation) {
    annotations.add(annotation);
  }

  List getAnnotations() {return annotations;}

  //////////////////////////////////////////////////////////////////
  // Method: erase.
  /**
   * This method erases the rectangle of each annotation in the set,
   * removes the annotations from the canvas and empties the set.
   */
  //////////////////////////////////////////////////////////////////
  void erase(Graphics2D grphx2) {
    for (int i=0; i<annotations.size(); i++) {
      Annotation annotation = (Annotation) annotations.get(i);
      annotation.eraseRectangle(grphx2);
      // Sets built from XML have no canvas, so for them only the rectangles are erased.
      if (canvas != null)
        canvas.removeAnnotation(annotation);
    }
    // Reinitialize the main annotation list
    annotations = new ArrayList();
  }

  /**
   * Nests all annotations under one AnnotationSet element appended to node. An empty set still
   * writes the element.
   */
  public void saveAsXML(XmlDocument xdoc, ElementNode node) {
    ElementNode anode = (ElementNode) xdoc.createElement(ANNOTATION_SET);
    for (int i=0; i<annotations.size(); i++) {
      Annotation annotation = (Annotation) annotations.get(i);
      annotation.saveAsXML(xdoc, anode);
    }
    node.appendChild(anode);
  }

  public boolean contains(Annotation anno) {return annotations.contains(anno);}
}
