package com.ti.ccstudio.example;

import com.ti.ccstudio.core.internal.language.TIGCCLanguage;
import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stands in for the IDE that loads the plug-in: starts Eclipse's runtime headless through Atomos,
 * which installs and starts every bundle on the class path, this plug-in too, and then uses the
 * plug-in as the IDE would.
 */
public class HeadlessHost {
	private static Framework framework;

	/**
	 * Starts the framework once per JVM.
	 * 
	 * @param workspace the workspace folder
	 */
	public static synchronized void start(File workspace) throws Exception {
		if (framework != null) {
			return;
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		props.put("osgi.instance.area", workspace.toURI().toString());
		framework = Atomos.newAtomos().newFramework(props);
		framework.start();
		// The bundle is lazy: its automatic start fails before Felix SCR has published the
		// content-type service, while a start once the framework is up works.
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if ("org.eclipse.core.resources".equals(bundle.getSymbolicName())) {
				bundle.start();
			}
		}
	}

	/**
	 * @param args a workspace folder, a C source file, a connection id, a device id and one or
	 * more CPU ids
	 */
	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
		TargetConfigurationManager manager = TargetConfigurationManager.INSTANCE;
		manager.initialize();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);

		SetupItem[] cpus = new SetupItem[args.length - 4];
		for (int i = 4; i < args.length; i++) {
			cpus[i - 4] = new SetupItem(ConfigElementType.CPU, args[i], Map.of());
		}
		manager.createNewConfiguration(project, new Path("targetConfigs/example.ccxml"),
				new SetupItem(ConfigElementType.CONNECTION, args[2], Map.of()),
				new SetupItem(ConfigElementType.DEVICE, args[3], Map.of(), cpus));
		IPath config = manager.getActiveTargetConfiguration(project);
		System.out.println("Active target configuration: " + config);
		ArrayList<SystemSetupReader.Cpu> targets = manager.getTargets(config.toOSString());
		System.out.println("Targets: " + targets);
		System.out.println("Device properties of " + targets.get(0) + ": " + manager.getDeviceProperties(config.toOSString(), targets.get(0)));
		ArrayList<SystemSetupReader.ErrorReport> errors = new ArrayList<SystemSetupReader.ErrorReport>();
		System.out.println("Valid: " + manager.isValidSystemSetupFile(config.toOSString(), errors) + ", errors: "
				+ errors.stream().map(SystemSetupReader.ErrorReport::getMessage).toList());

		manager.setDefaultConfigFilePath(config);
		System.out.println("Default configuration file: " + manager.getDefaultConfigFile());
		System.out.println(TargetConfigurationManager.DEFAULT_TARGET_CONFIG_FILE + " = "
				+ System.getProperty(TargetConfigurationManager.DEFAULT_TARGET_CONFIG_FILE));

		IASTTranslationUnit unit = new TIGCCLanguage().getASTTranslationUnit(FileContent.createForExternalFileLocation(args[1]),
				new ScannerInfo(), IncludeFileContentProvider.getEmptyFilesProvider(), null, 0, new DefaultLogService());
		for (IASTDeclaration declaration : unit.getDeclarations()) {
			System.out.println(declaration.getRawSignature());
		}
		System.out.println("Problem declarations: "
				+ Arrays.stream(unit.getDeclarations()).filter(IASTProblemDeclaration.class::isInstance).count());
		framework.stop();
		framework.waitForStop(0);
	}
}
