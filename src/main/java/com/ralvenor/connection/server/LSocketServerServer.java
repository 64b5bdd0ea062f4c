package com.ralvenor.connection.server;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.Sender;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Socket北向连接
 *
 */
public class LSocketServerServer extends Server implements Sender {

    /** ServerSocket */
    private ServerSocket serverSocket;
    /** 输入流 */
    private InputStream in;
    /** 输出流 */
    private OutputStream out;
    /** 客户端连接 */
    private Socket client;

    /** 服务停止标识 */
    private volatile boolean isShutDown = false;

    /** 服务名 */
    private String serverName;

    /** 服务端口 */
    private int port;

    /** 超时时间 */
    private int timeout;

    /** 需要执行的处理逻辑 */
    private ProcessAction processAction;

    /** 数据长度长度 */
    private int packLenLen;

    /** 服务初始化标识 */
    private boolean initial = false;

    /** 可接受客户端地址 <code>空时客户端随便</code> */
    private String clientAddr;

    /** workManage名称 */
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
     * 设置服务端口
     *
     * @param port
     *            服务端口
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 设置超时时间
     *
     * @param timeout
     *            超时时间
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 设置需要执行的处理逻辑
     *
     * @param processAction
     */
    public void setProcessAction(ProcessAction processAction) {
        this.processAction = processAction;
    }

    /**
     * 设置数据长度长度
     *
     * @param packLenLen
     */
    @Override
    public void setPackLenLen(int packLenLen) {
        this.packLenLen = packLenLen;
    }

    /**
     * 可接受客户端地址 <code>空时客户端随便</code>
     *
     * @param clientAddr
     */
    public void setClientAddr(String clientAddr) {
        this.clientAddr = clientAddr;
    }

    /**
     * 服务是否初始化
     *
     * @return
     */
    private boolean isInitial() {
        return initial;
    }

    /**
     * 服务是否处于停止状态
     *
     * @return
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
     * 初始化参数
     */
    @Override
    public void init(Factory factory) {
        if(isInitial()) {
            return ;
        }

        ProcessAction processAction = factory.getBean(ProcessAction.class);
        processAction.addResourceFactory(factory);
        processAction.setServerName(this.serverName);
        // 设置port的值
        this.setPort(factory.getInteger("port"));
        // 设置超时时间
        this.setTimeout(factory.getInteger("timeout"));
        // 设置报文长度字段长度
        this.setPackLenLen(factory.getInteger("packLenLen"));
        // 设置报文处理类
        this.setProcessAction(processAction);
        // 设置客户端地址
        this.setClientAddr(factory.getString("clientAddr", null));
        this.setWorkManagerName(factory.getString("workManager", "default"));
    }

    /**
     * 执行服务连接
     */
    private synchronized void startUp() {

        try {
            // 判断是否已初始化
            if (this.isInitial()) {
                return;
            }

            LogFactory.getLog().info("LSocketServerServer[" + this.serverName + "]bind port [" + port + "],processAction=["
                    + this.processAction.getClass().getName() + "],clientAddr=[" + this.clientAddr + "]");

            // 设置socket的端口号，客户端连接只设1，如果需要其他的另启动服务
            serverSocket = new ServerSocket(port, 1);
            // 设置超时等待时间
            serverSocket.setSoTimeout(this.timeout);
            // 初始化服务状态
            this.isShutDown = false;
            this.accept();

            // 设置已初始化标识
            this.initial = true;
        } catch (Exception e) {
            LogFactory.getLog().fatal("LSocketServerServer [" + this.serverName + "] init failed", e);
        }
    }

    /**
     * Waits on the listening socket for the next client.
     */
    private void accept() throws IOException {
        do {
            // client is replaced on every accept, and send always writes to the latest
            // accepted connection's stream.
            // With a non-zero timeout, accept throws once timeout ms pass without a client: wait again.
            try {
                this.client = serverSocket.accept();
            } catch (SocketTimeoutException e) {
                continue;
            }
            String clientIP = this.client.getInetAddress().getHostAddress();
            // 当设置客户端地址并且客户端发送的请求地址在指定的客户端地址内时才执行
            if (!StringUtils.isEmpty(this.clientAddr) && !clientIP.equals(this.clientAddr)) {
                this.client.close();
                LogFactory.getLog().debug("refuse client bind:" + this.client.getRemoteSocketAddress());
                continue;
            }
            LogFactory.getLog().debug("accept client bind:" + this.client.getRemoteSocketAddress());
            // 存储客户端地址
            processAction.setRemoteAddr(this.client.getRemoteSocketAddress());
            // 获取输入流
            in = this.client.getInputStream();
            // 获取输出流
            out = this.client.getOutputStream();
            // 绑定客户端连接成功
            break;
        } while (true);
    }

