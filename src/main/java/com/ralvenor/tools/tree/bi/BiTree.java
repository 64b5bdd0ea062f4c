/*
 * Keeps key-value pairs in a plain binary search tree. find and insert descend from root by
 * compareTo. delete splices out a node, first copying in its in-order successor when the node has
 * two children. Every public method locks the tree instance, so only one thread at a time reads or
 * changes the shared root.
 */
package com.ralvenor.tools.tree.bi;

import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.tree.Tree;

/**
 * 二叉查找树,左子树的关键字都小于节点,右子树的关键字都大于节点
 * 
 * <p>
 * The tree is not rebalanced, so keys inserted in order make it a chain; the walks are loops, not
 * recursion, so a deep chain cannot overflow the stack. All methods are synchronized.
 * 
 * @param <K> 关键字类型
 * @param <V> 数据类型
 */
public class BiTree<K extends Comparable<K>, V> implements Tree<K, V> {

	private Node<K, V> root;

	@Override
	public synchronized V find(K key) {
		Node<K, V> node = this.findNode(key);
		return node == null ? null : node.value;
	}

	/**
	 * An existing key gets the new value.
	 */
	@Override
	public synchronized boolean insert(K key, V value) {
		if (root == null) {
			root = new Node<K, V>(key, value);
			return true;
		}
		Node<K, V> current = root;
		while (true) {
			// Keys are compared only through compareTo, so keys equal under compareTo share one
			// node, and a null key throws NullPointerException once the tree is not empty.
			int c = key.compareTo(current.key);
			if (c == 0) {
				current.value = value;
				return true;
			}
			Node<K, V> next = c < 0 ? current.left : current.right;
			if (next == null) {
				if (c < 0) {
					current.left = new Node<K, V>(key, value);
				} else {
					current.right = new Node<K, V>(key, value);
				}
				return true;
			}
			current = next;
		}
	}

	/**
	 * A node with two children takes the key and value of its successor (the smallest key of its
	 * right subtree), and the successor's node is unlinked instead.
	 */
	@Override
	public synchronized boolean delete(K key) {
		Node<K, V> parent = null;
		Node<K, V> node = root;
		while (node != null) {
			int c = key.compareTo(node.key);
			if (c == 0) {
				break;
			}
			parent = node;
			node = c < 0 ? node.left : node.right;
		}
		if (node == null) {
			return false;
		}
		// Example: deleting 5 from 5(3, 8(7, 9)) copies 7 into the node that held 5, then unlinks
		// the old 7 node by setting 8's left to 7's right child, which is null.
		if (node.left != null && node.right != null) {
			Node<K, V> succParent = node;
			Node<K, V> succ = node.right;
			while (succ.left != null) {
				succParent = succ;
				succ = succ.left;
			}
			node.key = succ.key;
			node.value = succ.value;
			parent = succParent;
			node = succ;
		}
		// node has at most one child now
		Node<K, V> child = node.left != null ? node.left : node.right;
		if (parent == null) {
			root = child;
		} else if (parent.left == node) {
			parent.left = child;
		} else {
			parent.right = child;
		}
		return true;
	}

	@Override
	public synchronized void clear(boolean doGc) {
		root = null;
		if (doGc) {
			long t = System.currentTimeMillis();
			// The root is dropped first, so the whole tree can be collected before System.gc is
			// requested; the elapsed time only goes to the debug log.
			System.gc();
			long used = System.currentTimeMillis() - t;
			LogFactory.getLog().debug("BITREE GC USE " + used + " ms.");
		}
	}

	private Node<K, V> findNode(K key) {
		Node<K, V> current = root;
		while (current != null) {
			int c = key.compareTo(current.key);
			if (c == 0) {
				return current;
			}
			current = c < 0 ? current.left : current.right;
		}
		return null;
	}

	/**
	 * 二叉树节点
	 */
	private static class Node<K, V> {
		private K key;
		private V value;
		private Node<K, V> left;
		private Node<K, V> right;

		Node(K key, V value) {
			this.key = key;
			this.value = value;
		}
	}
}
