package com.brirotra.wm.ant.tasks.is.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirotra.wm.ant.tasks.is.WmIData;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.IntegrationServerStandIn;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

/**
 * Runs bdawmservice and suspendscheduler as Ant does, against two Integration Server stand-ins on
 * free ports, named as node 1 (localhost) and node 2 (127.0.0.1) in "test.properties".
 */
public class ServiceTasksTest {

	@ClassRule
	public static TemporaryFolder envFolder = new TemporaryFolder();

	private static HttpServer node1;
	private static HttpServer node2;

	@BeforeClass
	public static void startNodes() throws Exception {
		// Port 0 lets the OS pick a free port. Node 1's tasks keep their order, so "Nightly
		// Cleanup" is its first task.
		node1 = IntegrationServerStandIn.start(0, "Administrator", "manage", "Nightly Cleanup", "Hourly Sync");
		node2 = IntegrationServerStandIn.start(0, "Administrator", "manage", "Weekly Report");
		// Called only after both nodes have started, because writeEnv reads their bound ports.
		writeEnv("test", "manage");
		writeEnv("wrong", "secret");
		// nine nodes that are never called, then node 2 as node 10
		String ten = "";
		// Hosts 1 to 9 use the reserved .invalid domain, so they can never be reached. Only host10
		// carries a port and credentials.
		for (int i = 1; i <= 9; i++)
			ten += "deployer.target.is.host" + i + "=node" + i + ".invalid\n";
		// localhost paired with node 2's port: the test passes only if the task's lookup reaches
		// entry 10.
		ten += "deployer.target.is.host10=localhost\ndeployer.target.is.port10=" + node2.getAddress().getPort()
				+ "\ndeployer.target.is.user10=Administrator\ndeployer.target.is.password10=manage\n";
		Files.writeString(new File(envFolder.getRoot(), "ten.properties").toPath(), ten);
	}

	private static void writeEnv(String env, String password) throws Exception {
		String nodes = "";
		String[] hosts = { "localhost", "127.0.0.1" };
		HttpServer[] servers = { node1, node2 };
		for (int i = 1; i <= 2; i++) {
			nodes += "deployer.target.is.host" + i + "=" + hosts[i - 1] + "\n"
					+ "deployer.target.is.port" + i + "=" + servers[i - 1].getAddress().getPort() + "\n"
					+ "deployer.target.is.user" + i + "=Administrator\n"
					+ "deployer.target.is.password" + i + "=" + password + "\n";
		}
		Files.writeString(new File(envFolder.getRoot(), env + ".properties").toPath(), nodes);
	}

	@AfterClass
	public static void stopNodes() {
		// A delay of 0 stops each server at once.
		node1.stop(0);
		node2.stop(0);
	}

	/**
	 * Gives a task the "test" env and the temporary env folder; SuspendScheduler tests pass null
	 * folder and service here.
	 */
	private static <T extends BdaWmServiceTask> T configure(T task, String folder, String service) {
		task.setProject(new Project());
		task.setEnv("test");
		task.setEnvPropertiesFolder(envFolder.getRoot().getPath());
		task.setFolder(folder);
		task.setService(service);
		return task;
	}

	private static BdaWmServiceTask taskList() {
		return configure(new BdaWmServiceTask(), "pub.scheduler", "getUserTaskList");
	}

	/**
	 * Reads the "tasks" array out of the reply and takes the name of its first entry.
	 */
	private static String firstTaskName(BdaWmServiceTask task) {
		IData[] tasks = IDataUtil.getIDataArray(task.getOutput().getCursor(), "tasks");
		return IDataUtil.getString(tasks[0].getCursor(), "name");
	}

	private static WmIData idata(String key, String value) {
		WmIData idata = new WmIData();
		idata.setKey(key);
		idata.setValue(value);
		return idata;
	}

