/*
 * Loads FactoryResource entries from XML files on the classpath. Castor unmarshals each file into
 * a Root, each Config becomes a v1 or v2 XmlResource depending on the root's version, and Import
 * references are loaded recursively. Top-level files are remembered so reload can clear everything
 * and read them again.
 */
package com.ralvenor.common.resource;

import com.ralvenor.common.resource.impl.v1.XmlResource;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.XmlException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.style.xsd.Config;
import com.ralvenor.tools.style.xsd.Import;
import com.ralvenor.tools.style.xsd.Root;
import com.ralvenor.util.MappingUtil;
import com.ralvenor.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;

public class XmlResourceLoader extends ResourceLoader {

	private List<String>	fileList	= new Vector<String>();

	public XmlResourceLoader() {
	}

	public XmlResourceLoader(String[] fileArray) {
		this.load(fileArray);
	}

	public XmlResourceLoader(String file) {
		this.load(file);
	}

	public void reload() {
		this.clearResource();
		String[] fileArray = new String[this.fileList.size()];
		this.fileList.toArray(fileArray);
		// fileList is replaced before reloading because load appends each file again, which would
		// otherwise double the list.
		this.fileList = new Vector<String>();
		for (String file : fileArray) {
			this.load(file);
		}
	}

	public void load(String[] fileArray) {
		for (String file : fileArray) {
			this.load(file);
		}
	}

	public void load(String file) {
		// Only top-level files are recorded; imported files are reached again through them on
		// reload.
		this.fileList.add(file);
		initConfig(file);
	}

	private void initConfig(String path) {
		try {
			LogFactory.getLog().info("loading config [" + path + "]....");
			Root root = read(path);
			List<Config> configList = root.getConfigList();
			String version = root.getVersion();
			for (Config config : configList) {
				String vClassName = config.getName().trim();
				if ("1.0".equals(version)) {
					this.addResource(vClassName, new XmlResource(config));
				} else if ("2.0".equals(version)) {
					this
							.addResource(vClassName,
									new com.ralvenor.common.resource.impl.v2.XmlResource(config));
				} else {
					// An unknown version skips that config with an error log, and a missing
					// version also ends up here.
					LogFactory.getLog().error(
							"load config [" + path + "] fail,file version["
									+ version + "] invalid!.");
				}
			}
			// Imports load after this file's configs, so an imported resource with the same name
			// merges its children into the one defined here.
			for (int i = 0; i < root.getImportCount(); i++) {
				Import importNode = root.getImport(i);
				initConfig(importNode.getRef().trim());
			}
			LogFactory.getLog().debug("load config [" + path + "] success.");
		} catch (Exception e) {
			// Failures, Errors included, are logged rather than thrown, so one bad file does not
			// stop the others, though configs already added from it stay.
			LogFactory.getLog().fatal("load config [" + path + "] fail!", e);
		} catch (Throwable e) {
			LogFactory.getLog().fatal("load config [" + path + "] fail!", e);
		}

	}

	private Root read(String file) throws IOException, XmlException {
		InputStream input = null;
		Reader reader = null;
		try {
			long start = System.currentTimeMillis();
			// Class.getResourceAsStream resolves a path without a leading slash relative to this
			// class's package.
			input = XmlResourceLoader.class.getResourceAsStream(file);
			if (input == null) {
				throw new IOException("file [" + file + "] not found..");
			}
			reader = new InputStreamReader(
					input, "UTF-8");
			Unmarshaller unmarshaller = new Unmarshaller(Root.class);
			unmarshaller.setMapping(getMapping());
			Root xmlObject = (Root) unmarshaller.unmarshal(reader);
			LogFactory.getLog().debug(
					"transfer string to xml user:["
							+ (System.currentTimeMillis() - start) + "] ms!");
			return xmlObject;
		} catch (IOException e) {
			// IOExceptions pass through unchanged; any other failure is wrapped in an
			// XmlException.
			throw e;
		} catch (Exception e) {
			throw new XmlException("S13", "READ XML FAIL", e);
		} finally {
			StreamUtil.close(reader);
			StreamUtil.close(input);
		}
	}

	public static Mapping getMapping() throws BaseException {
		return MappingUtil.getMapping("/META-INF/config-mapping.xml");
	}

}
