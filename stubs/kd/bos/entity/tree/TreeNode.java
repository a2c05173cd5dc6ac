// Stand-in for the low-code platform's tree node (kd.bos): its id.
package kd.bos.entity.tree;

public class TreeNode {

    private final String id;

    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
