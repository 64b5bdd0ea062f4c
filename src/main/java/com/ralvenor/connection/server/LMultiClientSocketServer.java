/*
 * Runs a TCP listener that serves many clients at once, optionally only from a configured set of
 * IP addresses, and gives each accepted socket its own SocketProcess worker on the default
 * WorkManager. Each worker reads messages framed with a length field of packLenLen bytes. It
 * passes every non-empty one to a new ProcessAction instance on the WorkManager named in the
 * configuration. init(factory) must come before run, which stays in the accept loop until shutdown
 * sets the volatile stop flag, stops every worker in workList and closes the listening socket.
 */
package com.ralvenor.connection.server;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 多客户端连接socket
 */
public class LMultiClientSocketServer extends Server {
    /** ServerSocket */
    private ServerSocket serverSocket = null;

    /** 工厂对象 */
    private Factory factory;

    /** 客户端连接数 */
    private int threadPoolSize;

    /** 停止标示 */
    private volatile boolean isShutDown = false;

    /** 服务名 */
    private String serverName;

    /** socket端口号 */
    private int port;

    /** 超时等待时间（单位：毫秒） */
    private int timeout;

    /** 接收报文处理类 */
    private ProcessAction processAction;

    /** 报文长度字段长度 */
    private int packLenLen;

    /** 是否初始化标识 */
    private boolean initial = false;
    /** 可连接客户端地址集合 */
    private Set<String> clientAddrSet;
    /** SocetProcess List */
    private List<SocketProcess> workList = Collections.synchronizedList(new ArrayList<SocketProcess>());

    /** WorkManagerName */
    private String workManagerName;

    /**
     * 设置服务名
     *
     * @param serverName
     *            服务名
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 获取服务名
     *
     * @return 服务名
     */
    public String getServerName() {
        return this.serverName;
    }

    /**
     * 设置socket端口号
     *
     * @param port
     *            端口号
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 设置超时等待时间
     *
     * @param timeout
     *            超时等待时间
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 设置报文处理类
     *
     * @param processAction
     *            报文处理类
     */
    public void setProcessAction(ProcessAction processAction) {
        this.processAction = processAction;
    }

    /**
     * 设置报文长度字段长度
     *
     * @param packLenLen
     *            报文长度字段长度
     */
    public void setPackLenLen(int packLenLen) {
        this.packLenLen = packLenLen;
    }

    /**
     * 设置客户端连接数
     *
     * @param threadPoolSize
     */
    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /**
     * 设置可接受的客户端地址
     *
     * @param clientAddr
     */
    public void setClientAddr(String[] clientAddr) {
        // A null or empty array leaves clientAddrSet null, which lets every address connect.
        // Otherwise the entries are added to any already present, so repeated calls widen the set
        // and never clear it.
        if (null != clientAddr && clientAddr.length > 0) {
            if (this.clientAddrSet == null) {
                this.clientAddrSet = new HashSet<String>();
            }
            clientAddrSet.addAll(Arrays.asList(clientAddr));
        }
    }

    /**
     * 是否已初始化
     */
    private boolean isInitial() {
        return initial;
    }

    /**
     * 服务是否处于停止状态
     */
    public boolean isShutdown() {
        return isShutDown;
    }

    /**
     * 设置WorkManagerName
     *
     * @param workManagerName
     */
    public void setWorkManagerName(String workManagerName) {
        this.workManagerName = workManagerName;
    }

    /**
     * 初始化参数值
     */
    @Override
    public void init(Factory factory) {
        // initial is set only by run and reset by shutdown, so a configuration given after the
        // server has started is ignored until it is shut down.
        if(isInitial()) {
            return ;
        }

        this.factory = factory;
        // This bean serves as a template: each received message is handled by an instance from
        // processAction.newInstance(), and run logs this bean's class name.
        ProcessAction processAction = factory.getBean(ProcessAction.class);
        processAction.addResourceFactory(factory);
        processAction.setServerName(this.serverName);

        // 设置port的值
        setPort(factory.getInteger("port"));
        // 设置超时时间
        setTimeout(factory.getInteger("timeout"));
        // 设置报文长度字段长度
        setPackLenLen(factory.getInteger("packLenLen"));
        // 设置报文处理类
        setProcessAction(processAction);
        // 设置客户端地址
        setClientAddr(factory.getStringArray("clientAddr", null));
        // 设置客户端连接数
        setThreadPoolSize(factory.getInteger("threadPoolSize", 50));
        // Missing keys fall back to 50 for threadPoolSize and "default" for workManager. A missing
        // clientAddr leaves all addresses accepted.
        setWorkManagerName(factory.getString("workManager", "default"));
    }

