/*
 * Keeps its scheduled tasks only in memory, with new random oids on each start, unlike an
 * Integration Server node, whose scheduled tasks persist across restarts. It answers only the
 * three listed services and gives 404 for every other service name.
 */
package com.wm.app.b2b.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Stand-in for an Integration Server node, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the POST /invoke/folder/service sent by the client stand-in Context, with
 * the services pub.scheduler:getUserTaskList, pub.scheduler:suspendTask and pub.math:addInts.
 *
 * Usage: java -cp target/wm-ant-tasks-1.0-SNAPSHOT.jar com.wm.app.b2b.server.IntegrationServerStandIn
 * port user password [scheduled task name ...]
 */
public class IntegrationServerStandIn implements HttpHandler {

	private final String authorization;

	/** The scheduled tasks' names by their oids, and the oids of the suspended ones. */
	private final Map<String, String> tasks = new LinkedHashMap<String, String>();
	private final Set<String> suspended = new HashSet<String>();

	public IntegrationServerStandIn(String user, String password, String... taskNames) {
		this.authorization = "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		for (String taskName : taskNames)
			this.tasks.put(UUID.randomUUID().toString(), taskName);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
		System.out.println("Integration Server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts a stand-in on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port, String user, String password, String... taskNames) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/invoke/", new IntegrationServerStandIn(user, password, taskNames));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		// /invoke/<folder>/<service>, answered as the service <folder>:<service>
		String service = exchange.getRequestURI().getPath().substring("/invoke/".length()).replace('/', ':');
		if (!this.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "Wrong user or password.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			IData input = (IData) new ObjectInputStream(exchange.getRequestBody()).readObject();
			IData output = invoke(service, input.getCursor());
			if (output == null) {
				reply(exchange, 404, ("No service " + service + ".").getBytes(StandardCharsets.UTF_8));
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(body)) {
				out.writeObject(output);
			}
			reply(exchange, 200, body.toByteArray());
		} catch (ClassNotFoundException | RuntimeException e) {
			reply(exchange, 500, ("Service " + service + " failed: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Returns the output pipeline of the service, or null where there is no such service. */
	private IData invoke(String service, IDataCursor input) {
		IData output = IDataFactory.create();
		IDataCursor cursor = output.getCursor();
		if (service.equals("pub.scheduler:getUserTaskList")) {
			List<IData> taskList = new ArrayList<IData>();
			for (Map.Entry<String, String> task : this.tasks.entrySet()) {
				IData taskData = IDataFactory.create();
				IDataCursor taskCursor = taskData.getCursor();
				IDataUtil.put(taskCursor, "name", task.getValue());
				IDataUtil.put(taskCursor, "oid", task.getKey());
				taskList.add(taskData);
			}
			IDataUtil.put(cursor, "tasks", taskList.toArray(new IData[0]));
		} else if (service.equals("pub.scheduler:suspendTask")) {
			String oid = IDataUtil.getString(input, "taskID");
			if (!this.tasks.containsKey(oid))
				throw new IllegalArgumentException("No scheduled task with taskID " + oid);
			IDataUtil.put(cursor, "taskSuspended", String.valueOf(this.suspended.add(oid)));
		} else if (service.equals("pub.math:addInts")) {
			long sum = Long.parseLong(IDataUtil.getString(input, "num1")) + Long.parseLong(IDataUtil.getString(input, "num2"));
			IDataUtil.put(cursor, "value", String.valueOf(sum));
		} else {
			return null;
		}
		return output;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

}
