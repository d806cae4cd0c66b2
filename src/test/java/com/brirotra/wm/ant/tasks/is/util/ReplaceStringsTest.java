/*
 * Runs the ReplaceStrings task on a shared example template and writes into a per-test temporary
 * folder. It covers two cases: replacing from a whole properties file, and replacing a single
 * name/value pair. It also checks that a run given neither of these stops the build.
 */
package com.brirotra.wm.ant.tasks.is.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Replaces the placeholders of the example template as Ant runs the task.
 */
public class ReplaceStringsTest {

	private static final String TEMPLATE = "example/resources/ProjectAutomator/PA_template.xml";

	@Rule
	public TemporaryFolder outputDir = new TemporaryFolder();

	private File output;

	/**
	 * Each call points the output field at the same file in the fresh temporary folder, so
	 * assertions always read what the latest task wrote.
	 */
	private ReplaceStrings replaceStrings() {
		output = new File(outputDir.getRoot(), "PA.xml");
		ReplaceStrings task = new ReplaceStrings();
		task.setProject(new Project());
		task.setFileNameIn(TEMPLATE);
		task.setFileNameOut(output.getPath());
		return task;
	}

	@Test
	public void replacesEveryKeyOfThePropertiesFile() throws Exception {
		ReplaceStrings task = replaceStrings();
		task.setFileNameProperties("example/resources/ProjectAutomator/PA.properties");
		task.execute();

		String replaced = Files.readString(output.toPath());
		// A line break inside the template is expected in the output as the platform's line
		// separator.
		assertTrue(replaced.contains("<DeployerSpec>" + System.lineSeparator() + "\t<Project name=\"Orders\">"));
		assertTrue(replaced.contains("host=\"localhost\" port=\"5555\""));
		// No "${" left means every placeholder in the template had a key in the properties file.
		assertFalse(replaced.contains("${"));
	}

	@Test
	public void replacesOnePairOrStopsWithoutOne() throws Exception {
		ReplaceStrings task = replaceStrings();
		task.setPropertyName("project.name");
		task.setPropertyValue("Billing");
		task.execute();

		String replaced = Files.readString(output.toPath());
		assertTrue(replaced.contains("<Project name=\"Billing\">"));
		// Placeholders other than the named one stay as they were.
		assertTrue(replaced.contains("host=\"${server.host}\""));

		// A task with neither a properties file nor a name/value pair must fail.
		assertThrows(BuildException.class, replaceStrings()::execute);
	}

}
