package com.ralvenor.db.sql;

import com.ralvenor.exception.DBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <p>Title: 数据库操作接口</p>
 * <p>Description:所有的数据库操作类必须实现此接口 </p>
 *
 */
public interface DBExecutor extends DBTransaction, DBBatch
{
     /**
     * 功能描述: 连接数据库
     * @exception DBException
     */
    public void open() throws DBException;

     /**
     * 功能描述 断开数据库连接，最好在调用接口最后处理，释放占用数据库资源
     */
    public void close();

    /**
     * 功能描述: 数据库是否打开
     */
    public boolean isOpen();


     /**
     * 功能描述 执行非select sql语句
     * @param sql 使用select以外的单条sql语句
     * @exception DBException 数据库异常
     */
    public void execute(String sql) throws DBException;

     /**
     * 功能描述:     执行已设置好的preparedStatement查询操作
     * @throws DBException
     */
    void queryPrepared() throws DBException;

    /**
     * 功能描述: 执行select 操作
     * @param sql 只使用一条select语句
     * @exception DBException
     */
    public void query(String sql) throws DBException;

     /**
      * 功能描述 得到最后一次更改操作修改了多少条记录
      */
    public int getUpdateCount();

     /**
     * 功能描述: 得到最后一条select操作返回的ResultSet
     */
    public ResultSet getResultSet();

     /**
      * 功能描述 声明最多只能读取前面多少条记录
      * @param row  声明最多能读取多少到操作的记录
      */
    public void setMaxRow(int row);

     /**
      * 功能描述 设置执行查询的数据返回结果集类型
      * @param rsType 数据返回结果集类型  ResultSet.TYPE_SCROLL_INSENSITIVE  ResultSet.TYPE_FORWARD_ONLY
      */
    void setResultSetType(int rsType);

     /**
      * 功能描述 设置结果集的的反应方式
      * @param rsConcurrency concur 结果集的的反应方式  ResultSet.CONCUR_UPDATABLE ResultSet.CONCUR_READ_ONLY
      */
    void setResultSetConcurrency(int rsConcurrency);

    /**
     * 功能描述 初始化PreparedStatement
     * @param sql 初始化带参数到PreparedStatement的参数部分为？，格式如：
     * INSERT INTO inventory (itemNo, stock, unitCost, description) VALUES (?,?,?,?)
     * @exception DBException
     */
    public void setPreparedStatement(String sql) throws DBException;


     /**
      * 功能描述 得到预处理功能的preparedStatement,用于向其中绑变量数据
      */
    public PreparedStatement getPreparedStatement() throws DBException;


    /**
     * 功能描述 执行预处理的sql语句,如使用Batch,则无需调用此方法
     * @return 更改记录到行数.(0 表示成功查询到0行影响的SQL语句;
     *        正数表示成功更改行数)
     * @exception DBException
     */
    public int executePrepared()  throws DBException;
}
