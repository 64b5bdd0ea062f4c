package com.ralvenor.tools.tree;

/**
 * 树形算法,可以使用这个算法快读定位、查找数据
 * <p>
 * 这个算法的主要用途是快速定位字符串数据
 * 
 */
public interface Tree<K extends Comparable<K>,V>{

    /**
     * 查找数据,在树存储空间内查找该关键字对应的数据
     * 
     * @param key 查询关键字
     * @return 返回关键字对应的数据
     */
    V find(K key);

    /**
     * 插入数据,该数据和关键字共同形成一个存储映射
     * 
     * @param key 存储关键字
     * @param value 数据
     * @return 返回true表示存储成功,否则表示存储失败
     */
    boolean insert(K key,V value);

    /**
     * 根据关键字删除数据
     * 
     * @param key 关键字
     * @return 返回true表示删除成功,否则表示删除失败
     */
    boolean delete(K key);

    /**
     * 清空该树实现的数据结构,调用后该树结构初始化为无任何数据状态
     * 
     * @param doGc 是否执行垃圾收集,如果该参数为false,则并不进行垃圾收集,留给JVM自行把握时机垃圾收集
     */
    void clear(boolean doGc);

    /**
     * Object already supplies toString, so this declaration forces nothing on implementations.
     * MTree overrides it to print its node hierarchy.
     */
    @Override
    String toString();
}
