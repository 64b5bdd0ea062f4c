/*
 * Creates connected sockets for an Apache Commons Pool object pool and tears them down when the
 * pool discards them. Each pooled object is a SocketAdapter that remembers the last streams it
 * handed out and ignores close(), so a borrower that closes its socket leaves the connection open
 * for reuse. Only destroyObject, through destory(), closes the streams and the socket. Host and
 * port are fixed at construction and used for every new socket.
 */
package com.ralvenor.connection.client;

import com.ralvenor.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * 将java.net.socket转换为PoolObject对象
 * 
 */

public class SocketPoolableFactory extends BasePoolableObjectFactory{
	private class SocketAdapter extends Socket{
		private InputStream is;
		private OutputStream os;
		
		public SocketAdapter() {
			super();
			
		}

		public SocketAdapter(Proxy proxy) {
			super(proxy);
			
		}

		public SocketAdapter(SocketImpl impl) throws SocketException {
			super(impl);
			
		}

		public SocketAdapter(String host, int port) throws IOException {
			super(host, port);
			
		}

		public SocketAdapter(InetAddress address, int port) throws IOException {
			super(address, port);
			
		}

		public SocketAdapter(String host, int port, InetAddress localAddr,
				int localPort) throws IOException {
			super(host, port, localAddr, localPort);
			
		}

		public SocketAdapter(InetAddress address, int port,
				InetAddress localAddr, int localPort) throws IOException {
			super(address, port, localAddr, localPort);
			
		}

		/**
		 * Keeps the stream so destory() can close it; each call replaces the previously remembered
		 * stream.
		 */
		public InputStream getInputStream() throws IOException{
			is= super.getInputStream();
			return is;
		}

		public OutputStream getOutputStream() throws IOException {
			os=super.getOutputStream();
			return os;
		}

		// pooled sockets stay open; use destory() to really close
		public void close() throws IOException {
			
		}
		public void destory() throws IOException{
			StreamUtil.close(is);
			StreamUtil.close(os);
			this.shutdownInput();
			this.shutdownOutput();
			super.close();
		}
		
	}
	private String address;
	private int port;
	
	public SocketPoolableFactory(String address,int port) {
		this.address=address;
		this.port=port;
	}

	/**
	 * The Socket(String, int) constructor connects at once, so an unreachable host or a refused
	 * connection surfaces as an exception from makeObject.
	 */
	public Object makeObject() throws Exception {
			return new SocketAdapter(address,port);
	}

	public boolean validateObject(Object obj) {
		SocketAdapter socket = (SocketAdapter)obj;
		// Because close() on the adapter does nothing, a borrower's close leaves isClosed() false;
		// only destory() makes this check fail.
		if (socket != null && socket.isConnected() && !socket.isClosed()) {
			return true;
		}else{
			return false;
		}
	}

	public void destroyObject(Object obj) throws Exception {
		SocketAdapter socket = (SocketAdapter)obj;
		socket.destory();
	}
	
}
