/*
 * Mirrors a ComponentDatabase as a flat Swing tree with one leaf per component.
 */
package spv.spectrum.function.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import spv.spectrum.function.ComponentDatabase;
import spv.spectrum.function.Function;

/** Tree of the components of a ComponentDatabase: one child of the root per
 *  component, in database order, shown by its ID.
 */
public class ComponentDatabaseTreeModel extends DefaultTreeModel {
    static final long serialVersionUID=1L;

    public ComponentDatabaseTreeModel(DefaultMutableTreeNode root) {
        super(root);
    }

    /** Rebuilds the children of the root from the components of 'cd'. */
    public void setComponentDatabase(ComponentDatabase cd) {
        DefaultMutableTreeNode root=(DefaultMutableTreeNode) getRoot();
        // The old nodes are cleared first, so calling this again replaces the children instead of
        // adding to them.
        root.removeAllChildren();
        for (int i=0;i<cd.getNumberOfComponents();i++) {
            // The false argument makes each node a leaf, and toString calls getID on each call, so
            // the label follows the component's current state.
            root.add(new DefaultMutableTreeNode(cd.getComponent(i),false) {
                    public String toString() {
                        return ((Function) getUserObject()).getID();
                    }
                });
        }
        reload();
    }
}
