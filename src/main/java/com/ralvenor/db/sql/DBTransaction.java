package com.ralvenor.db.sql;

import com.ralvenor.exception.DBException;

/**
 * <p>Title: 事务处理接口</p>
 * <p>Description:能处理事务的类必须实现此接口 </p>
 *
 */
public interface DBTransaction
{
     /**
     * 功能描述  事务处理开始
     * @exception DBException
     */
    public void transationBegin() throws DBException;

    /**
     * 功能描述:是不处于事务中
     * @return boolean true:在事务中  false：不在事务中
     */
    boolean isTransaction();

    /**
     * 功能描述 事务提交并设置autocommit模式状态
     * 一般使用
     * try
     * {
     *    db.transationBegin()
     *    //....
     *    db.transationCommit(true)
     * }catch(DBException se){
     *     db.rollback()//事务回滚
     *     throw se
     * }
     * @param autocommit true:autocommit模式　false:非autocommit模式
     * @exception DBException 数据库异常
     */
    public void transationCommit(boolean autocommit) throws DBException ;

    /**
     * 功能描述 事务回滚
     */
    public void rollback() ;

}
