package com.ralvenor.db.sql;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.db.BeanFactory;
import com.ralvenor.db.DAOFactory;
import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.connection.DBConnection;
import com.ralvenor.db.dao.Sequence;
import com.ralvenor.db.util.DBUtil;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** <p>Title: 与数据库操作交互类</p>
 * <p>Description:
 * Database可以调用execute,query,transationBegin,setPreparedStatement,executePrepared,transationCommit
 * 等操作数据库数据的方法
 * 可以使用getSequence方法获得Sequence类，使用它可以得到数据库中得到下一个序列号
 * 可以使用getDAO方法获得对数据库操作的DAO类
 * 可以使用createBean得到实现了BaseBean接口的表现层类
 *
 * 使用example：
 * Database db=new Database(dbname)
 * String mysql="INSERT INTO inventory (itemNo, stock, unitCost, description) VALUES (?,?,?,?)"
 * db.setPreparedStatement(mysql)
 * PreparedStatement ps=db.getPreparedStatement()
 * ps.setString(1, "TheBook")
 * ps.setInt(2, 72)
 * ps.setDouble(3, 43.67D)
 * ps.setString(4, "From The Author of Spring")
 * db.addBatch()
 * </p>
 */
public class Database extends RDBExecutor {
    /** 缺省数据库 */
    public static final String	DEFAULT_NAME	= "database";

    /** 连接名称. */
    private final String	name;

    /** 校验. */
	private Boolean checkValidate;

    /**
     * 构造器
     * @param name 配置的DATABASE名称
     */
    public Database(final String name) {
        // The connection has to exist before super runs, hence the static lookup. It is null when
        // the config section, the named item or its DBConnection bean is missing.
        super(getDBConnection(name));
        this.name = name;

        // Without the config section or an item for this name, maxListSize stays 0, which means
        // no cap, and checkValidate stays null. MaxQuerySize caps the rows one getResultList call
        // returns, with 0 as its default.
        Factory factory = SystemConfigFactory.getSystemFactory(Database.class);
        if (factory != null) {
            factory = factory.getItemFactory(name);
        }
        if (factory != null) {
            setMaxListSize(factory.getInteger("MaxQuerySize", 0));
            checkValidate = factory.getBoolean("checkValidate");
        }
    }

    /**
     * 构造器
     */
    public Database() {
        this(DEFAULT_NAME);
    }

    /**
     * 获取数据库连接名称.
     *
     * @return 名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 根据序列名称获取对应的序列.
     *
     * @param seqName 序列名称
     * @return 序列
     */
    public Sequence getSequence(final String seqName) {
        return DAOFactory.getDAOFactory(this.name).getSequence(seqName);
    }

    /**
     * 根据类型获取对应的数据库操作类.
     *
     * @param daoInterfaceClass DAO类型
     * @return 操作类
     */
    public <T> T getDAO(final Class<T> daoInterfaceClass) {
        // Hands this instance to the DAO factory together with the interface.
        return DAOFactory.getDAOFactory(this.name).getDAO(daoInterfaceClass, this);
    }

    /**
     * 根据类型获取对应的数据表Bean类.
     *
     * @param beanClass Bean类型
     * @return Bean类
     */
    public <T extends BaseBean<T>> T createBean(final Class<T> beanClass) {
        return BeanFactory.getBeanFactory(this.name).createBean(beanClass);
    }

    /**
     * 获取记录列表.
     * <p>
     * (调用此方法前，如果保留ResultSet,需要直接处理ResultSet中的记录，忽略此方法)<br>
     * <br>
     * 此方法会将获取的ResultSet立即close()，不能再进行第2次读取操作<br>
     *
     * @param recordBean 数据表Bean
     * @param <T> 数据表Bean泛型
     * @return 记录列表(如果没有数据，则size()==0)
     * @throws DBException 数据库异常
     * @see javax.sql.RowSet
     */
    public <T extends BaseBean<T>> List<T> getResultList(final T recordBean) throws DBException {
        try {
            List<T> listValue = new ArrayList<T>();
            // Reads the result set left by the last query or queryPrepared. The finally block
            // closes it together with both statements, so a prepared statement has to be set again
            // before it can be reused.
            ResultSet data = getResultSet();
            T newbean;
            long size = 0;
            while (data.next()) {

                // size counts rows read, including those fetchObject turns into null, so the cap
                // limits rows read rather than beans returned. With MaxQuerySize 100, row 101 ends
                // the loop and the remaining rows are never read.
                size++;
                // 判断query size是否合法
                if (isOutOfRange(size)) {
                    LogFactory.getLog().warn("record size out of range,fetch [" + getMaxListSize() + "] only");
                    break;
                }

                newbean = DBUtil.fetchObject(data, recordBean, checkValidate);
                // add to list
                if (newbean != null) {
                    listValue.add(newbean);
                }
            }
            return listValue;
        } catch (SQLException e) {
            throw new DBException("S04","FETCH DATA FAIL",e);
        } finally {
            closeResutSetAndStatement();
        }
    }