    private void doAccept() {
        try {
            // 按长度获取报文头的字节数组
            final byte[] bytes = StreamUtil.toByteArray(in, -1, this.packLenLen);

            if (bytes.length != 0) {
                LogFactory.getLog().info("LSocketServerServer [" + this.serverName + "] receive data:len=[" + bytes.length
                        + "];content=[" + new String(bytes) + "]");

                // 执行报文处理类
                WorkManager.getInstance(workManagerName).startWork(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh instance handles each message. Its errors are logged, and
                            // the connection stays open.
                            processAction.newInstance().service(bytes);
                        } catch (Exception e) {
                            LogFactory.getLog().fatal("LSocketServerServer [" + LSocketServerServer.this.serverName + "] process error!", e);
                        }
                    }
                });

            } else {
                LogFactory.getLog().debug("LSocketServerServer [" + this.serverName + "] receive heart message.");
            }
        } catch (IOException e) {
            // A read broken by shutdown() ends here: the server is not started again.
            if (isShutDown) {
                return;
            }
            LogFactory.getLog().fatal("LSocketServerServer [" + this.serverName + "] receive data failed!", e);
            // On any other read failure, in, out and client are closed. The next client is then
            // accepted on the listening socket, and send uses its stream.
            StreamUtil.close(this.in);
            StreamUtil.close(this.out);
            StreamUtil.close(this.client);
            try {
                this.accept();
            } catch (IOException ex) {
                LogFactory.getLog().fatal("LSocketServerServer [" + this.serverName + "] accept failed", ex);
            }
        }
    }

    @Override
    public void run() {
        // While this loop reads, other threads may use the same connection through send.
        this.startUp();
        while (!isShutDown) {
            this.doAccept();
        }
    }

    /**
     * 服务关闭，清理所占资源
     */
    public void shutdown() {
        LogFactory.getLog().info("LSocketServerServer [" + this.serverName + "] shutdown...");
        // After this, out is closed, so send fails with RemoteException until startUp binds a new
        // client.
        this.isShutDown = true;
        this.initial = false;

        // 关闭输入流对象
        StreamUtil.close(this.in);
        // 关闭输出流对象
        StreamUtil.close(this.out);

        // 关闭客户端
        StreamUtil.close(this.client);
        // 关闭socket
        StreamUtil.close(this.serverSocket);

        // This clears only the calling thread's interrupt flag.
        Thread.interrupted();
    }

    /**
     * 发送数据，不需要关闭连接
     */
    public void send(byte[] bytes) throws RemoteException {
        // Requires a bound client: out stays null until startUp accepts one.
        try {
            // 报文长度字段长度大于0时，在数据前端添加报文长度
            if (packLenLen > 0) {
                // The length field is prepended only when packLenLen is above 0. With 0, the bytes
                // are written raw.
                bytes = ByteUtil.includeLength(bytes, packLenLen);
            }
            out.write(bytes, 0, bytes.length);
            // 刷新输出流
            out.flush();
        } catch (IOException e) {
            // bytes was reassigned above, so this message and the success log below show the data
            // with its length field. The IOException is not attached as a cause.
            throw new RemoteException("S05",
                    "LSocketServerServer[" + this.serverName + "] send [" + new String(bytes) + " fail!");
        }

        LogFactory.getLog()
                .info(StringUtils.concatenate("LSocketServerServer[", this.serverName
                        , "] send [", new String(bytes)
                        , "] success!"));
    }

    /*
     * (非 Javadoc) <p>Title: setMaxDataSize</p> <p>Description: </p>
     * @param maxDataSize
     * @see com.ralvenor.connection.Sender#setMaxDataSize(int)
     */
    public void setMaxDataSize(int maxDataSize) {

    }

    /*
     * (非 Javadoc) <p>Title: connect</p> <p>Description: </p>
     * @see com.ralvenor.connection.Sender#connect()
     */
    public void connect() throws RemoteException {
        // connect opens nothing; it only checks state. shutdown closes client but leaves the field
        // set, so isShutdown is checked first.
        if (isShutdown()) {
            throw new RemoteException("S05", "LSocketServerServer[" + this.serverName + "] is shutdown!");
        }

        if (this.client == null) {
            throw new RemoteException("S05", "LSocketServerServer[" + this.serverName + "] is not connected!");
        }
    }

    /*
     * (非 Javadoc) <p>Title: getRcvData</p> <p>Description: </p>
     * @return
     * @throws RemoteException
     * @see com.ralvenor.connection.Sender#getRcvData()
     */
    public byte[] getRcvData() throws RemoteException {
        // Always null: incoming data goes to processAction rather than to callers.
        // RemoteOutputStream.flush therefore just returns.
        return null;
    }

    /*
     * (非 Javadoc) <p>Title: disconnect</p> <p>Description: </p>
     * @see com.ralvenor.connection.Sender#disconnect()
     */
    public void disconnect() {
    }

    /*
     * (非 Javadoc) <p>Title: toString</p> <p>Description: </p>
     * @return
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LSocketServerServer[" + this.serverName + "]";
    }

}
