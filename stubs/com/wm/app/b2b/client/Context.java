/*
 * connect here only stores the address and credentials and contacts no server, unlike the
 * Integration Server client, whose connect opens a session; a wrong password or unreachable host
 * shows up only at invoke.
 */
package com.wm.app.b2b.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.wm.data.IData;

/**
 * Stand-in for the Integration Server client's connection, which no registry serves. invoke sends
 * the Java-serialized input pipeline as an HTTP POST to http://server:port/invoke/folder/service
 * with Basic authorization, and reads the Java-serialized output pipeline from a 200 reply.
 */
public class Context {

	private String serverAndPort = null;
	private String authorization = null;

	public void connect(String serverAndPort, String user, String password) throws ServiceException {
		this.serverAndPort = serverAndPort;
		this.authorization = "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public IData invoke(String folder, String service, IData input) throws ServiceException {
		if (this.serverAndPort == null)
			throw new ServiceException("Not connected to a server.");
		try {
			URL url = new URL("http://" + this.serverAndPort + "/invoke/" + folder + "/" + service);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", this.authorization);
			connection.setDoOutput(true);
			try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
				out.writeObject(input);
			}
			int status = connection.getResponseCode();
			if (status != 200) {
				InputStream error = connection.getErrorStream();
				String text = error == null ? connection.getResponseMessage()
						: new String(error.readAllBytes(), StandardCharsets.UTF_8);
				throw new ServiceException(status + " " + text);
			}
			try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
				return (IData) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new ServiceException("Could not invoke " + folder + ":" + service + " on " + this.serverAndPort + ": " + e);
		}
	}

	public void disconnect() {
		this.serverAndPort = null;
	}

}
