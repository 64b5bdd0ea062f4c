/*
 * A node of the character trie holds a fixed key character and parent, an optional value, and left
 * and right links to siblings maintained by the owning DLinkList. Its child list is created lazily
 * when the first child is added.
 */
package com.ralvenor.tools.tree.multi;

/**
 * MTree的一个动态多阶树节点
 * 
 * <p>
 * 整个树需要维护一个根节点
 * 
 * @param <V> 目标数据类型
 */
public class TreeNode<V>{

    private V value;

    private final char key;

    private TreeNode<V> leftNode;
    private TreeNode<V> rightNode;

    private DLinkList<V> children;

    private final TreeNode<V> parent;

    public TreeNode(char key,TreeNode<V> parent){
        super();
        this.key = key;
        this.parent = parent;
        this.children = null;
    }

    /**
     * On the first child the list is created around the new node; later calls go through
     * DLinkList.append, which returns an existing node with an equal key without changing its
     * value.
     */
    public TreeNode<V> appendChild(char key, V value){
        TreeNode<V> node;
        if( this.children == null ){
            node = new TreeNode<V>(key,this);
            node.value = value;
            this.children = new DLinkList<V>(this,node);
        }else {
            return this.children.append(key,value);
        }
        return node;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public TreeNode<V> getLeftNode() {
        return leftNode;
    }

    public void setLeftNode(TreeNode<V> leftNode) {
        this.leftNode = leftNode;
    }

    public TreeNode<V> getRightNode() {
        return rightNode;
    }

    public void setRightNode(TreeNode<V> rightNode) {
        this.rightNode = rightNode;
    }

    public DLinkList<V> getChildren() {
        return children;
    }

    public void setChildren(DLinkList<V> children) {
        this.children = children;
    }

    /**
     * Requires an existing child list, as remove is called on it directly.
     */
    public boolean removeChild(char key){
        return this.children.remove(key);
    }

    public char getKey() {
        return key;
    }

    public TreeNode<V> getParent() {
        return parent;
    }

}
