/*
 * Runs SQL over a DBConnection handed in by the caller. query and queryPrepared keep their
 * statement and ResultSet in fields so getResultSet can read them, while execute and
 * addBatch(String[]) use a statement of their own that is closed at once. transationBegin turns
 * autocommit off and resets updateCount, and statement counts are then summed until commit.
 * addBatch() only queues rows on the prepared statement, and transationCommit runs that batch
 * before committing and then notifies observers. The connection must be open before any execute,
 * query, prepare or transaction call, and setPreparedStatement must come before
 * getPreparedStatement, executePrepared, queryPrepared or addBatch().
 */
package com.ralvenor.db.sql;

import com.ralvenor.db.connection.DBConnection;
import com.ralvenor.db.util.DBUtil;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.observer.Observable;
import com.ralvenor.tools.observer.Observer;
import com.ralvenor.tools.observer.impl.GenericObservable;
import com.ralvenor.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>Title: 数据库操作执行器</p> <p>Description: 用于执行select,delete,insert,update,ddl等SQL语句
 * <br></p>
 *
 */
public class RDBExecutor implements DBExecutor, Observable
{
    /**
     * Observer calls are passed to this instance; transationCommit calls notifyObservers with 1
     * and null content after each successful commit.
     */
    private Observable		vObservable		= new GenericObservable();

    /**
     * 数据库连接器
     */
    private DBConnection	connection			= null;

    /**
     * Kept open by query so the ResultSet stays readable; transationBegin and
     * closeResutSetAndStatement close it but leave the field set.
     */
    private Statement		statement			= null;

    /**
     * Replaced by each setPreparedStatement and shared by executePrepared, queryPrepared,
     * addBatch() and the batch run in transationCommit.
     */
    private PreparedStatement	preparedStatement	= null;

    /**
     * Set only by query and queryPrepared; execute and executePrepared leave it unchanged.
     */
    private ResultSet		resultSet			= null;

    /**
     * Read only when a statement is created, so setResultSetType and setResultSetConcurrency must
     * be called before query or setPreparedStatement to take effect.
     */
    private int				resultSetType		= ResultSet.TYPE_FORWARD_ONLY;

    private int			resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    /**
     * 查询最多读取的记录数(0为不限制)
     */
    private int				maxRow				= 0;

    /**
     * 一次List()获得最大的结果集Record数量
     */
    private int				maxListSize			;

    /** It's in transaction or not */
    private boolean			isTransaction		= false;

    /** Last transaction's update count */
    private int				updateCount			= 0;

    /**
     * Set by addBatch(). When it is set, transationCommit runs the prepared statement's batch
     * before committing, and clears it.
     */
    private boolean				isBatch		= false;


    /**
    * 构造器
     * @param con 数据库连接器
     */
    public RDBExecutor(final DBConnection con)
    {
        setDBConnection(con);
    }

    protected void setDBConnection(final DBConnection con)
    {
        this.connection = con;
    }

    /**
     * 功能描述 声明最多只能读取前面多少条记录
     * @param row  声明最多能读取多少到操作的记录
     */
    public void setMaxRow(int row)
    {
        this.maxRow = row;
    }

    /**
     * Besides capping Database.getResultList, this value is passed to setFetchSize on each query;
     * under JDBC a value of 0 leaves the fetch size to the driver.
     */
    public void setMaxListSize(int maxListSize)
    {
        this.maxListSize = maxListSize;
    }

    protected int getMaxListSize()
    {
        return maxListSize;
    }

    /**
     * 功能描述 设置执行查询的数据返回结果集类型
     * @param rsType 数据返回结果集类型  ResultSet.TYPE_SCROLL_INSENSITIVE  ResultSet.TYPE_FORWARD_ONLY
     */
    public void setResultSetType(int rsType)
    {
        this.resultSetType = rsType;
    }

    /**
     * 功能描述 设置结果集的的反应方式
     * @param concur 结果集的的反应方式  ResultSet.CONCUR_UPDATABLE ResultSet.CONCUR_READ_ONLY
     */
    public void setResultSetConcurrency(int concur)
    {
        this.resultSetConcurrency = concur;
    }