    /**
     * 执行服务连接
     */
    public synchronized void run() {
        // The object lock is held for the whole accept loop, so a concurrent second call waits
        // until the loop ends and then checks initial.
        try {
            // 判断是否已初始化
            if (isInitial()) {
                return;
            }

            // threadPoolSize becomes the ServerSocket backlog, the count of pending connections
            // the system may queue before accept takes them. Nothing in this loop bounds the
            // number of running workers by it.
            LogFactory.getLog().info(StringUtils.concatenate("LMultiClientSocketServer[", this.serverName, "/" + port, "],processAction=["
                    , this.processAction.getClass().getName(), "],可接受客户端地址=[", String.valueOf(this.clientAddrSet), "],可接受客户端数=["
                    + this.threadPoolSize, "]"));

            // 设置socket的端口号和客户端连接数
            serverSocket = new ServerSocket(port, this.threadPoolSize);
            // 设置超时等待时间
            serverSocket.setSoTimeout(timeout);
            // 初始化服务状态
            isShutDown = false;
            // 设置已初始化标识
            initial = true;

            // With a non-zero timeout, accept throws once timeout ms pass without a client; the
            // loop then checks the stop flag and waits again. A timeout of 0 waits indefinitely.
            do {
                Socket client;
                try {
                    client = serverSocket.accept();
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String clientIP = client.getInetAddress().getHostAddress();
                // 当设置客户端地址并且客户端发送的请求地址在指定的客户端地址内时才执行
                if (null != this.clientAddrSet && !this.clientAddrSet.contains(clientIP)) {
                    // A rejected connection is closed at once and gets no worker.
                    client.close();
                    LogFactory.getLog().error("LMultiClientSocketServer [" + this.serverName + "]拒绝客户端绑定:"
                            + client.getRemoteSocketAddress());
                    continue;
                }
                LogFactory.getLog().info("LMultiClientSocketServer [" + this.serverName + "]接受客户端绑定:" + client.getRemoteSocketAddress());
                // The worker's name is serverName followed by the client's remote socket address,
                // so log lines and each ProcessAction's server name tell connections apart.
                SocketProcess work = new SocketProcess(client, this.serverName);
                // The list is kept so shutdown can stop every worker. Each worker removes itself
                // in stop, so it is added before it starts.
                this.workList.add(work);
                // Connection workers run on the default WorkManager, while message processing in
                // doAccept runs on the one named by workManagerName.
                WorkManager.getInstance().startWork(work);
                LogFactory.getLog().info("LMultiClientSocketServer [" + this.serverName + "]客户端连接数=[" + this.workList.size() + "]");
            } while (!isShutDown);

        } catch (Exception e) {
            // Any exception other than an accept timeout ends the loop. This includes the one a
            // blocked accept throws when shutdown closes the listening socket.
            LogFactory.getLog().fatal("LMultiClientSocketServer [" + this.serverName + "] init failed", e);
            // The accept loop has ended: free the port.
            StreamUtil.close(serverSocket);
        }
    }

    /**
     * 执行服务关闭
     */
    public void shutdown() {
        LogFactory.getLog().info(this, "LMultiClientSocketServer [" + this.serverName + "] shutdown...");
        isShutDown = true;
        initial = false;

        // The list is copied to an array first because each stop removes its worker from workList.
        // Stopping while iterating the list itself would change it mid-iteration.
        SocketProcess[] workArray = this.workList.toArray(new SocketProcess[0]);
        for (SocketProcess work : workArray) {
            work.stop();
        }

        // 关闭socket
        StreamUtil.close(serverSocket);
        // Thread.interrupted clears the interrupt status of the thread calling shutdown, and the
        // returned value is discarded.
        Thread.interrupted();
    }

    /*
     * (非 Javadoc) <p>Title: toString</p> <p>Description: </p>
     * @return
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LMultiClientSocketServer[" + this.serverName + "]";
    }

    /**
     * 单个客户端连接的处理
     */
    private class SocketProcess implements Runnable {
        /**
         * Serves one client socket: run reads messages in a loop until the stop flag is set or a
         * read fails, and then always calls stop.
         */
        private Socket client;
        private final String serverName;
        private InputStream in = null;

        public SocketProcess(Socket client, String serverName) {
            this.client = client;
            this.serverName = serverName + client.getRemoteSocketAddress();
        }

        /*
         * (非 Javadoc) <p>Title: run</p> <p>Description: </p>
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            try {
                in = client.getInputStream();
                // isShutDown is the outer server's volatile flag, so shutdown reaches every
                // worker. A worker blocked in a read wakes only when stop closes its stream or
                // socket.
                while (!isShutDown) {
                    doAccept();
                }
            } catch (IOException e) {
                LogFactory.getLog().fatal("client shutdown...", e);
            } finally {
                stop();
            }
        }

        private void doAccept() throws IOException {
            // 按长度获取报文头的字节数组
            final byte[] bytes = StreamUtil.toByteArray(in, -1, packLenLen);

            // An empty array is treated as a heartbeat: it is logged at debug level and nothing is
            // dispatched.
            if (bytes.length != 0) {
                LogFactory.getLog().info(
                        StringUtils.concatenate("LMultiClientSocketServer [", this.serverName, "] receive data:len=[" + bytes.length, "];content=["
                                , new String(bytes)
                                , "]"));

                // 执行报文处理类
                final ProcessAction process = processAction.newInstance();
                // Each message gets its own ProcessAction instance carrying this connection's
                // name, the factory and the remote address. Messages from different clients
                // therefore do not share these values.
                process.setServerName(this.serverName);
                process.addResourceFactory(factory);
                process.setRemoteAddr(client.getRemoteSocketAddress());

                // Processing runs on another thread, so the next read can start before service
                // finishes. The byte array is final so the Runnable can capture it.
                WorkManager.getInstance(workManagerName).startWork(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The return value of service is dropped: nothing is written back on
                            // this connection.
                            process.service(bytes);
                        } catch (Exception e) {
                            // A failing message is only logged; the connection and its read loop
                            // keep going.
                            LogFactory.getLog().fatal(
                                    "LMultiClientSocketServer [" + SocketProcess.this.serverName + "] process error!", e);
                        }
                    }
                });

            } else {
                LogFactory.getLog().debug("LMultiClientSocketServer [" + this.serverName + "] receive heart message.");
            }
        }

        /**
         * stop can run twice for one worker: once from shutdown, and once from the finally in run
         * after the closed socket breaks the read. The second List.remove finds nothing and
         * changes nothing.
         */
        public void stop() {
            LogFactory.getLog().info("LMultiClientSocketServer:客户端[" + serverName + "]关闭");
            StreamUtil.close(in);
            StreamUtil.close(client);
            // Clears the interrupt status of whichever thread calls stop.
            Thread.interrupted();
            LMultiClientSocketServer.this.workList.remove(this);
        }
    }

}
