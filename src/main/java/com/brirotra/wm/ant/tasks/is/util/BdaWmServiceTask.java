/*
 * Runs an inherited Integration Server service call against servers that are read from an
 * environment properties file, not from fixed task attributes. execute locates <env>.properties
 * inside envPropertiesFolder and loads it. It then picks which numbered server entries to use: the
 * one whose value matches targetHost, every index from 1 upward, or only index 1. For each chosen
 * index, the private execute overload copies host, port, user and password into the inherited
 * connection setters and calls the parent execute. After all calls, the top-level entries of the
 * output pipeline are copied into Ant properties named service.key.
 */
package com.brirotra.wm.ant.tasks.is.util;

import com.brirotra.wm.ant.tasks.is.WmIData;
import com.brirotra.wm.ant.tasks.is.WmServiceTask;
import com.wm.data.IDataCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class BdaWmServiceTask extends WmServiceTask {

	/**
	 * Name of the environment; execute loads <env>.properties from the folder and fails the build
	 * when this is null or empty.
	 */
	private String env = null;
	/**
	 * Folder holding the environment files; a relative path resolves against the working
	 * directory, and null is replaced by the default on the first execute.
	 */
	private String envPropertiesFolder = null;

	/**
	 * When non-empty, limits the run to the single server index whose properties value equals this
	 * host name.
	 */
	private String targetHost = null;
	/**
	 * Used only when targetHost is empty: empty or 'all' runs every index, 'any' runs index 1, and
	 * any other value fails the build.
	 */
	private String targetNode = null;

	private static final String DEFAULT_ENV_PROPERTIES_FOLDER = "resources/ProjectAutomator";

	/**
	 * These prefixes are completed by an index number, e.g. deployer.target.is.host1 and
	 * deployer.target.is.port1, and one index describes one server.
	 */
	private static final String PROPERTIES_KEY_IS_HOST = "deployer.target.is.host";
	private static final String PROPERTIES_KEY_IS_PORT = "deployer.target.is.port";
	private static final String PROPERTIES_KEY_IS_USER = "deployer.target.is.user";
	private static final String PROPERTIES_KEY_IS_PASSWORD = "deployer.target.is.password";

	public String getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(String targetNode) {
		this.targetNode = targetNode;
	}

	public String getEnv() {
		return this.env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getTargetHost() {
		return targetHost;
	}

	public void setTargetHost(String targetHost) {
		// Ant leaves a reference to an undefined property as the literal text ${name}, so such a
		// value is dropped; the field keeps its previous value and the targetHost branch can be
		// skipped.
		if (!targetHost.startsWith("${")) {
			this.targetHost = targetHost;
		}
	}

	public String getEnvPropertiesFolder() {
		return this.envPropertiesFolder;
	}

	public void setEnvPropertiesFolder(String envPropertiesFolder) {
		this.envPropertiesFolder = envPropertiesFolder;
	}

	/**
	 * Forwards a nested idata element unchanged to the parent's addConfiguredIData.
	 */
	public void addConfiguredIdata(WmIData idata) {
		super.addConfiguredIData(idata);
	}

	@Override
	public void execute() throws BuildException {
		log("Executing BdaWmServiceTask", Project.MSG_VERBOSE);

		// ////////////////////////////////////////////////////
		// Check properties folder for suitable properties
		// file
		// ////////////////////////////////////////////////////
		if (this.envPropertiesFolder == null) {
			log("No folder specified via the envPropertiesFolder attribute where the environment properties are located. Using default folder '"+DEFAULT_ENV_PROPERTIES_FOLDER+"' in base directory '" + (new File(".")).getAbsolutePath()+"'.", Project.MSG_INFO);
			// The default is stored in the field, so later runs of the same task instance reuse it
			// without logging again.
			this.envPropertiesFolder = DEFAULT_ENV_PROPERTIES_FOLDER;
		}

		File envPropertiesDir = new File(this.envPropertiesFolder);
		if (!envPropertiesDir.exists()) {
			throw new BuildException("Properties folder '"+ this.envPropertiesFolder+"' does not exists. This folder must be present and containing the environment properties files which are also used by the project automator templates.");
		}

		if (this.env == null || this.env.equals("")) {
			throw new BuildException("An environment must be set. For this env value a properties file must be present located at '"+ envPropertiesDir.getAbsolutePath()+"'.");
		}

		String envPropsFile = this.env + ".properties";
		File envPropertiesFile = new File(envPropertiesDir, envPropsFile);

		if (!envPropertiesFile.exists()) {
			throw new BuildException("No environment properties file does exist for environment '"+this.env+"' in folder '"+envPropertiesDir.getAbsolutePath()+"'.");
		}

		////////////////////////////////////////////////////
		// Read properties from file
		////////////////////////////////////////////////////
		log("Loading envionment properties file '"+ envPropertiesFile.getAbsolutePath()+"'.", Project.MSG_VERBOSE);
		Properties envProperties = new Properties();
		try (FileInputStream in = new FileInputStream(envPropertiesFile)) {
			envProperties.load(in);
		} catch (FileNotFoundException e) {
			throw new BuildException("No environment properties file does exist for environment '"+ this.env+ "' in folder '"+ envPropertiesDir.getAbsolutePath()+"':" + e);
		} catch (IOException e) {
			throw new BuildException("Could not read environment properties file for environment '"+ this.env+ "' in folder '"+ envPropertiesDir.getAbsolutePath()+ "':" + e);
		}

		// targetHost takes precedence; targetNode is not consulted at all when it is set.
		if (this.targetHost != null && !this.targetHost.equals("")) {
			log("Executing Task only for targetHost " + this.targetHost, Project.MSG_VERBOSE);
			int targetHostIndex = getIndexForTargetHost(envProperties);
			if (targetHostIndex == -1) {
				throw new BuildException("Could not get Index for targetHost "+ this.targetHost + " in properties files "+ envPropertiesFile.getAbsoluteFile());
			} else {
				boolean success = execute(targetHostIndex, envProperties);
				if (!success) {
					throw new BuildException("Could not execute task for index "+ targetHostIndex
							+ ", because this index does not exist in the properties file "+ envPropertiesFile.getAbsolutePath());
				}
			}
		} else {
			// ///////////////////////////////////////////////
			// execute service
			// ///////////////////////////////////////////////
			if (this.targetNode == null || this.targetNode.equals("")) {
				log("Executing Task for all indices given in the properties file.", Project.MSG_VERBOSE);
				// go through set of host/port/user/password as given in
				// the properties file
				boolean success = true;
				// Indices are tried from 1, and the loop stops at the first index without a host
				// key. With entries 1, 2 and 4, only 1 and 2 run; if index 1 is missing, nothing
				// runs and no error is raised.
				int index = 1;
				while (success) {
					success = execute(index, envProperties);
					index++;
				}
			} else if (this.targetNode.equalsIgnoreCase("all")) {
				log("Executing Task for all nodes in the cluster as specified in the"
						+ "properties file.", Project.MSG_VERBOSE);
				boolean success = true;
				int index = 1;
				while (success) {
					success = execute(index, envProperties);
					index++;
				}
			} else if (this.targetNode.equalsIgnoreCase("any")) {
				log("Executing Task for node 1 as specified in the"
						+ "properties file.", Project.MSG_VERBOSE);
				// Only index 1 is used, whatever other indices the file defines.
				execute(1, envProperties);
			} else {
				throw new BuildException(
						"targetNode must either be 'all' (service will be exceuted on all cluster nodes)"
								+ " or 'any' (excecution on one arbitrary cluster node).");
			}
		}

		// ///////////////////////////////////////////////
		// Extract information from service invocation and
		// store it in ant properties
		// ///////////////////////////////////////////////
		extractResult();
	}

	/**
	 * Walks the output pipeline from its first entry and stores each top-level value's toString
	 * under the Ant property <service>.<key>. It stops at a null key or when hasMoreData reports
	 * no further entry, then destroys the cursor. Because it is called once after all server runs,
	 * it sees only what getOutput holds at that point.
	 */
	private void extractResult(){
		log("Extracting results from service invocation", Project.MSG_VERBOSE);
		IDataCursor cursor = this.getOutput().getCursor();
		cursor.first();
		do {
			String key = cursor.getKey();
			if (key == null)
				break; // no further iteration
			String value = cursor.getValue().toString();
			log("Extracting result value "+value+" for key "+key, Project.MSG_VERBOSE);
			String service = this.getService();
			this.getProject().setProperty(service+"."+key, value);

			if (!cursor.hasMoreData())
				break;
			cursor.next();
		} while (true);
		cursor.destroy();
	}

	/**
	 * Returns false with no side effects when the index has no host key, which is what ends the
	 * loops in execute. Otherwise it overwrites the inherited server, port, user and password
	 * before running the service, so the last index's settings remain on the task afterwards.
	 */
	private boolean execute(int index, Properties props) {
		if (props.containsKey(PROPERTIES_KEY_IS_HOST + index)) {
			log("Found an  env definition for index " + index
					+ ". Reading host, port, user and password from properties file.", Project.MSG_VERBOSE);

			// ///////////////////////////////////////////////
			// Extract config from properties file
			// ///////////////////////////////////////////////
			String host = props.getProperty(PROPERTIES_KEY_IS_HOST + index);
			String port = props.getProperty(PROPERTIES_KEY_IS_PORT + index);
			String user = props.getProperty(PROPERTIES_KEY_IS_USER + index);
			String pass = props.getProperty(PROPERTIES_KEY_IS_PASSWORD	+ index);

			// ///////////////////////////////////////////////
			// Set config based on what was given in the properties file
			// ///////////////////////////////////////////////
			this.setServer(host);
			// The port entry for the same index must be a decimal integer; parseInt throws
			// otherwise, including when the entry is absent.
			this.setPort(Integer.parseInt(port));
			this.setUser(user);
			this.setPassword(pass);

			// ///////////////////////////////////////////////
			// execute service
			// ///////////////////////////////////////////////
			log("-\tExecuting serivce " + this.getService() + " on host " + host, Project.MSG_VERBOSE);
			super.execute();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans every property value, not only host keys, for a case-insensitive match with
	 * targetHost, and returns -1 when none matches.
	 */
	private int getIndexForTargetHost(Properties props) {
		log("Getting index for targetHost " + this.targetHost
				+ " in properties file.", Project.MSG_VERBOSE);

		Iterator<Map.Entry<Object, Object>> it = props.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			if (entry.getValue().toString().equalsIgnoreCase(this.targetHost)) {
				// Stripping everything up to the last non-digit leaves the trailing number, e.g.
				// deployer.target.is.host3 gives 3.
				String key = entry.getKey().toString();
				log("Found entry for targetHost " + this.targetHost
						+ " in properties file with key '" + key + "'.", Project.MSG_VERBOSE);
				// the index is the number at the end of the matching key
				return Integer.parseInt(key.replaceAll(".*\\D", ""));
			}
		}
		return -1;
	}

}
