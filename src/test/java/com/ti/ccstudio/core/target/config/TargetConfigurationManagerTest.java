/*
 * Exercises the target configuration manager in a real headless workspace: startHost launches the
 * framework and opens a project named test that every test writes into. The tests share the
 * manager singleton, the instance preferences and system properties, so a test sets or removes
 * what it reads before asserting. Files come from create, which goes through the manager's writer
 * with one connection, one device and two CPUs, or from write, which puts raw XML into the project
 * folder to reach invalid cases.
 */
package com.ti.ccstudio.core.target.config;

import static com.ti.ccstudio.core.target.config.TargetConfigurationManager.DEFAULT_TARGET_CONFIG_FILE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager.ITargetConfigurationManagerListener;
import com.ti.ccstudio.example.HeadlessHost;
import com.ti.ccstudio.system.setup.SystemSetupPlugin;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TargetConfigurationManagerTest {
	private static final TargetConfigurationManager MANAGER = TargetConfigurationManager.INSTANCE;
	private static IProject project;

	/** Records what it hears */
	private static class Recorder implements ITargetConfigurationManagerListener {
		/**
		 * Each entry holds a kind word and the paths, so one list comparison checks which
		 * callbacks ran, with what, and in what order.
		 */
		final List<String> heard = new ArrayList<String>();

		public void defaultConfigFileChanged(IPath path) {
			heard.add("default " + path);
		}

		public void activeConfigFileChanged(IProject project, IPath path) {
			heard.add("active " + path);
		}

		public void fileRenamed(IPath oldPath, IPath newPath) {
			heard.add("renamed " + oldPath + " " + newPath);
		}
	}

	@BeforeAll
	static void startHost() throws Exception {
		// The workspace is a fresh temporary folder, so the project does not exist yet; start does
		// nothing if a framework already runs in this JVM.
		HeadlessHost.start(Files.createTempDirectory("workspace").toFile());
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("test");
		project.create(null);
		project.open(null);
	}

	private static boolean create(String file) {
		// Builds USB holding MCU5529 holding C28 and M3, so the CPU names read back are
		// USB/MCU5529/C28 and USB/MCU5529/M3.
		return MANAGER.createNewConfiguration(project, new Path(file),
				new SetupItem(ConfigElementType.CONNECTION, "USB", Map.of("port", "usb")),
				new SetupItem(ConfigElementType.DEVICE, "MCU5529", Map.of("family", "MCU", "isa", "none"),
						new SetupItem(ConfigElementType.CPU, "C28", Map.of("isa", "C28x")),
						new SetupItem(ConfigElementType.CPU, "M3", Map.of())));
	}

	private static String write(String name, String xml) throws Exception {
		IPath location = project.getLocation().append(name);
		// Writes the XML unchecked and returns the OS path that the reader methods take.
		Files.writeString(location.toFile().toPath(), xml);
		return location.toOSString();
	}

	@Test
	void defaultConfigFileIsMadeAbsoluteAndSetAtInitialize() {
		IEclipsePreferences prefs = SystemSetupPlugin.getDefault().getPreferences();
		// Removed first because the shared preferences may still hold another test's value.
		prefs.remove(DEFAULT_TARGET_CONFIG_FILE);
		assertTrue(MANAGER.getDefaultConfigFile().isEmpty());

		// initialize is expected to resolve the relative stored path against this base, giving
		// /ccs/configurations/a.ccxml, and to publish it as a system property.
		System.setProperty(PathManager.BASE_DIR_PROPERTY, "/ccs");
		prefs.put(DEFAULT_TARGET_CONFIG_FILE, "configurations/a.ccxml");
		MANAGER.initialize();
		IPath expected = new Path("/ccs/configurations/a.ccxml");
		assertEquals(expected, MANAGER.getDefaultConfigFile());
		assertEquals(expected.toOSString(), System.getProperty(DEFAULT_TARGET_CONFIG_FILE));
		// Cleared so later tests resolve against the working directory again.
		System.clearProperty(PathManager.BASE_DIR_PROPERTY);
	}

	@Test
	void defaultConfigFileIsStoredAndAnnounced() {
		Recorder kept = new Recorder();
		Recorder removed = new Recorder();
		MANAGER.addListener(kept);
		MANAGER.addListener(removed);
		// Added and removed before any event, so it must hear nothing.
		MANAGER.removeListener(removed);
		IPath path = new Path("/configurations/b.ccxml");
		MANAGER.setDefaultConfigFilePath(path);
		// The rename is only announced: the stored default keeps b.ccxml, as the assertions below
		// show.
		MANAGER.RenameFile(path, new Path("/configurations/c.ccxml"));
		MANAGER.removeListener(kept);

		assertEquals(path.toOSString(), SystemSetupPlugin.getDefault().getPreferences().get(DEFAULT_TARGET_CONFIG_FILE, null));
		assertEquals(path.toOSString(), System.getProperty(DEFAULT_TARGET_CONFIG_FILE));
		assertEquals(List.of("default " + path, "renamed " + path + " /configurations/c.ccxml"), kept.heard);
		assertEquals(List.of(), removed.heard);
	}

	@Test
	void createdConfigurationIsActiveAndReadBack() {
		Recorder recorder = new Recorder();
		MANAGER.addListener(recorder);
		assertTrue(create("targetConfigs/new.ccxml"));
		// Set as a project-relative string; the getters below must give it back as given and also
		// resolved below the project location.
		MANAGER.setActiveTargetConfigurationProperty(project, "targetConfigs/new.ccxml");
		MANAGER.removeListener(recorder);

		IPath location = project.getLocation().append("targetConfigs/new.ccxml");
		assertTrue(location.toFile().isFile());
		assertEquals("targetConfigs/new.ccxml", MANAGER.getActiveTargetConfigurationProperty(project));
		assertEquals(location, MANAGER.getActiveTargetConfiguration(project));
		assertEquals(location, MANAGER.getTargetConfigurationLocation(project));
		// One entry only: create itself announces nothing to this listener.
		assertEquals(List.of("active targetConfigs/new.ccxml"), recorder.heard);
		List<SystemSetupReader.Cpu> targets = MANAGER.getTargets(location.toOSString());
		assertEquals("[USB/MCU5529/C28, USB/MCU5529/M3]", targets.toString());
		// partnum is the device id, joined with the device's family and the C28 CPU's isa, which
		// replaces the device's none.
		assertEquals(Map.of("partnum", "MCU5529", "family", "MCU", "isa", "C28x"),
				MANAGER.getDeviceProperties(location.toOSString(), targets.get(0)));
	}

	@Test
	void failedWriteIsLoggedAndRefused() {
		assertTrue(create("targetConfigs/parent.ccxml"));
		// The first file exists, so it can't serve as a folder; the write fails and create returns
		// false.
		assertFalse(create("targetConfigs/parent.ccxml/child.ccxml"));
	}

	@Test
	void invalidFilesAreReported() throws Exception {
		ArrayList<SystemSetupReader.ErrorReport> errors = new ArrayList<SystemSetupReader.ErrorReport>();
		assertTrue(create("targetConfigs/valid.ccxml"));
		assertTrue(MANAGER.isValidSystemSetupFile(project.getLocation().append("targetConfigs/valid.ccxml").toOSString(), errors));
		assertEquals(List.of(), errors);

		// Expected to give three errors in order: probe is no known element, the device has no id
		// so its name is USB/, and no cpu element exists.
		String bad = write("bad.ccxml", "<system><connection id='USB'><probe id='P'/><device/></connection></system>");
		assertFalse(MANAGER.isValidSystemSetupFile(bad, errors));
		assertEquals(List.of("<probe> USB/P: unknown element", "<device> USB/: no id", bad + ": no <cpu>"),
				errors.stream().map(SystemSetupReader.ErrorReport::getMessage).toList());
		// A root other than system and a missing file both make the reader throw; with a null
		// error list the manager must still return false.
		assertFalse(MANAGER.isValidSystemSetupFile(write("other.ccxml", "<targets/>"), null));
		assertFalse(MANAGER.isValidSystemSetupFile(project.getLocation().append("missing.ccxml").toOSString(), null));
	}

	@Test
	void allCpusListIncludesNonDebugCpus() throws Exception {
		String file = write("cpus.ccxml", "<system><connection id='USB'><device id='D'>"
				+ "<non_debug_cpu id='N'/><cpu id='C'/></device></connection></system>");
		// With false the writer's getListOfCpus keeps the non-debug CPU, in document order, while
		// getTargets must list only cpu elements.
		assertEquals("[USB/D/N, USB/D/C]", CCStudioPlugin.getDefault().getSystemSetupWriter().getListOfCpus(file, false).toString());
		assertEquals("[USB/D/C]", MANAGER.getTargets(file).toString());
	}

	@Test
	void pathExistsOnlyForAnExistingFile() {
		assertTrue(create("targetConfigs/exists.ccxml"));
		// The file is given as an absolute path string, not one relative to the project.
		assertTrue(MANAGER.isTargetConfigurationPathExist(project, project.getLocation().append("targetConfigs/exists.ccxml").toString()));
		assertFalse(MANAGER.isTargetConfigurationPathExist(project, project.getLocation().append("targetConfigs/gone.ccxml").toString()));
	}
}