    /**
     * 功能描述 初始化PreparedStatement
     * @param sql 初始化带参数到PreparedStatement的参数部分为？，格式如：
     * INSERT INTO inventory (itemNo, stock, unitCost, description) VALUES (?,?,?,?)
     * @exception com.ralvenor.exception.DBException 数据库异常
     */
    public void setPreparedStatement(String sql) throws DBException
    {
        try {
        	LogFactory.getLog().info("setPreparedStatement:" + sql);

            // canExecute rejects sql that StringUtils.isNotEmpty does not accept, before any
            // connection work is done.
            if (!canExecute(sql)) {
                throw new DBException("S04",
                        " sql is null !");
            }

            if (!isOpen()) {
                throw new DBException("S04",
                        "database not open !");
            }

            //创建预处理的语句
            preparedStatement = getConnection().prepareStatement(sql,
                    resultSetType,
                    resultSetConcurrency);

            // The new statement starts with an empty batch, so rows queued by addBatch() belong
            // only to this SQL.
            preparedStatement.clearBatch();
        } catch (SQLException e) {
            throw new DBException("S04","INIT PREPAREDSTATEMENT FAIL",e);
        }
    }

    /**
     * 功能描述: 得到最后一条select操作返回的ResultSet
     */
    public ResultSet getResultSet()
    {
        return resultSet;
    }

    /**
     * 功能描述 得到最后一次更改操作修改了多少条记录,
     */
    public int getUpdateCount()
    {
        return updateCount;
    }

    /**
     * 功能描述 得到预处理功能的preparedStatement,用于向其中绑变量数据
     */
    public PreparedStatement getPreparedStatement()
    {
        return preparedStatement;
    }

    /**
     * 功能描述: 连接数据库
     * @exception com.ralvenor.exception.DBException 数据库异常
     */
    public void open() throws DBException
    {
        connection.open();
    }

    /**
     * 功能描述 执行select 操作
     * @param sql 只使用一条select语句
     * @exception com.ralvenor.exception.DBException 数据库异常
     */
    public void query(String sql) throws DBException
    {
        try {
        	LogFactory.getLog().debug("query:" + sql);
            if (!canExecute(sql)) {
                throw new DBException("S04",
                        " sql is null");
            }

            if (!isOpen()) {
                throw new DBException("S04",
                        "database not open !");
            }

            statement = getConnection().createStatement(resultSetType,
                    resultSetConcurrency);
            // Under JDBC, 0 means no row limit; with maxRow 100 a 500-row select returns at most
            // 100 rows.
            statement.setMaxRows(maxRow);
            statement.setFetchSize(maxListSize);
            // The statement and result set stay open for getResultSet, and a later query leaves
            // them open too, so a caller still reading them (a ResultSetPool) reads on. They are
            // closed by closeResutSetAndStatement or close, a replaced one with the connection.
            resultSet = statement.executeQuery(sql);

        } catch (SQLException e) {
            throw new DBException("S04","QUERY DATABASE FAIL",e);
        }
    }

    /**
     * 功能描述    执行已设置好的preparedStatement查询操作
     * @exception DBException
     * @see com.ralvenor.db.sql.DBExecutor#queryPrepared()
     */
    public void queryPrepared() throws DBException {
        try {

            if (!isOpen()) {
                throw new DBException("S04",
                        "database not open");
            }

            if (preparedStatement == null) {
                throw new DBException("S04", "queryPrepared():not prepare a statement");
            }

            preparedStatement.setMaxRows(maxRow);
            preparedStatement.setFetchSize(maxListSize);
            resultSet = preparedStatement.executeQuery();

        } catch (SQLException e) {
            throw new DBException("S04","PREPAREDSTATEMENT FAIL",e);
        }
    }

