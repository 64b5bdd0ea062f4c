/*
 * Maps strings to values through a character trie: each character of a key is one level below a
 * fixed root, and each level's siblings are a DLinkList ordered by character. insert creates or
 * reuses nodes along the key path and stores the value on the last node. find and delete first
 * locate that node with findNode. findByPrefix locates the prefix node and collects every valued
 * node beneath it with traceTree. A node whose value is null holds no data and exists only as a
 * path to longer keys.
 */
package com.ralvenor.tools.tree.multi;

import com.ralvenor.common.KVPair;
import com.ralvenor.common.KeyValuePair;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.tree.Tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 多阶树，通常我们也可以利用它进行词数据查找
 * 
 * <p>
 * 字符串的每个字符对应树的一层节点,同一层的兄弟节点按字符大小顺序排列<br/>
 * 
 * 注意:此树不存储空值,值为空的节点视为不存在数据<br/>
 * 
 * 
 * @param <V> 数据类型
 */
public class MTree<V> implements Tree<String,V>{

    private TreeNode<V> root;

    /**
     * 实例化一棵MTree
     */
    public MTree(){
        // The root carries no key character of its own; its null parent is what DLinkList.remove
        // checks to stop cascading deletes there.
        this.root = new TreeNode<V>('#',null);
    }

    @Override
    public V find(String key){
        return this.find(key.toCharArray());
    }

    @Override
    public boolean insert(String key, V value){
        return this.insert(key.toCharArray(), value);
    }

    @Override
    public boolean delete(String key) {
        return this.delete(key.toCharArray());
    }

    /**
     * 查找以指定字符串为前缀的值
     * 
     * <p>该方法的实现代价较高,尽量不使用次方法
     * 
     * @param key 关键字
     * @return 所有以指定字符串为前缀的值,若没有找到,则返回的List长度为0
     */
    public List<KVPair<String, V>> findByPrefix(String key){
        return this.findByPrefix(key.toCharArray());
    }

    /**
     * The char[] operations are synchronized on the tree instance, so inserts, lookups, deletes
     * and prefix searches do not interleave.
     */
    private synchronized V find(char[] key) {
        TreeNode<V> findNode = this.findNode(key);
        return findNode == null? null:findNode.getValue();
    }

    private synchronized boolean insert(char[] key, V value) {
        TreeNode<V> current = root;
        for( char ch:key ){
            DLinkList<V> children = current.getChildren();
            if( children == null ){
                TreeNode<V> child = new TreeNode<V>(ch,current);
                children = new DLinkList<V>(current, child);
                current.setChildren(children);
                current = child;
            }else {
                // append returns the existing node when the character is already present, so
                // shared prefixes reuse nodes.
                current = children.append(ch, null);
            }
        }
        // An existing value is overwritten, and the call returns true in every case.
        current.setValue(value);
        return true;
    }

    private synchronized boolean delete(char[] key){
        TreeNode<V> findNode = this.findNode(key);
        // A found node always has a parent, since findNode never returns the root. Fails when the
        // key path does not exist or holds no value, as a node that is only a prefix stores no data.
        if( findNode == null || findNode.getValue() == null || findNode.getParent().removeChild(findNode.getKey()) == false ){
            return false;
        }

        return true;

    }

    private synchronized List<KVPair<String, V>> findByPrefix(char[] key){
        TreeNode<V> findNode = this.findNode(key);
        List<KVPair<String, V>> list = new ArrayList<KVPair<String,V>>();
        // The prefix node's own value is included. E.g. with keys "ab", "abc" and "ad", prefix "a"
        // returns ab, abc, ad in that order; an empty or absent prefix gives findNode null and an
        // empty list.
        traceTree(findNode,key,list);
        return list;
    }

    /**
     * 定位一个节点
     * 
     * @param key 关键字
     * @return 如果没找到则返回null,否则返回该关键字对应的节点
     */
    public TreeNode<V> findNode(char[] key){
        DLinkList<V> children = root.getChildren();
        if( children == null ) {
			return null;
		}
        TreeNode<V> findNode = null;
        // Each character scans the current level's siblings from first until a key matches, then
        // descends into that node's children; a missing character or a level without children ends
        // with null.
        for( char ch:key ){
            if( children == null ) {
				return null;
			}else {
                boolean found = false;
                Iterator<TreeNode<V>> it = children.getIterator();
                while (it.hasNext() ) {
                    findNode = it.next();
                    if( ch == findNode.getKey() ){
                        children = findNode.getChildren();
                        found = true;
                        break;
                    }
                }
                if( found == false ) {
					return null;
				}
            }
        }
        // Returns the node of the last character; an empty key leaves findNode null.
        return findNode;
    }

    /**
     * 遍历所有值
     * 
     * @param current 当前节点
     * @param prefix 当前前缀
     * @param result 用以收集所有值的容器
     */
    private void traceTree(TreeNode<V> current,char[] prefix,List<KVPair<String,V>> result){
        if( current == null ) {
			return;
		}else {
            if( current.getValue() != null ){
                result.add( new KeyValuePair<String, V>(new String(prefix), current.getValue()) );
            }
            DLinkList<V> children = current.getChildren();
            if( children != null ){
                Iterator<TreeNode<V>> it = children.getIterator();
                char[] newPrefix ;
                while (it.hasNext() ) {
                    TreeNode<V> node = it.next();
                    // Each child gets its own copy of the prefix so siblings do not share one
                    // buffer.
                    newPrefix = new char[prefix.length+1];
                    System.arraycopy(prefix, 0, newPrefix, 0, prefix.length);
                    newPrefix[prefix.length] = node.getKey();
                    traceTree(node, newPrefix, result);
                }
            }
        }
    }

    /**
     * 测试树是否为空树
     * @return true表示树为空树
     */
    public boolean isEmpty(){
        if( root.getChildren() == null ){
            return true;
        }
        return false;
    }

    @Override
    public void clear(boolean doGc){
        // Dropping the root's child list makes every node unreachable.
        root.setChildren(null);
        if( doGc ){
            long t = System.currentTimeMillis();
            System.gc();
            long used = System.currentTimeMillis() - t;
            LogFactory.getLog().debug( "MTREE GC USE " + used +" ms." );
        }
    }

    @Override
    public String toString() {
        return toString(0,root);
    }

    public String toString(int depth,TreeNode node){
        StringBuffer buf = new StringBuffer();
        for( int i=0; i<depth; i++ ){
            buf.append("--|");
        }
        // One line per node, indented with "--|" per depth, showing the key and "-->value" when a
        // value exists.
        if( node.getValue() == null ){
            buf.append(node.getKey());
        }else {
            buf.append(node.getKey()).append("-->").append(node.getValue());
        }
        buf.append("\r\n");
        DLinkList children = node.getChildren();
        if( children != null ){
            Iterator<TreeNode<V>> it = children.getIterator();
            while (it.hasNext() ) {
                buf.append(toString(depth+1, it.next()));
            }
        }
        return buf.toString();
    }

}
