/*
 * Serves several Hessian services from one servlet, each set up from its own item in the
 * HessianServlet section of the system configuration. init builds a HessianConfig per item and
 * stores it under the item name; service uses the first segment of the servlet path to find that
 * config, rejects unknown names, non-POST requests and failed authentication, and then lets the
 * matching Hessian skeleton read the call from the request body and write the result to the
 * response. destroy hands every config's service objects their shutdown.
 */
package com.ralvenor.connection.services.hessian.server;

import com.caucho.hessian.io.HessianFactory;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.caucho.services.server.Service;
import com.caucho.services.server.ServiceContext;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.connection.services.hessian.server.auth.UserAuthenticator;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ClassUtil;
import com.ralvenor.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 实现Hessian协议的服务器端调用的Servlet实现
 * 
 */
public class HessianServlet extends GenericServlet {
	private static final long serialVersionUID = -8261138348250816513L;
	/**
	 * Filled only in init and read afterwards; the keys are the configuration item names.
	 */
	private Map<String, HessianConfig> factoryMap = new HashMap<String, HessianConfig>();

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Calling super.init first keeps the ServletConfig available through GenericServlet.
		super.init(config);
		Factory hsFactory = SystemConfigFactory.getSystemFactory(HessianServlet.class);
		Factory item;
		for (Factory itemFactory : hsFactory.getItemFactoryArray()) {
			item = itemFactory;
			HessianConfig hessianConfig = new HessianConfig();
			hessianConfig.init(item, config);
			LogFactory.getLog().info("add hessian service[" + item.getName() + "]");
			// Items with the same name replace earlier ones, so the last one wins.
			factoryMap.put(item.getName(), hessianConfig);
		}
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;

		// Drops the leading slash: a servlet path of "/orders" gives the key "orders".
		String type = req.getServletPath().substring(1);

		if (!factoryMap.containsKey(type)) {
			res.setStatus(404);
			PrintWriter out = res.getWriter();
			res.setContentType("text/html");
			out.println("<h1>Hessian Requires Not Found</h1>");
			return;
		}
		HessianConfig config = factoryMap.get(type);
		// Any other method gets status 500 and the service's configured description, written in
		// its configured encoding.
		if (!req.getMethod().equals("POST")) {
			res.setStatus(500);
			PrintWriter out = res.getWriter();
			res.setContentType("text/html; charset=" + config.getEncoding());
			out.println("<h1>Hessian Requires POST<br/>Hessian Resource Description:<br/></h1>");
			out.println(config.getDescription());
			return;
		}
		// Authentication is checked only when the service has an authenticator configured.
		if (config.getUserAuthenticator() != null) {
			if (!config.getUserAuthenticator().auth(req)) {
				res.setStatus(401);
				PrintWriter out = res.getWriter();
				res.setContentType("text/html; charset=" + config.getEncoding());
				out.println("<h1>not allowed to access hessian resource</h1>");
				return;
			}
		}

		String serviceId = req.getPathInfo();
		// The object ID comes from "id", falling back to "ejbid"; it stays null when neither is
		// sent.
		String objectId = req.getParameter("id");
		if (objectId == null) {
			objectId = req.getParameter("ejbid");
		}
		// The context opened here is closed in the finally block, so it never outlives this
		// request.
		ServiceContext.begin(req, res, serviceId, objectId);

