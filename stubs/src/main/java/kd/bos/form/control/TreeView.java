// Stand-in for the host platform: a tree; clicks focus a node and go to the node listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private boolean multi;
    private boolean rootVisible;

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void focusNode(TreeNode node) {
        treeState.focusNode.put("id", node.getId());
        treeState.focusNode.put("parentid", node.getParentid());
        treeState.focusNode.put("text", node.getText());
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void clickNode(String nodeId) {
        treeState.focusNode.put("id", nodeId);
        new ArrayList<>(listeners).forEach(l -> l.treeNodeClick(new TreeNodeEvent(this, nodeId)));
    }

    /** the client's state of the tree */
    public static class TreeState {
        private final Map<String, Object> focusNode = new HashMap<>();

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }
}
