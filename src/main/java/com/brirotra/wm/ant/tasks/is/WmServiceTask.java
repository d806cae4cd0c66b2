/*
 * Calls one Integration Server service from an Ant build and keeps its reply. Ant calls the
 * setters, and addConfiguredIData once for each nested idata element, before execute. execute
 * connects with the server, port, user and password, invokes folder:service with the collected
 * input, and stores the reply in output. When outputId is set, it also stores the reply under that
 * project reference. It disconnects in a finally block, whether or not the call worked.
 */
package com.brirotra.wm.ant.tasks.is;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Invokes one Integration Server service, folder:service, on server:port with the input pipeline
 * and keeps the reply as the output.
 */
public class WmServiceTask extends Task {

	private String server = null;
	/**
	 * Stays 0 when no port attribute is given, so execute then connects to "server:0".
	 */
	private int port;
	private String user = null;
	private String password = null;

	private String folder = null;
	private String service = null;

	/**
	 * Stays null until a nested idata element or setInput supplies a pipeline; execute sends a
	 * fresh empty pipeline in that case.
	 */
	private IData input = null;
	/**
	 * Starts as an empty pipeline, so getOutput is non-null before execute runs; a failed call
	 * never reaches the assignment and leaves it as it was.
	 */
	private IData output = IDataFactory.create();

	/** Project reference under which the output is stored, if set. */
	private String outputId = null;

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public IData getInput() {
		return input;
	}

	public void setInput(IData input) {
		this.input = input;
	}

	public IData getOutput() {
		return output;
	}

	public void setOutputId(String outputId) {
		this.outputId = outputId;
	}

	/**
	 * Puts the value of a nested idata element under its key into the input pipeline.
	 */
	public void addConfiguredIData(WmIData idata) {
		// The first nested element creates the pipeline, and each later one is put into that same
		// pipeline.
		if (this.input == null) {
			this.input = IDataFactory.create();
		}
		IDataCursor cursor = this.input.getCursor();
		IDataUtil.put(cursor, idata.getKey(), idata.getValue());
		cursor.destroy();
	}

	@Override
	public void execute() throws BuildException {
		String serverAndPort = this.server + ":" + this.port;
		log("Invoking service " + this.folder + ":" + this.service + " on server " + serverAndPort, Project.MSG_VERBOSE);

		Context context = new Context();
		try {
			context.connect(serverAndPort, this.user, this.password);
			IData serviceInput = (this.input == null) ? IDataFactory.create() : this.input;
			this.output = context.invoke(this.folder, this.service, serviceInput);
			if (this.outputId != null) {
				this.getProject().addReference(this.outputId, this.output);
			}
		} catch (ServiceException e) {
			// Only ServiceException is wrapped here, with the original kept as the cause; the
			// finally block still disconnects.
			throw new BuildException("Could not invoke service " + this.folder + ":" + this.service + " on server "
					+ serverAndPort + ": " + e.getMessage(), e);
		} finally {
			context.disconnect();
		}
	}

}