    /**
     * 功能描述 执行非select sql语句
     * @param sql 使用select以外的单条sql语句
     * @exception com.ralvenor.exception.DBException 数据库异常
     */
    public void execute(String sql) throws DBException
    {

    	LogFactory.getLog().info("execute:" + sql);
        if (!canExecute(sql)) {
            throw new DBException("S04",
                    "sql is null");
        }

        if (!isOpen()) {
            throw new DBException("S04",
                    "database not open !");
        }

        Statement st = null;

        try {
            st = getConnection().createStatement();

            sql = sql.trim();
            st.execute(sql);

            // Only text that starts with lowercase or uppercase "select" after trimming skips the
            // count. Otherwise the driver's count is summed inside a transaction (deletes of 2, 0
            // and 5 rows give 7) or replaces updateCount outside one.
            if (!(sql.startsWith("select") || sql.startsWith("SELECT"))) {
                //如果为事务，则合计影响数据记录数
                if (isTransaction()) {
                    updateCount += st.getUpdateCount();
                }
                else {
                    updateCount = st.getUpdateCount();
                    LogFactory.getLog().info("update count =" + updateCount);
                }


            }

        } catch (SQLException e) {
            throw new DBException("S04","EXECUTE DATABASE FAIL",e);
        } finally {
            // Closed in finally, so the temporary statement is released on success and on
            // SQLException alike.
            DBUtil.close(st);
        }
    }


    /**
     * 功能描述 执行预处理的sql语句,如使用Batch,则无需调用此方法
     * @return 更改记录到行数.(0 表示成功查询到0行影响的SQL语句;
     *        正数表示成功更改行数)
     * @exception com.ralvenor.exception.DBException 数据库异常
     */
    public int executePrepared() throws DBException {


        if (!isOpen()) {
            throw new DBException("S04",
                    "database not open");
        }
        try {
            if (preparedStatement == null) {
                throw new DBException("S04",
                        "preparedStatement is null");
            }
            // If the prepared SQL yields a result set, JDBC reports an update count of -1, and
            // that value is returned and added to updateCount as is.
            preparedStatement.execute();
            int count = preparedStatement.getUpdateCount();
            //如果为事务，则合计影响数据记录数
            if (isTransaction()) {
                updateCount += count;
            }
            else {

                updateCount = count;
                LogFactory.getLog().debug("update count =" +updateCount);
            }
            return count;

        } catch (SQLException e) {
            throw new DBException("S04","EXECUTE PREPAREDSTATEMENT FAIL",e);
        }


    }


    /**
     * 功能描述  事务处理开始
     * @exception DBException
     */
     public void transationBegin() throws DBException
     {
         try{

             if (!isOpen()) {
                 throw new DBException("S04",
                         "database not open");
             }
             //启动事务之前，关闭已生成的statement
              DBUtil.close(statement);
              // The fields are closed but not cleared, so after transationBegin the caller must
              // call setPreparedStatement again before executePrepared or addBatch() can use a
              // live statement.
              DBUtil.close(preparedStatement);

             getConnection().setAutoCommit(false);
             isTransaction = true;
             // Reset here so that executes, prepared executes and the batch are summed per
             // transaction.
             updateCount = 0;

         } catch (SQLException e) {
             throw new DBException("S04","START TRANSACTION FAIL",e);
         }
     }

    /**
     * 功能描述 事务提交,一般使用
     * try
     * {
     *    db.transationBegin()
     *    //....
     *    db.transationCommit(true)
     * }catch(DBException se){
     *   db.rollback()//事务回滚
     *   throw se
     * }
     * @param autocommit true:autocommit模式　false:非autocommit模式
     * @exception com.ralvenor.exception.DBException 数据库异常
     */
    public void transationCommit(boolean autocommit) throws DBException
    {

        if (!isOpen()) {
            throw new DBException("S04",
                    "database not open");
        }

        try {

            // Each element of the returned array is added as is; JDBC may report SUCCESS_NO_INFO
            // (-2) per row. For example, counts {1, 1, 3} add 5.
            if (isBatch) {
                int[] counts = preparedStatement.executeBatch();

                for (int n : counts) {
                    updateCount += n;
                }
                isBatch = false;
            }
    			getConnection().commit();
            getConnection().setAutoCommit(autocommit);
    			LogFactory.getLog().debug("update count =" +updateCount);
            // Observers are reached only after commit and the autocommit change succeed. If either
            // throws, isTransaction stays true, so a following rollback still takes effect.
            notifyObservers(1, null);
            isTransaction = false;

        } catch (SQLException e) {
            throw new DBException("S04","COMMIT TRANSACTION FAIL",e);
        }
    }

