/*
 * Holds the sibling children of one tree node as a doubly linked chain kept in ascending key
 * order, using the left and right links stored in each TreeNode. append and remove both walk the
 * chain through getIterator from first, stopping at the first key not below the target. remove may
 * also clear the owning node's child list and, when that node is then empty, remove it from its
 * own parent, so deletions can cascade upward.
 */
package com.ralvenor.tools.tree.multi;

import java.util.Iterator;

/**
 * 带有排序位置的动态链表
 * 
 * <p>
 * 此链表具有以下特点:<br/>
 * 1.可以双向访问<br/>
 * 2.按插入元素关键字大小进行顺序排列
 * 
 * @param <V> 数据类型
 */
public class DLinkList<V>{

    /**
     * Owner of this list; new nodes take it as their parent, and remove clears its children when
     * the list empties.
     */
    private final TreeNode<V> parent;
    private TreeNode<V> first;

    /**
     * Starts with one node, since append dereferences first and needs a non-empty list.
     */
    public DLinkList(TreeNode<V> parent,TreeNode<V> child){
        this.parent = parent;
        this.first = child;
    }

    /**
     * 追加一个关键字节点
     * 
     * <p>注意:如果关键字重复,那么将返回一个已存在的节点
     * 
     * @param key 关键字
     * @param value 数据
     * @return 返回一个新节点
     */
    public TreeNode<V> append(char key, V value){
        TreeNode<V> curr = first;
        Iterator<TreeNode<V>> it = this.getIterator();
        while( it.hasNext() ){
            curr = it.next();
            // Stops at the first key not smaller than key; when every key is smaller, curr ends as
            // the last node.
            if( curr.getKey() == key || curr.getKey() > key ){
                break;
            }
        }
        // Inserting before curr; with no left neighbour curr was the head, so first moves to the
        // new node. E.g. with keys a and c, appending b stops the walk at c and links b between
        // them.
        if( curr.getKey() > key ){
            TreeNode<V> left = curr.getLeftNode();
            TreeNode<V> node = new TreeNode<V>(key,parent);
            node.setValue(value);
            if( left == null ){
                this.first = node;
                node.setRightNode(curr);
                curr.setLeftNode(node);
            }else {
                left.setRightNode(node);
                node.setLeftNode(left);
                node.setRightNode(curr);
                curr.setLeftNode(node);
            }
            return node;
        }else if(curr.getKey() < key){
            TreeNode<V> right = curr.getRightNode();
            TreeNode<V> node = new TreeNode<V>(key,parent);
            node.setValue(value);
            if( right == null ){
                curr.setRightNode(node);
                node.setLeftNode(curr);
            }else {
                curr.setRightNode(node);
                node.setRightNode(right);
                right.setLeftNode(node);
                node.setLeftNode(curr);
            }
            return node;
        }
        // Equal key: the existing node is returned and its value is left unchanged.
        return curr;
    }

    /**
     * 删除关键字节点
     * @param key 关键字
     * @return true表示删除成功,否则表示删除失败
     */
    public boolean remove(char key){
        TreeNode<V> curr = first;
        boolean found = false;
        Iterator<TreeNode<V>> it = this.getIterator();
        while(it.hasNext()){
            curr = it.next();
            if( curr.getKey() == key ){
                found = true;
                break;
            }else if( curr.getKey() > key ){
                // Keys are ascending, so a larger key means the target is absent.
                break;
            }
        }

        if( found == false ) {
			return false;
		}

        // A node with children is a prefix of longer keys, so it stays and only loses its value.
        if( curr.getChildren() != null ){
            curr.setValue(null);
            return true;
        }

        if( curr.getLeftNode() == null && curr.getRightNode() == null ){
            // Sole element: the owner loses its child list.
            parent.setChildren(null);
            // 父节点已无数据也无子节点时一并删除,根节点除外
            if( parent.getValue() == null && parent.getParent() != null ){
                return parent.getParent().removeChild(parent.getKey());
            }
        }else if( curr.getLeftNode() == null ){
            // Removing the head moves first to the next node.
            this.first = curr.getRightNode();
            this.first.setLeftNode(null);
            curr.setRightNode(null);
            curr.setLeftNode(null);
        }else if(curr.getRightNode() == null){
            curr.getLeftNode().setRightNode(null);
            curr.setLeftNode(null);
        }else {
            curr.getLeftNode().setRightNode(curr.getRightNode());
            curr.getRightNode().setLeftNode(curr.getLeftNode());
            curr.setLeftNode(null);
            curr.setRightNode(null);
        }
        return true;
    }

    /**
     * 返回一个迭代器,通过此迭代器可以顺序访问链表
     * @return 返回一个迭代器
     */
    public Iterator<TreeNode<V>> getIterator() {
        return new Iterator<TreeNode<V>>() {
            private TreeNode<V> current;
            @Override
            public boolean hasNext() {
                if( current != null && current.getRightNode() == null ){
                    return false;
                }
                return true;
            }
            @Override
            public TreeNode<V> next() {
                if( current == null ){
                    current = first;
                }else {
                    current = current.getRightNode();
                }
                return current;
            }

            @Override
            public void remove() {
            }

            public boolean hasPrev() {
                if( current != null && current.getLeftNode() != null ){
                    return true;
                }
                return false;
            }
            public TreeNode<V> prev() {
                if( current == null ){
                    return null;
                }else {
                    current = current.getLeftNode();
                }
                return current;
            }
        };
    }

}