	@Test
	public void bdaWmServiceSetsEachOutputKeyAsProperty() {
		BdaWmServiceTask task = configure(new BdaWmServiceTask(), "pub.math", "addInts");
		task.addConfiguredIdata(idata("num1", "2"));
		task.addConfiguredIdata(idata("num2", "3"));
		task.execute();

		assertEquals("5", task.getProject().getProperty("addInts.value"));
	}

	@Test
	public void bdaWmServiceRunsOnTheSelectedNodes() {
		BdaWmServiceTask byHost = taskList();
		byHost.setTargetHost("127.0.0.1");
		byHost.execute();
		assertEquals("Weekly Report", firstTaskName(byHost));

		BdaWmServiceTask byTenthHost = taskList();
		byTenthHost.setEnv("ten");
		// In "ten", localhost is host10 with node 2's port, so the expected task is node 2's, not
		// node 1's.
		byTenthHost.setTargetHost("localhost");
		byTenthHost.execute();
		assertEquals("Weekly Report", firstTaskName(byTenthHost));

		BdaWmServiceTask any = taskList();
		any.setTargetNode("any");
		any.execute();
		// "any" is expected to reach node 1, whose first task is "Nightly Cleanup".
		assertEquals("Nightly Cleanup", firstTaskName(any));

		// the output is the last node's
		BdaWmServiceTask all = taskList();
		all.setTargetNode("all");
		all.execute();
		// With "all", both nodes are called, and node 2's reply is the one kept.
		assertEquals("Weekly Report", firstTaskName(all));
	}

	@Test
	public void bdaWmServiceStopsTheBuildOnBadSettings() {
		BdaWmServiceTask noEnv = taskList();
		noEnv.setEnv(null);
		// Each case changes one setting of an otherwise working task and expects a BuildException.
		assertThrows(BuildException.class, noEnv::execute);

		BdaWmServiceTask noFolder = taskList();
		noFolder.setEnvPropertiesFolder(new File(envFolder.getRoot(), "missing").getPath());
		assertThrows(BuildException.class, noFolder::execute);

		BdaWmServiceTask noFile = taskList();
		noFile.setEnv("prod");
		assertThrows(BuildException.class, noFile::execute);

		BdaWmServiceTask unknownHost = taskList();
		// A host that appears in no entry of the env file.
		unknownHost.setTargetHost("example.invalid");
		assertThrows(BuildException.class, unknownHost::execute);

		BdaWmServiceTask badNode = taskList();
		badNode.setTargetNode("first");
		// "first" is not an accepted target node value.
		assertThrows(BuildException.class, badNode::execute);

		BdaWmServiceTask wrongPassword = taskList();
		wrongPassword.setEnv("wrong");
		assertThrows(BuildException.class, wrongPassword::execute);
	}

	@Test
	public void suspendSchedulerSuspendsTheNamedTaskOnce() {
		SuspendScheduler task = configure(new SuspendScheduler(), null, null);
		// Lower case is used on purpose: the test expects the name match to ignore case.
		task.setSchedulerName("nightly cleanup");
		task.execute();
		Project project = task.getProject();
		assertEquals("true", project.getProperty("suspendScheduler.result.suspended"));
		String oid = project.getProperty("suspendScheduler.result.oid");
		assertNotNull(oid);

		// Node state persists across runs, so a second suspend of the same task reports false but
		// gives the same oid.
		SuspendScheduler again = configure(new SuspendScheduler(), null, null);
		again.setSchedulerName("Nightly Cleanup");
		again.execute();
		assertEquals("false", again.getProject().getProperty("suspendScheduler.result.suspended"));
		assertEquals(oid, again.getProject().getProperty("suspendScheduler.result.oid"));
	}

	@Test
	public void suspendSchedulerFindsNoTaskForAnUnknownName() {
		SuspendScheduler task = configure(new SuspendScheduler(), null, null);
		task.setSchedulerName("Monthly Audit");
		task.execute();
		assertEquals("false", task.getProject().getProperty("suspendScheduler.result.suspended"));
		// With no task of that name, no oid property is set at all.
		assertNull(task.getProject().getProperty("suspendScheduler.result.oid"));
	}

}
