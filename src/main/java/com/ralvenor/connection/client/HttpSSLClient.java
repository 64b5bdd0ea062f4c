/*
 * Extends HttpClient by setting the JVM-wide HttpsURLConnection defaults: a TLS socket factory
 * built from the given trust managers, and a hostname verifier. Every constructor with a URL and
 * init(Factory) funnel into the private init, so the last client set up decides these defaults for
 * all HTTPS connections in the process.
 */
package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.tools.log.LogFactory;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public class HttpSSLClient extends HttpClient {
	
	/** 平台默认的域名校验 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	

	/**
	 * @param httpsURL
	 * @param timeOut
	 * @param xtmArray
	 * @param hostnameVerifier
	 */
	public HttpSSLClient(String httpsURL,String timeOut,
			X509TrustManager[] xtmArray, HostnameVerifier hostnameVerifier ){
		super(httpsURL,timeOut);
		init(xtmArray, hostnameVerifier);
	}

	/**
	 * @param httpsURL
	 */
	public HttpSSLClient(String httpsURL,String timeOut){
		// A null trust manager array makes SSLContext.init use the platform's default trust
		// managers.
		this(httpsURL, timeOut, null, PLATFORM_HOSTNAME_VERIFIER);
	}

	/**
     * @param httpsURL
     */
    public HttpSSLClient(String httpsURL,int timeOut){
        this(httpsURL,String.valueOf(timeOut));
    }

    /**
     * 默认构造函数
     */
    public HttpSSLClient() {
        // Sets no SSL defaults; they are applied only once init(Factory) runs.
        super();
    }

    /* (non-Javadoc)
     * @see com.ralvenor.connection.client.HttpClient#init(com.ralvenor.common.resource.factory.Factory)
     */
	@Override
	public void init(Factory factory) {
		super.init(factory);
		// Verifier and trust managers are taken from the beans configured on this client's factory
		// node.
		HostnameVerifier verifier = factory.getBean(HostnameVerifier.class);
		List<X509TrustManager> managerList = factory.getBeanList(X509TrustManager.class);
		// With none configured, the platform's default trust managers and verifier, as in the constructors.
		init(managerList.isEmpty() ? null : managerList.toArray(new X509TrustManager[managerList.size()]),
				verifier == null ? PLATFORM_HOSTNAME_VERIFIER : verifier);
	}
	
	/**
	 * 设置https域名校验
	 * 设置信任管理器
	 * @param xtmArray 信任实现
	 * @param hostnameVerifier 域名校验类
	 */
	private void init( final X509TrustManager[] xtmArray, final HostnameVerifier hostnameVerifier ){
		
		// 设置安全套接字层上下文
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, xtmArray, new SecureRandom());
		} catch (GeneralSecurityException gse) {
			// A failure is only logged, so the constructor or init still returns normally.
			LogFactory.getLog().fatal(gse);
		}
		
		// 设置套接字工厂, 协商SSL连接配置
		if (sslContext != null) {
			// Static setter: affects every HttpsURLConnection opened afterwards in the JVM, not
			// just this client's.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		
		// 设置域名认证
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		return "HttpSSLClient["+getURL()+"]";
	}
	
}
