package com.ralvenor.db.sql;

import com.ralvenor.exception.DBException;

/**
 * <p>Title: 操作提交维护接口</p>
 * <p>Description:能进行批量提交提交操作的维护类需实现此接口 </p>
 *
 */
public interface DBBatch {

    /**
     * 方法描述 增加请求到批更新队列
     * @throws com.ralvenor.exception.DBException 异常
     */
    void addBatch() throws DBException;

    /**
     * 功能描述: 增加批量更新请求
     * @param sqls String
     * @throws com.ralvenor.exception.DBException 异常
     */
    void addBatch(String[] sqls) throws DBException;

}
