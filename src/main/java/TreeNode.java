/**
 * A linked-list node carrying a fixed index, a short array and a weight.
 */
public final class TreeNode {
    public final int index;
    public short[] data;
    public short weight;
    public TreeNode next;
    public TreeNode(int i, short[] s) { index = i; data = s; }
}