    /**
     * 获取有效的记录集合.
     * <p>segment为从startRecordPos到最后的记录集合
     *
     * (调用此方法前，如果保留ResultSet,需要直接处理ResultSet中的记录，忽略此方法)<br>
     * <br>
     * 此方法会将获取的ResultSet立即close()，不能再进行第2次读取操作<br>
     * @param recordBean 数据表Bean
     * @param startRecordPos　起始结果点
     * @param <T> 数据表Bean泛型
     * @return 有效的记录集合
     * @throws DBException 数据库异常
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseBean<T>> List<T> getResultList(final T recordBean,
            final long startRecordPos) throws DBException {
        try {
            List<T> listValue = new ArrayList<T>();
            ResultSet data = getResultSet();
            T newbean;
            long size = 0;
            while (data.next()) {

                size++;
                // 判断query点位是否合法
                if (size < startRecordPos) {
                    continue;
                }

                // 判断query size是否合法
                if (isOutOfRange(size - startRecordPos + 1)) {
                    LogFactory.getLog().warn("record size out of range,fetch [" + getMaxListSize() + "] only");
                    break;
                }

                newbean = DBUtil.fetchObject(data, recordBean, checkValidate);
                // add to list
                if (newbean != null) {
                    listValue.add(newbean);
                }
            }
            return listValue;
        } catch (SQLException e) {
            throw new DBException("S04","FETCH DATA FAIL",e);
        } finally {
            closeResutSetAndStatement();
        }
    }

    /**
     * 获取有效的记录集合.
     * <p>segment为从startRecordPos到endRecordPos的记录集合
     * <br>
     * (调用此方法前，如果保留ResultSet,需要直接处理ResultSet中的记录，忽略此方法)<br>
     * <br>
     * 此方法会将获取的ResultSet立即close()，不能再进行第2次读取操作<br>
     * 时间复杂度：O(endRecordPos)
     * @param recordBean 数据表Bean
     * @param startRecordPos　起始结果点
     * @param endRecordPos　最后结果点
     * @param <T> 数据表Bean泛型
     * @return 有效的记录集合
     * @throws DBException 数据库异常
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseBean<T>> List<T> getResultList(final T recordBean,
            final long startRecordPos, final long endRecordPos)
            throws DBException {
        try {
            List<T> listValue = new ArrayList<T>();
            ResultSet data = getResultSet();
            T newbean;
            long size = 0;
            while (data.next()) {

                size++;
                // 判断query点位是否合法
                if (size < startRecordPos) {
                    continue;
                } else if (size > endRecordPos) {
                    break;
                }
                // 判断query size是否合法
                if (isOutOfRange(size - startRecordPos + 1)) {
                    LogFactory.getLog().warn("record size out of range,fetch [" + getMaxListSize() + "] only");
                    break;
                }

                newbean = DBUtil.fetchObject(data, recordBean, checkValidate);
                // add to list
                if (newbean != null) {
                    listValue.add(newbean);
                }
            }
            return listValue;
        } catch (SQLException e) {
            throw new DBException("S04","FETCH DATA FAIL",e);
        } finally {
            closeResutSetAndStatement();
        }
    }

    // ------------------ private method -------------------

    private boolean isOutOfRange(final long size) {
        // 0 disables the cap. Any other value is compared with the 1-based count, so a negative
        // value stops at the first row.
        if (getMaxListSize() == 0) {
            // maxListSize is 0 means no liminted of fetch max data count
            return false;
        } else {
            return size > getMaxListSize();
        }
    }

    /**
     * 创建连接.
     *
     * @param name 连接名称
     * @return 连接
     */
    public static DBConnection getDBConnection(final String name) {
        // A missing top-level config is logged as an error, a missing named item only at debug
        // level. Either way null is returned.
        Factory factory = SystemConfigFactory.getSystemFactory(Database.class);
        if (factory == null) {
        	LogFactory.getLog().error("<config name=\"com.ralvenor.db.sql.Database\" .. not found!");
            return null;
        }
        Factory db = factory.getItemFactory(name);
        if (db == null) {
        	LogFactory.getLog().debug("Database[" + name + "] not found!");
            return null;
        }
        DBConnection con = db.getBean(DBConnection.class);
        if (con == null) {
        	LogFactory.getLog().error("DBConnection not found in [" + name + "]!");
            return null;
        }
        // init receives the named item's config before the connection is handed out.
        con.init(db);
        return con;
    }

	public String toString() {
		return "database ["+ this.getName()+ "]";
	}
}
