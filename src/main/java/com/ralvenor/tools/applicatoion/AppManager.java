package com.ralvenor.tools.applicatoion;

import com.ralvenor.common.resource.XmlResourceLoader;
import com.ralvenor.common.resource.impl.FactoryResource;
import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.SSocketClient;
import com.ralvenor.connection.server.AbstractProcessAction;
import com.ralvenor.connection.server.SocketServer;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.SystemUtil;

public class AppManager {
    private static final byte[] SUCCESS = new byte[]{'0'};
    private static final byte[] FAIL = new byte[]{'1'};

    public static void main(String[] args) {
        XmlResourceLoader appLoader = new XmlResourceLoader(new String[]{"/application.xml"});
        FactoryResource factory = appLoader.getResource(AppManager.class);
        String serviceName = factory.getString("serverName");
        int port = factory.getInteger("bind-port");
        if (args.length < 1) {
            AppWork work = factory.getBean(AppWork.class);
            work.displayHint();
            return;
        } else if ("start".equals(args[0])) {
            final AppWork work = factory.getBean(AppWork.class);
            SocketServer server = new SocketServer();
            // The client branch below sets the same length-prefix size, so both ends frame
            // messages alike.
            server.setPackLenLen(4);
            server.setPort(port);
            server.setThreadPoolSize(factory.getInteger("manager.threads", 1));
            server.setClientAddrArray(factory.getStringArray("clientAddr", null));
            server.setServerName(serviceName);
            server.setProcessAction(new AppWorkProcess(work));
            final String[] commands = args;
            WorkManager.getInstance().startWork(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute gets the full argument array, so args[0] is "start"; any
                        // Throwable it throws is logged as fatal and not passed on.
                        work.execute(commands);
                    } catch (Throwable t) {
                        LogFactory.getLog().fatal("work init failed", t);
                    }
                }
            });
            WorkManager.getInstance().startWork(server);
        } else {
            /**
             * 将命令发送给本机已启动的管理服务
             */
            byte[] command = toByteArray(args);
            SendAndReceiveImpl con = new SSocketClient("127.0.0.1", port);
            try {
                con.setPackLenLen(4);
                con.connect();
                con.send(command);
                byte[] rcv = con.getRcvData();
                // Any reply other than exactly the success byte counts as failure and shows the
                // hint.
                if (ByteUtil.isEqual(rcv, SUCCESS)) {
                    System.out.println("command [" + new String(command) + "] " + serviceName + " success.");
                } else {
                    AppWork work = factory.getBean(AppWork.class);
                    work.displayHint();
                    System.out.println("command [" + new String(command) + "] " + serviceName + " failed.");
                }
            } catch (RemoteException e) {
                AppWork work = factory.getBean(AppWork.class);
                work.displayHint();
                System.out.println("command [" + new String(command) + "] " + serviceName + " error.");
                e.printStackTrace(System.out);
            } finally {
                // disconnect runs on every path, including after a failed connect.
                con.disconnect();
            }
        }
    }

    private static byte[] toByteArray(String[] args) {
        // main only calls this when args has at least one element.
        if (args == null || args.length == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (String s : args) {
            buf.append(" ").append(s);
        }
        // substring(1) drops the space added before the first element; the bytes use the platform
        // default charset.
        return buf.substring(1).getBytes();
    }

    private static class AppWorkProcess extends AbstractProcessAction<AppWorkProcess> {

        private final AppWork work;

        public AppWorkProcess(AppWork work) {
            this.work = work;
        }

        @Override
        public byte[] service(byte[] msg) {
            if (msg == null) {
                LogFactory.getLog().error("empty command!");
                return FAIL;
            } else {
                // Decoding also uses the default charset, matching the client's getBytes.
                String s = new String(msg).trim();
                if ("test".equals(s)) {
                    LogFactory.getLog().debug("receive health check......................");
                    return SUCCESS;
                }

                if ("gc".equals(s)) {
                    SystemUtil.gc();
                    return SUCCESS;
                }

                LogFactory.getLog().info("use command:[" + s + "]");
                // The limit of -1 keeps empty fields, e.g. "restart  a" gives ["restart", "",
                // "a"].
                String[] args = s.split("[ ]", -1);
                boolean succ = false;
                try {
                    // If execute throws, succ stays false and the reply is the failure byte.
                    succ = work.execute(args);
                } catch (Throwable t) {
                    LogFactory.getLog().fatal("work execute failed", t);
                }
                return succ ? SUCCESS : FAIL;
            }
        }

        @Override
        public AppWorkProcess newInstance() {
            // Each new instance shares the same AppWork.
            return new AppWorkProcess(this.work);
        }
    }
}
