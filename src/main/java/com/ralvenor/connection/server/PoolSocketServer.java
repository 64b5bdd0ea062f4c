/*
 * Overrides SocketServer's per-socket hook so each socket is served on a default WorkManager
 * worker that answers requests on the same socket. SocketThread reads a packLenLen-framed request,
 * passes it to the action's service, and writes the result back through ByteUtil.includeLength. It
 * repeats until the read returns null or service returns null, and then closes the socket.
 */
package com.ralvenor.connection.server;

import com.ralvenor.exception.BaseException;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PoolSocketServer extends SocketServer {

    @Override
    protected void processSocket(Socket socket,int packLenLen,ProcessAction action) {
        WorkManager.getInstance().startWork(new SocketThread(socket,packLenLen,action));
    }

	private static class SocketThread implements Runnable {

		private Socket socket;
		private final int packLenLen;
		private final ProcessAction action;

		private SocketThread(Socket socket,int packLenLen,ProcessAction action) {
			this.socket = socket;
			this.packLenLen = packLenLen;
			this.action = action;
		}

		@Override
		public void run() {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = socket.getInputStream(); 
		        os = socket.getOutputStream();
		        byte[] bytes;
		        while((bytes = StreamUtil.toByteArray(is,-1,packLenLen)) != null) {
		        	// The address is set before every call so the action sees this socket's
		        	// address.
		        	action.setRemoteAddr(socket.getRemoteSocketAddress());
		        	byte[] result = action.service(bytes);
		        	if(result == null) {
		        		break;
		        	}
		        	byte[] sendData = ByteUtil.includeLength(result, packLenLen);
		    		os.write(sendData, 0, sendData.length);
		    		os.flush();
		        }
			} catch (IOException e) {
				LogFactory.getLog().fatal(e);
			} catch (BaseException e) {
				LogFactory.getLog().fatal(e);
			} finally {
				// The streams and socket are closed on every exit from the loop, including a null
				// result and the logged failures.
				StreamUtil.close(is);
				StreamUtil.close(os);
				StreamUtil.close(socket);
			}
		}

	}

}