		try {
			InputStream is = request.getInputStream();
			OutputStream os = response.getOutputStream();
			response.setContentType("application/x-hessian; charset=" + config.getEncoding());

			// Without an object ID the home skeleton answers; with one the object skeleton does,
			// which is the home skeleton itself when no object class is configured.
			HessianSkeleton skeleton = objectId == null ? config.getHomeSkeleton() : config.getObjectSkeleton();
			skeleton.invoke(is, os, config.getSerializerFactory());
		} catch (ServletException e) {
			LogFactory.getLog().fatal(e);
			throw e;
		} catch (Throwable e) {
			LogFactory.getLog().fatal(e);
			throw new ServletException(e);
		} finally {
			ServiceContext.end();
		}
	}

	@Override
	public void destroy() {
		// Lets each configured service object run its own shutdown before the servlet's.
		for (HessianConfig config : factoryMap.values()) {
			config.destory();
		}
		super.destroy();
	}

	/**
	 * Holds everything one configured Hessian service needs: its implementation objects, the
	 * skeletons that dispatch calls to them, the serializer factory, an optional authenticator,
	 * and the description and encoding used in responses.
	 */
	private class HessianConfig {

		private Object homeImpl;
		private Object objectImpl;
		private SerializerFactory serializerFactory;
		private HessianSkeleton homeSkeleton;
		private HessianSkeleton objectSkeleton;
		private UserAuthenticator userAuthenticator;
		private String description;
		private String encoding;

		/**
		 * Builds the service in order: Hessian and serializer factories, the required home object,
		 * the optional object implementation, then the skeletons and the authenticator.
		 */
		public void init(Factory resourceFactory, ServletConfig servletConfig) throws ServletException {
			try {
				String value = resourceFactory.getString("hessian-factory", null);
				HessianFactory hessianFactory;
				// Both factory settings are class names; when present, ClassUtil.forName supplies
				// the object that is cast to the factory type.
				if (StringUtils.isNotEmpty(value)) {
					hessianFactory = (HessianFactory) ClassUtil.forName(value);
				} else {
					hessianFactory = new HessianFactory();
				}

				value = resourceFactory.getString("serializer-factory", null);
				if (StringUtils.isNotEmpty(value)) {
					serializerFactory = (SerializerFactory) ClassUtil.forName(value);
				} else {
					serializerFactory = new SerializerFactory();
				}

				value = resourceFactory.getString("send-collection-type", null);
				// Only the exact text "false" turns off sending collection types; other values
				// leave the default.
				if ("false".equals(value)) {
					serializerFactory.setSendCollectionType(false);
				}

				value = resourceFactory.getString("home-class", null);
				// A home class is required; without it no skeleton can be built and init fails.
				if (!StringUtils.isNotEmpty(value)) {
					throw new ServletException("server must extend HessianServlet");
				}

				homeImpl = ClassUtil.forName(value);
				// The home object gets its init call here, before the skeletons are made.
				init(homeImpl, servletConfig);

				value = resourceFactory.getString("home-api", null);
				Class homeAPI;
				if (StringUtils.isNotEmpty(value)) {
					homeAPI = ClassUtil.getClass(value);
				} else {
					// Without a home-api setting, the implementation's own class is the exposed
					// API.
					homeAPI = homeImpl.getClass();
				}

				value = resourceFactory.getString("object-class", null);
				if (StringUtils.isNotEmpty(value)) {
					objectImpl = ClassUtil.forName(value);
					init(objectImpl, servletConfig);
				}

				value = resourceFactory.getString("object-api", null);

				Class objectAPI;
				// The object API comes from object-api, otherwise from the object implementation's
				// class, otherwise it is left null.
				if (StringUtils.isNotEmpty(value)) {
					objectAPI = ClassUtil.getClass(value);
				} else if (objectImpl != null) {
					objectAPI = objectImpl.getClass();
				} else {
					objectAPI = null;
				}

				boolean debug = resourceFactory.getBoolean("debug");

				homeSkeleton = new HessianSkeleton(homeImpl, homeAPI);
				homeSkeleton.setDebug(debug);
				homeSkeleton.setHessianFactory(hessianFactory);

				// The home skeleton learns the object API only when one is known.
				if (objectAPI != null) {
					homeSkeleton.setObjectClass(objectAPI);
				}

				if (objectImpl != null) {
					objectSkeleton = new HessianSkeleton(objectImpl, objectAPI);
					objectSkeleton.setHomeClass(homeAPI);
					objectSkeleton.setDebug(debug);
				} else {
					// Without an object implementation both skeleton fields point at the same home
					// skeleton, so it receives the Hessian factory twice.
					objectSkeleton = homeSkeleton;
				}
				objectSkeleton.setHessianFactory(hessianFactory);

				value = resourceFactory.getString("user-authenticator", null);
				if (StringUtils.isNotEmpty(value)) {
					// The authenticator is given this service's configuration item to read its own
					// settings from.
					userAuthenticator = (UserAuthenticator) ClassUtil.forName(value);
					userAuthenticator.setResourceFactory(resourceFactory);
				}
				description = resourceFactory.getString("description", "");
				encoding = resourceFactory.getString("encoding", "UTF-8");

			} catch (ServletException e) {
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

		public void destory() {
			destroy(homeImpl);
			destroy(objectImpl);
		}

		public HessianSkeleton getHomeSkeleton() {
			return homeSkeleton;
		}

		public HessianSkeleton getObjectSkeleton() {
			return objectSkeleton;
		}

		public SerializerFactory getSerializerFactory() {
			return serializerFactory;
		}

		public UserAuthenticator getUserAuthenticator() {
			return userAuthenticator;
		}

		public String getDescription() {
			return description;
		}

		public String getEncoding() {
			return encoding;
		}

		private void init(Object service, ServletConfig servletConfig) throws ServletException {

			// Lifecycle calls are passed on only when the servlet is exactly HessianServlet, not a
			// subclass; Service is checked before Servlet.
			if (HessianServlet.this.getClass().equals(HessianServlet.class)) {
				if (service instanceof Service) {
					((Service) service).init(servletConfig);
				} else if (service instanceof Servlet) {
					((Servlet) service).init(servletConfig);
				}
			}
		}

		private void destroy(Object service) {
			// The object implementation is optional, so null is skipped here.
			if (service == null)
				return;

			if (HessianServlet.this.getClass().equals(HessianServlet.class)) {
				if (service instanceof Service)
					((Service) service).destroy();
				else if (service instanceof Servlet)
					((Servlet) service).destroy();
			}
		}
	}

}