    /**
     * 功能描述 断开数据库连接
     */
    public void close()
    {
        // Statements and the result set are released first, then the connection through DBUtil.
        closeResutSetAndStatement();
    	DBUtil.close(connection);
    }

    /**
     * Database.getResultList calls this after reading its rows. It leaves the fields set and the
     * connection open, so the executor can still run new SQL.
     */
    protected void closeResutSetAndStatement() {
        DBUtil.close(resultSet);
        DBUtil.close(statement);
        DBUtil.close(preparedStatement);
    }

    private Connection getConnection()
    {
        return connection.getConnection();
    }

    /**
     * 功能描述: 数据库是否打开
     */
    public boolean isOpen()
    {
        return connection.isOpen();
    }

    /**
     * 功能描述: 检验sql是否可以执行
     * @param sql
     */
    private boolean canExecute(String sql)
    {
        return StringUtils.isNotEmpty(sql);
    }

    /**
     * 功能描述 事务回滚
     */
    public void rollback()
    {
        try {
            // Outside a transaction this only logs a warning. A SQLException is logged rather than
            // thrown, so the exception the caller is handling in its catch block is not replaced.
            if (isTransaction()) {
                getConnection().rollback();
                // Autocommit is set back to true here, whatever value the caller would have given
                // to transationCommit.
                getConnection().setAutoCommit(true);
                isTransaction = false;
                isBatch = false;
            }
            else {
            	LogFactory.getLog().warn(this, "rollback invalid without transaction!");
            }
        } catch (SQLException e) {
        	LogFactory.getLog().fatal(e);
        }
    }

  /**
   * 功能描述:是不处于事务中
   * @return boolean true:在事务中  false：不在事务中
   */
  public boolean isTransaction() {
    return isTransaction;
  }

    /**
     * 方法描述 增加请求到批更新队列
     * @throws com.ralvenor.exception.DBException 异常
     */
    public void addBatch() throws DBException {
        if (!isOpen()) {
            throw new DBException("S04",
                    "database not open !");
        }
        try {
        		// The flag makes the next transationCommit execute the queued rows. rollback
        		// clears it, and nothing else runs the batch.
        		isBatch = true;

            if (preparedStatement == null) {
                throw new DBException("S04",
                        "PreparedStatement is null");
            }
            preparedStatement.addBatch();
        } catch (SQLException e) {
            throw new DBException("S04","addBatch DATABASE FAIL",e);
        }
    }

    /**
     * 功能描述: 增加批量更新请求
     * @param sqls String
     * @throws com.ralvenor.exception.DBException 异常
     */
    public void addBatch(final String[] sqls) throws DBException {
        if (!isOpen()) {
            throw new DBException("S04",
                    "database not open !");
        }
        Statement st = null;
        try {
            st = getConnection().createStatement();

            // Unlike addBatch(), this runs at once on its own statement and adds each count to
            // updateCount without resetting it, both inside and outside a transaction. An empty or
            // null entry throws before executeBatch, so no statement of the array is run.
            st.clearBatch();
            for(String sql : sqls){
	            LogFactory.getLog().info("addBatch:" + sql);
	            if (!canExecute(sql)) {
	                throw new DBException("S04",
	                        " sql is null");
	            }
	            st.addBatch(sql);
            }
            int[] counts = st.executeBatch();
	        for (int n : counts) {
	            updateCount += n;
	        }

        } catch (SQLException e) {
            throw new DBException("S04","addBatch DATABASE FAIL",e);
        } finally {

            DBUtil.close(st);
              }
    }

    /**
     * Ensures statements and the connection are released if the executor is collected without
     * close having been called.
     */
    protected void finalize() throws Throwable {
      this.close();
      super.finalize();
    }

	public void addObserver(final Observer observer) {
		this.vObservable.addObserver(observer);
	}

	public void deleteObserver(final Observer observer) {
		this.vObservable.deleteObserver(observer);
	}

	public boolean notifyObservers(final int maxFailCount, final byte[] putContent) {
		return this.vObservable.notifyObservers(maxFailCount, putContent);
	}

	public int countObservers() {
		return this.vObservable.countObservers();
	}
}
