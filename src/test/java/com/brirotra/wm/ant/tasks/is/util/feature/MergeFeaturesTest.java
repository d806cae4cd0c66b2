/*
 * Runs MergeFeatures and MergeFeaturesGeneric the way Ant does, on features held in a per-test
 * temporary folder. Most tests merge the example root feature with its two imports. They then
 * check that each entry appears once and that a merged output can be merged again. Further tests
 * write small features inline to check which elements get merged and how a missing import is
 * handled.
 */
package com.brirotra.wm.ant.tasks.is.util.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Merges the example features (a root feature with two imports) as Ant runs the tasks.
 */
public class MergeFeaturesTest {

	@Rule
	public TemporaryFolder featureDir = new TemporaryFolder();

	@Before
	public void copyExampleFeatures() throws Exception {
		// The sources are read relative to the working directory, so the tests must run from the
		// project root.
		for (String name : new String[] { "rootfeature.xml", "feature-orders.xml", "feature-db.xml" })
			Files.copy(Paths.get("example", name), new File(featureDir.getRoot(), name).toPath());
	}

	private MergeFeatures mergeFeatures(String rootFeature, String output) {
		MergeFeatures task = new MergeFeatures();
		task.setProject(new Project());
		task.setRootFeatureFilePath(new File(featureDir.getRoot(), rootFeature).getPath());
		task.setDestDir(featureDir.getRoot().getPath());
		task.setOutputFeatureFilename(output);
		return task;
	}

	/**
	 * Same setup as mergeFeatures, for the generic task.
	 */
	private MergeFeaturesGeneric mergeFeaturesGeneric(String rootFeature, String output) {
		MergeFeaturesGeneric task = new MergeFeaturesGeneric();
		task.setProject(new Project());
		task.setRootFeatureFilePath(new File(featureDir.getRoot(), rootFeature).getPath());
		task.setDestDir(featureDir.getRoot().getPath());
		task.setOutputFeatureFilename(output);
		return task;
	}

	private Element read(String name) throws Exception {
		return new SAXBuilder().build(new File(featureDir.getRoot(), name)).getRootElement();
	}

	/**
	 * Collects the name attributes of the direct children. Duplicates collapse in the set, so
	 * callers check the child count separately.
	 */
	@SuppressWarnings("unchecked")
	private static Set<String> names(Element parent) {
		Set<String> names = new HashSet<String>();
		for (Element child : (List<Element>) parent.getChildren())
			names.add(child.getAttributeValue("name"));
		return names;
	}

	/** Each entry of the three files once, and both imports. */
	private static void assertMerged(Element merged) {
		Element featureset = merged.getChild("featureset");
		// The count of 4 together with four distinct names shows that no entry is repeated.
		assertEquals(4, featureset.getChildren().size());
		assertEquals(Set.of("CoreUtils", "CoreConfig", "Orders", "OrdersDb"), names(featureset));
		Element quiesce = merged.getChild("preDeployment").getChild("quiesce");
		assertEquals(2, quiesce.getChildren().size());
		assertEquals(Set.of("CoreUtils", "Orders"), names(quiesce));
		// The db element appears in more than one source file but must come out once.
		assertEquals(1, merged.getChild("postDeployment").getChildren("db").size());
		assertEquals(2, merged.getChild("imports").getChildren("import").size());
	}

	@Test
	public void mergeFeaturesWritesEachEntryOnceAndCanMergeItsOutputAgain() throws Exception {
		mergeFeatures("rootfeature.xml", "merged.xml").execute();
		assertMerged(read("merged.xml"));
		// a second run in the same JVM reads the imports again
		mergeFeatures("rootfeature.xml", "merged.xml").execute();
		assertMerged(read("merged.xml"));

		// The merged output serves as the root here, and merging it again must give the same
		// result.
		mergeFeatures("merged.xml", "merged-again.xml").execute();
		assertMerged(read("merged-again.xml"));
	}

	@Test
	public void mergeFeaturesGenericWritesEachEntryOnceAndCanMergeItsOutputAgain() throws Exception {
		mergeFeaturesGeneric("rootfeature.xml", "merged.xml").execute();
		assertMerged(read("merged.xml"));
		mergeFeaturesGeneric("rootfeature.xml", "merged.xml").execute();
		assertMerged(read("merged.xml"));

		mergeFeaturesGeneric("merged.xml", "merged-again.xml").execute();
		assertMerged(read("merged-again.xml"));
	}

	private void write(String name, String feature) throws Exception {
		// Writes explicit UTF-8 bytes, so that the non-ASCII display name is read back as written.
		Files.write(new File(featureDir.getRoot(), name).toPath(), feature.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void mergeFeaturesGenericMergesOnlyElementsOfTheSameNameAttributesAndText() throws Exception {
		// the root has no featureset; the import holds a non-ASCII name and a second preDeployment child
		write("root.xml", "<feature><imports><import feature=\"child.xml\"/></imports><preDeployment>"
				+ "<quiesce><package name=\"A\"/></quiesce></preDeployment><postDeployment><db>"
				+ "<changelog-master>a.xml</changelog-master></db></postDeployment></feature>");
		write("child.xml", "<feature><featureset><Component displayName=\"K\u00fcche\" name=\"K\" type=\"Package\"/>"
				+ "</featureset><preDeployment><stopTriggers><trigger name=\"T\"/></stopTriggers><quiesce>"
				+ "<package name=\"B\"/></quiesce></preDeployment><postDeployment><db>"
				+ "<changelog-master>b.xml</changelog-master></db></postDeployment></feature>");
		mergeFeaturesGeneric("root.xml", "merged.xml").execute();

		Element merged = read("merged.xml");
		// The non-ASCII character must survive parsing and writing.
		assertEquals("K\u00fcche", merged.getChild("featureset").getChild("Component").getAttributeValue("displayName"));
		Element preDeployment = merged.getChild("preDeployment");
		// A from the root and B from the import end up under one quiesce element.
		assertEquals(Set.of("A", "B"), names(preDeployment.getChild("quiesce")));
		// stopTriggers appears only in the import and must still be kept.
		assertEquals(Set.of("T"), names(preDeployment.getChild("stopTriggers")));
		// leaves of the same name with other text are both kept
		Set<String> masters = new HashSet<String>();
		for (Element master : (List<Element>) merged.getChild("postDeployment").getChild("db").getChildren())
			masters.add(master.getText());
		// Two changelog-master leaves with different text are not treated as equal, so both stay.
		assertEquals(Set.of("a.xml", "b.xml"), masters);
	}

	@Test
	public void mergeFeaturesGenericPassesOverAMissingImportOnlyWhenAsked() throws Exception {
		write("missing-import.xml", "<feature><imports><import feature=\"missing.xml\"/></imports><featureset>"
				+ "<Component displayName=\"a\" name=\"a\" type=\"Package\"/></featureset></feature>");

		MergeFeaturesGeneric lenient = mergeFeaturesGeneric("missing-import.xml", "merged.xml");
		// With the flag off, the missing import is passed over and the root's own entries are
		// written.
		lenient.setFailOnMissingFeatureImports(false);
		lenient.execute();
		assertEquals(Set.of("a"), names(read("merged.xml").getChild("featureset")));

		// The default setting fails the build on the missing import.
		assertThrows(BuildException.class, mergeFeaturesGeneric("missing-import.xml", "merged.xml")::execute);
	}

}
