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

/**
 * 单服务器连接对象
 */
public class LSocketServer extends Server {
    /** ServerSocket */
    private ServerSocket serverSocket = null;

    /** 输入流对象 */
    private InputStream in = null;

    /** 连接客户端 */
    private Socket client = null;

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

    /** 客户端地址 */
    private String clientAddr;

    /** WorkManager名 */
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
     * 设置客户端地址
     *
     * @param clientAddr
     */
    public void setClientAddr(String clientAddr) {
        this.clientAddr = clientAddr;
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
        if(isInitial()) {
            return ;
        }

        // 获取报文处理类
        ProcessAction processAction = factory.getBean(ProcessAction.class);
        processAction.addResourceFactory(factory);
        processAction.setServerName(this.serverName);
        setProcessAction(processAction);
        // 设置port的值
        setPort(factory.getInteger("port"));
        // 设置超时时间
        setTimeout(factory.getInteger("timeout"));
        // 设置报文长度字段长度
        setPackLenLen(factory.getInteger("packLenLen"));
        // 设置客户端地址
        setClientAddr(factory.getString("clientAddr", null));
        setWorkManagerName(factory.getString("workManager", "default"));
    }

    /**
     * 执行服务连接
     */
    private synchronized void startUp() {

        try {
            // 判断是否已初始化
            if (isInitial()) {
                return;
            }

            LogFactory.getLog().info("LSocketServer[" + this.serverName + "/" + port
                    + "],processAction=[" + this.processAction.getClass().getName() + "],可接受客户端地址=["
                    + this.clientAddr + "]");

            // 设置socket的端口号，客户端连接只设1，如果需要其他的另启动服务
            serverSocket = new ServerSocket(port, 1);
            // 设置超时等待时间
            serverSocket.setSoTimeout(timeout);
            // 初始化服务状态
            isShutDown = false;
            accept();

            // 设置已初始化标识
            initial = true;
        } catch (Exception e) {
            LogFactory.getLog().fatal("LSocketServer [" + this.serverName + "] init failed", e);
        }
    }

    /**
     * Waits on the listening socket for the next client.
     */
    private void accept() throws IOException {
        // One client is served at a time: the loop ends at the first accepted address. Later
        // clients wait in the backlog of 1 until this one's link ends.
        do {
            // With a non-zero timeout, accept throws once timeout ms pass without a client: wait again.
            try {
                client = serverSocket.accept();
            } catch (SocketTimeoutException e) {
                continue;
            }
            // A null or empty clientAddr accepts any client. Otherwise the textual IP must
            // equal it exactly.
            String clientIP = client.getInetAddress().getHostAddress();
            // 当设置客户端地址并且客户端发送的请求地址在指定的客户端地址内时才执行
            if (!StringUtils.isEmpty(this.clientAddr) && !clientIP.equals(this.clientAddr)) {
                client.close();
                LogFactory.getLog().error("LSocketServer [" + this.serverName + "] 拒绝客户端绑定:"
                        + client.getRemoteSocketAddress());
                continue;
            }
            LogFactory.getLog().info(
                    "LSocketServer [" + this.serverName + "] 接收到客户端绑定:" + client.getRemoteSocketAddress());
            // 存储客户端地址
            processAction.setRemoteAddr(client.getRemoteSocketAddress());
            // 获取输入流
            in = client.getInputStream();
            // 绑定客户端连接成功
            break;
        } while (true);
    }

    /**
     * One call reads one message and hands it off. It returns without waiting for processing.
     */
    private void doAccept() {
        try {
            // 按长度获取报文头的字节数组
            final byte[] bytes = StreamUtil.toByteArray(in, -1, this.packLenLen);

            if (bytes.length != 0) {
                LogFactory.getLog().info(
                        "LSocketServer [" + this.serverName + "]接收到数据:len=[" + bytes.length + "];content=["
                                + new String(bytes) + "]");

                // 执行报文处理类
                WorkManager.getInstance(workManagerName).startWork(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every message gets a new instance, and its exceptions are only
                            // logged.
                            processAction.newInstance().service(bytes);
                        } catch (Exception e) {
                            LogFactory.getLog().fatal("LSocketServer [" + LSocketServer.this.serverName + "] process error!", e);
                        }
                    }
                });

            } else {
                LogFactory.getLog().debug("LSocketServer [" + this.serverName + "] receive heart message.");
            }
        } catch(IOException e){
            // A read broken by shutdown() ends here: the server is not started again. After any
            // other read failure only this client's socket is closed, and the next client is
            // accepted on the listening socket, which only shutdown() closes.
            if (isShutDown) {
                return;
            }
            LogFactory.getLog().fatal("LSocketServer [" + this.serverName + "] receive data failed!", e);
            StreamUtil.close(in);
            StreamUtil.close(client);
            try {
                accept();
            } catch (IOException ex) {
                LogFactory.getLog().fatal("LSocketServer [" + this.serverName + "] accept failed", ex);
            }
        }
    }

    @Override
    public void run() {
        startUp();
        // The loop continues until shutdown. Reconnects happen inside doAccept.
        while(!isShutDown){
            doAccept();
        }
    }

    /**
     * 执行服务关闭
     */
    @Override
    public void shutdown() {
        LogFactory.getLog().info("LSocketServer [" + this.serverName + "] shutdown...");
        isShutDown = true;
        initial = false;

        // 关闭输入流对象
        StreamUtil.close(in);

        // 关闭客户端
        StreamUtil.close(client);
        // 关闭socket
        StreamUtil.close(serverSocket);

        // This clears only the calling thread's interrupt flag.
        Thread.interrupted();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LSocketServer[" + this.serverName + "]";
    }
}
