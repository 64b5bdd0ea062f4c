package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Client over a plain socket. connect() opens only the output stream. The input stream is opened
 * on the first getRcvData() call and kept, with any bytes it read ahead, until disconnect().
 */
public class SSocketClient extends SendAndReceiveImpl {
	private SocketAddress address;
	private Socket socket = null;
	private BufferedOutputStream out;
	private BufferedInputStream in;
	private boolean isOpen=false;
	private int timeOut;
	
	public SSocketClient(){}
	public SSocketClient(Socket socket){
		setSocket(socket);
	}
	/**
	 * Default read timeout is 60*1000 = 60000 ms.
	 */
	public SSocketClient(String ipAddress, int port){this(ipAddress,port,60*1000);}
	public SSocketClient(String ipAddress, int port,int timeOut){
		this.address=new InetSocketAddress(ipAddress, port);
		this.timeOut=timeOut;
	}
	public void setSocket(Socket socket){
		this.socket=socket;
		this.address=socket.getRemoteSocketAddress();
	}
	public void init(Factory factory){
		// Ignored once connected, so the address cannot change under a live connection.
		if(isOpen) return;
		String address = factory.getString("address", null);
		// Expects "host:port", e.g. "host:9000" gives host "host" and port 9000 (base 10).
		String[] addr=address.split("[:]");
		this.address = new InetSocketAddress(addr[0], Integer.parseInt(addr[1],10));
		timeOut=factory.getInteger("timeout", 60*1000);
		// 0 means data is sent without length framing.
		setPackLenLen(factory.getInteger("packLenLen", 0));
	}
	public synchronized void connect() throws RemoteException {
		if(isOpen) return;
		try {
			// A socket passed in is connected only if it is not already usable. Its read timeout
			// is left as it was.
			if(socket!=null){
				if(!socket.isConnected()||socket.isClosed()||!socket.isBound())
					socket.connect(address);
			} else {
				socket=new Socket();
				socket.connect(address);
				// The read timeout is set only on sockets created here.
				socket.setSoTimeout(timeOut);
			}
			out=new BufferedOutputStream(socket.getOutputStream());
			isOpen=true;
		} catch (IOException e) {
			// A failed connect closes the socket: drop it, so the next connect() builds a fresh one.
			disconnect();
			throw new RemoteException("S05","CONNECT FAIL",e);
		}
	}
	public void send(byte[] data) throws RemoteException {
		if(!isOpen) throw new RemoteException("S05","SSocketClient not connect.");
		try {
			
				// Framing is added before logging, so the log shows the bytes exactly as written.
				if (packLenLen > 0)
					data = ByteUtil.includeLength(data, packLenLen);

			LogFactory.getLog().info(new StringBuffer("SSocketClient[").append(address.toString()).append("]发送[").append(new String(data)).append("]").toString());
			out.write(data, 0, data.length);
            out.flush();
		} catch (IOException e) {
			throw new RemoteException("S05","SEND DATA FAIL",e);
		}
	}
	
	/**
	 * Reads at most getMaxDataSize() bytes, using the same packLenLen framing as send.
	 */
	public byte[] getRcvData() throws RemoteException {
		try {
			if(in==null)
				in=new BufferedInputStream(socket.getInputStream());
			byte[] rcvData=StreamUtil.toByteArray(in, getMaxDataSize(),getPackLenLen());
			LogFactory.getLog().info(new StringBuffer("SSocketClient[").append(address.toString()).append("]接收到数据,len=[")
					.append(rcvData.length).append("];content=[").append(new String(rcvData)).append("]").toString());
			return rcvData;
		} catch (IOException e) {
			throw new RemoteException("S05","RECEIVE DATA FAIL",e);
		}
	}
	public void disconnect() {
		// Cleared first so send() fails fast. in and socket are set to null so the next connect()
		// builds a fresh socket and the next getRcvData() reads from it.
		isOpen=false;
		StreamUtil.close(in);
		StreamUtil.close(out);
		StreamUtil.close(socket);
		in=null;
		socket=null;
	}
	public String toString(){
		return new StringBuilder("SSocketClient[").append(address.toString()).append("]").toString();
	}
}
