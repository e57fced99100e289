package com.ti.ccstudio.core.target.config;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.IFlatSystemSetupFile;
import com.ti.ccstudio.system.setup.SystemSetupPlugin;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Singleton. Its own state is only the listener set and the init flag. Paths live in the plugin
 * preferences, in project persistent properties and in the DSS system property.
 */
public class TargetConfigurationManager {
	/** Used for saving the file name of a project's Target Configuration File */
	public static final QualifiedName PROJECT_TARGET_CONFIGURATION_ID = new QualifiedName("com.ti.ccstudio.core", "activeTargetConfiguration");
	
	public static final String DEFAULT_TARGET_CONFIG_FILE = "DEFAULT_CCS_TARGET_CONFIGURATION";
	
    /** Default directory of the target configuration files, below the CCS base directory. */
    public static final IPath DEFAULT_CONFIG_DIR = (PathManager.INSTANCE.getCCSBaseDir()).append("common/targetdb/configurations");
	
	/**
	 * Created eagerly at class load. The constructor is private, so this is the only instance made
	 * here.
	 */
	public static TargetConfigurationManager INSTANCE = new TargetConfigurationManager();
	
	/**
	 * The same empty list is returned for every "no CPUs" result, so callers must not modify it.
	 */
	private static final ArrayList<SystemSetupReader.Cpu> NO_CPUS = new ArrayList<SystemSetupReader.Cpu>(0);
	
	/** List of listeners to the default configuration file and active view's configuration file */
	private Set<ITargetConfigurationManagerListener> confFileListener;
	
	/** Only allow initialize() to run once. */
	private boolean isInitialized;
	
	/**
	 * Private constructor to enforce singularity.
	 */
	private TargetConfigurationManager() {
        // The insertion order of the LinkedHashSet is the notification order, and a listener added
        // twice is kept once.
        confFileListener = new LinkedHashSet<ITargetConfigurationManagerListener>();
	}

	/**
	 * Customization that must occur after the Target Configuration Plug-in's start() method.
	 */
	public synchronized void initialize() {
		if (isInitialized) {
			return;
		}
		// The flag is set before the property is written, so later calls return early even if that
		// write throws.
		isInitialized = true;
		setDSSTargetConfigFile(getDefaultConfigFile().toOSString());
	}	
	
	/**
	 * Adds a ITargetConfigurationManagerListener to listen for a changes to a default configuration file or
	 * active view's configuration file
	 * 
	 * @param confFileListener listener for default configuration file and active view's configuration file
	 */
	public void addListener(ITargetConfigurationManagerListener confFileListener) {
		// Notifiers copy the set under this same lock and iterate the copy. A listener may
		// therefore add or remove listeners during a callback.
		synchronized(this.confFileListener) {
			this.confFileListener.add(confFileListener);
		}
	}
	
	/**
	 * Removes the ITargetConfigurationManagerListener 
	 * 
	 * @param confFileListener listener for default configuration file and active view's configuration file
	 */
	public void removeListener(ITargetConfigurationManagerListener confFileListener) {
		synchronized(this.confFileListener) {
			this.confFileListener.remove(confFileListener);
		}
	}
	
	/**
	 * Create a target configuration file that is based on a choice 
	 * connection and a specific choice for cpu/device.
	 * 
	 * @param project Project that the configuration file is for.
	 * @param configFilePath Path of the file within the project, if absolute, then it is absolute
	 * within the workspace not the filesystem. 
	 * @param connection A given connection within the XML configuration.
	 * @param cpu Either a cpu or board thsat will have a device attached too.
	 */
	public boolean createNewConfiguration(IProject project, IPath configFilePath, 
			SystemSetupWriter.SetupItem connection, SystemSetupWriter.SetupItem cpu) {
		// A missing project or an empty path fails here. An existing file returns true below
		// without being rewritten and without changing the active property.
		if (project == null || configFilePath == null || configFilePath.isEmpty()) {
			return false; // Can't do anything without a project or the path of the file in the project. 
		}
		// IPath.append treats the argument as relative, so even an absolute configFilePath ends up
		// below the project directory.
		IPath absoluteConfigFilePath = project.getLocation().append(configFilePath);
		if (absoluteConfigFilePath.toFile().exists()) {
			return true; // the file exists, don't have to create it 
		}
		
		// Ensure that the parent exists
		if (!absoluteConfigFilePath.toFile().getParentFile().exists()) {
			// The result of mkdirs is ignored.
			absoluteConfigFilePath.toFile().getParentFile().mkdirs();
		}

		// The template for the XML file exists will actually happen at a lower level with the information
		// about the connection as well as the device info.
		String error = CCStudioPlugin.getDefault().getSystemSetupWriter().createNewConfiguration(absoluteConfigFilePath.toString(), 
				connection, cpu);
		if (error != null) {
			CCStudioPlugin.log(error, null);
			return false; // Something bad happened :-(
		}
		// The path is stored as given, relative to the project. getActiveTargetConfiguration
		// resolves it with findMember.
		setActiveTargetConfigurationProperty(project, configFilePath.toString());
		
		// In case it is inside the project, refreshing will add it to the IResource structure 
		// of the PROJECT:
		try {
			// The file is already written, so a failed refresh still returns true.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
		}
		
		return true;
	}	
	
	/**
	 * Gets the default configuration file's path
	 * 
	 * @return default configuration file's path
	 */
	public IPath getDefaultConfigFile() {
		return getDefaultConfigFile(SystemSetupPlugin.getDefault().getPreferences());
	}
	
	/**
	 * Gets the default configuration file's path
	 * 
	 * @param prefs the preferences
	 * @return default configuration file's path
	 */
	public IPath getDefaultConfigFile(IEclipsePreferences prefs) {
		// A missing or empty preference gives an empty path, and callers check it with isEmpty().
		// A stored value may be relative and is made absolute by PathManager.
		String path = prefs.get(DEFAULT_TARGET_CONFIG_FILE, "");
		if(path.length() == 0) {
			//return empty path
			return new Path(""); //$NON-NLS-1$
		}
        return new Path(PathManager.INSTANCE.toAbsolute(path));
	}

	/**
	 * Sets the default configuration file's path
	 * 
	 * @param path default configuration file's path
	 */
	public void setDefaultConfigFilePath(IPath path) {
		setDefaultConfigFilePath(SystemSetupPlugin.getDefault().getPreferences(), path);
	}
	
	/**
	 * Sets the default configuration file's path to the given preferences
	 * 
	 * @param prefs preferences
	 * @param path default configuration file's path
	 */
	public void setDefaultConfigFilePath(IEclipsePreferences prefs, IPath path) {
		String pathStr =  path.toOSString();
		prefs.put(DEFAULT_TARGET_CONFIG_FILE, pathStr);
		
		try {
			// A flush failure is only printed. The DSS property and the listeners are still
			// updated.
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		// The system property is updated before the listeners run, so a listener that reads it
		// sees the new path.
		setDSSTargetConfigFile(pathStr);

		// The copy is taken under the lock and notification happens outside it, so a slow listener
		// cannot block addListener or removeListener. An exception from one listener does not stop
		// the others from being notified.
		Set<ITargetConfigurationManagerListener> confFileListener_copy = new LinkedHashSet<ITargetConfigurationManagerListener>();
		synchronized(confFileListener) {
			confFileListener_copy.addAll(confFileListener);
		}
		
		for (ITargetConfigurationManagerListener l : confFileListener_copy) {
			try {
				l.defaultConfigFileChanged(path);
			} catch (Exception e) {
				// ignored
			}
		}
	}
	
	/**
	 * This only notifies listeners. It renames nothing itself.
	 */
	public void RenameFile(IPath oldPath, IPath newPath) {
		
		Set<ITargetConfigurationManagerListener> confFileListener_copy = new LinkedHashSet<ITargetConfigurationManagerListener>();
		synchronized(confFileListener) {
			confFileListener_copy.addAll(confFileListener);
		}
		
		for (ITargetConfigurationManagerListener l : confFileListener_copy) {
			try {
				l.fileRenamed(oldPath, newPath);
			} catch (Exception e) {
				// ignored
			}
		}
	}
	
	/**
	 * Sets the system property used by DSS to load the current default target configuration file and
	 * prevent it from being reloaded externally. If this property must be unset, then the first
	 * project opened in the Debugger, or the default target configuration file will be used to set it.
	 * 
	 * @param fullPath the path of the target configuration file to set to
	 */
	public void setDSSTargetConfigFile(String fullPath) {
		String toSet = fullPath;
		// Null falls back to the default file, and the value is trimmed before it is stored.
		if (toSet == null) {
			// Set the property to the default target configuration file.
			toSet = getDefaultConfigFile().toOSString();
		}
		System.setProperty(DEFAULT_TARGET_CONFIG_FILE, toSet.trim());
	}
	
	/**
	 * Gets the targets for a given configuration file (which is the XML file for the configuration)
	 * 
	 * @param configFile fully qualified file path name of the XML config file
	 * @return ArrayList of targets in the configuration file
	 */
	public ArrayList<SystemSetupReader.Cpu> getTargets(String configFile) {
		// This method never returns null.
		if (configFile == null) {
			return NO_CPUS;
		}
		
		try {
			ArrayList<SystemSetupReader.Cpu> listofCpus = CCStudioPlugin.getDefault().getSystemSetupWriter().getListOfCpus(configFile, true);
			if (listofCpus != null) {
				return listofCpus;
			}
		} catch (HardwareDbException ex) {
			// Eat the exception
		}
		return NO_CPUS;
	}
	
	/**
	 * Checks to see if a given configuration file is a valid one.
	 * 
	 * @param configFile fully qualified file path name of the XML config file
	 * @param errors if file is not valid, the array list contains information as to why not
	 * @return true if a file is valid, false otherwise
	 */
	public boolean isValidSystemSetupFile(String configFile, ArrayList<SystemSetupReader.ErrorReport> errors) {
		if (configFile == null) {
			return false;
		}
		
		boolean isValid = true;
		try {
			ArrayList<SystemSetupReader.ErrorReport> foundErrors = CCStudioPlugin.getDefault().getSystemSetupWriter().getErrorMessages(configFile);
			if (foundErrors != null) {
				if (errors != null) {
					errors.addAll(foundErrors);
				}
				// An empty list means valid. So does a null result. A HardwareDbException means
				// invalid. Found errors are appended to errors, which is never cleared.
				isValid = (foundErrors.size() > 0)? false:true;
			}
		} catch (HardwareDbException e) {
			isValid = false;
		}
		
		return isValid;
	}	
	
	/**
	 * Set a target configuration file for the current view
	 * 
	 * @param project the project that the target configuration view wants an active config file set to
	 * @param file the file to be set for the view
	 */
	public void setActiveTargetConfigurationProperty(IProject project, String file) {
        try {
			// An unchanged value neither writes nor notifies. A null file skips this check.
			if (file != null && file.equals(getActiveTargetConfigurationProperty(project))) {
				return;
			}
			// If this throws, no listener is notified.
			project.setPersistentProperty(TargetConfigurationManager.PROJECT_TARGET_CONFIGURATION_ID, file);

			// Notify all the listeners of the change.
			Set<ITargetConfigurationManagerListener> confFileListener_copy = new LinkedHashSet<ITargetConfigurationManagerListener>();
			synchronized(confFileListener) {
				confFileListener_copy.addAll(confFileListener);
			}
			
			for (ITargetConfigurationManagerListener l : confFileListener_copy) {
				try {
					l.activeConfigFileChanged(project, Path.fromOSString(file));
				} catch (Exception e) {
					// ignored
				}
			}
		} catch (CoreException e) {
			// Do nothing.
		}
	}
	
	/**
	 * Get the given active target configuration file of the active view
	 * 
	 * @param project the active project
	 * @return the active target configuration file of the view
	 */
	public String getActiveTargetConfigurationProperty(IProject project) {
		try {
			return project.getPersistentProperty(TargetConfigurationManager.PROJECT_TARGET_CONFIGURATION_ID);
		} catch (CoreException e) {
			return null;
		}
	}
	
	/**
	 * Checks if the fully qualified target configuuration file path name exists as
	 * a file. Since CCSE can store its files virtually, the path is converted to a 
	 * physical path and checked.
	 * 
	 * @param path fully qualified non-null path name of the xml configuration resource
	 * @return true if the resource exists, false otherwise
	 */
	public boolean isTargetConfigurationPathExist(IProject project, String path) {
		
		String physicalPath = getPhysicalPath(project, path);
		if (path == null || path.length() == 0 || !new File(physicalPath).exists()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Get the physical path of the given virtual path name
	 * 
	 * @param path the virtual path
	 * @return the physical path - if no project member is found for the path then the given path is returned
	 */
	private static String getPhysicalPath(IProject project, String path) {
		if(project != null && path != null) {
			IPath projPath = project.getLocation();
			IPath configPath = new Path(path);
	
			// Only paths inside the project location are looked up as members. Paths outside it
			// fall through unchanged.
			if(projPath.isPrefixOf(configPath)) { //if we have found that your configuration path is a subpath of the project then ask the project for the physical path
				String projStr = projPath.toString();
				String confStr = configPath.toString();
				// The project prefix is stripped. For example, project /ws/p and config
				// /ws/p/cfg/a.ccxml give "/cfg/a.ccxml", which findMember resolves relative to the
				// project.
				confStr = confStr.substring(projStr.length()); //get the path we need to lookup
				
				IResource member = project.findMember(confStr);
				if(member != null) {
					return member.getLocation().toString();
				}
			}
		}
		// The path is returned unchanged when the project or path is null or when no member
		// matches.
		return path;
	}

	/** 
	 * Get the target configuration file. If there is an active configuration, return it, else return sthe default
	 * configuration file. Note : Only files in the project are "active" configurations.  The default
	 * configuration file is anywhere on the file system.
	 * 
	 * @param project Project whose active configuration is being accessed.
	 * @return The active target configuration for the project, or if there is none, the default file system
	 * configuration file
	 */
	public IPath getTargetConfigurationLocation(IProject project) {
		// A project's active file takes precedence over the default. An empty path means there is
		// none.
		IPath activeConfigFile = getActiveTargetConfiguration(project);
		if (!activeConfigFile.isEmpty()) {
			return activeConfigFile;
		}
		return getDefaultConfigFile();
	}

	/**
	 * Get the active target configuration file for a project.  Note : This file must exist within
	 * that project.
	 * 
	 * @param project Project whose active configuration is being accessed.
	 * @return The active target configuration for the project, empty path if none
	 */
	public IPath getActiveTargetConfiguration(IProject project) {
		if (project != null && project.isAccessible()) {
			String property = getActiveTargetConfigurationProperty(project);
			if (property != null && property.length() > 0) {
				// A stored property whose file is gone or inaccessible is ignored, and an empty
				// path is returned.
				IResource resource = project.findMember(new Path(property));
				if (resource != null && resource.isAccessible()) {
					return resource.getLocation();
				}
			}
		}
		return new Path("");
	}
	
	/**
	 * Gets the configuration of a CPU based on a file and a selected device
	 * 
	 * @param targetConfigurationFilePath file that contains the configuration
	 * @param cpu CPU name to retrieve
	 * @return properties of the CPU, null, if none or if can't find
	 */
	public Map<String, String> getDeviceProperties(String targetConfigurationFilePath, SystemSetupReader.Cpu cpu) {
		IFlatSystemSetupFile f = getFlatSystemSetupFile(targetConfigurationFilePath);
		if (f == null) {
			return null;
		}
		
		// Return everything we need for the cpu in one fell swoop:
	    Map<String, String> properties = new HashMap<String, String>();
	    // The putAll order sets precedence. On a shared key, device properties override partnum,
	    // and CPU properties override both.
	    properties.put("partnum", f.getPartNumber(cpu));
	    
	    Map<String, String> deviceProperties = f.getDeviceProperties(cpu);
	    if(deviceProperties != null) {
	    	properties.putAll(deviceProperties);
	    }
	    
	    Map<String, String> cpuProperties = f.getCpuProperties(cpu);
	    if(cpuProperties != null) {
	    	properties.putAll(cpuProperties);
	    }
	    
	    return properties;
	}
	
	public IFlatSystemSetupFile getFlatSystemSetupFile(String targetConfigurationFilePath) {
		if (targetConfigurationFilePath == null) {
			return null;
		}
		// Access is serialized on the shared writer object. Other code must lock that same object
		// to be excluded.
		synchronized(CCStudioPlugin.getDefault().getSystemSetupWriter()) {
			if(targetConfigurationFilePath != null) {
				// Converting through Path normalizes separators to '/' before the file is opened.
				targetConfigurationFilePath = new Path(targetConfigurationFilePath).toString();
			}
			try {
				return CCStudioPlugin.getDefault().getSystemSetupWriter().openFlatSystemSetupFile(targetConfigurationFilePath);
			} catch (HardwareDbException ex) {
				return null;
			}
		}
	}
	
	public interface ITargetConfigurationManagerListener {
		/**
		 * Notifies a listener that the default config file has bee changed
		 * @param path The new path
		 */
		void defaultConfigFileChanged(IPath path);
		
		/**
		 * Notifies a listener that the active config of the active project has been changed
		 * @param project The active project
		 * @param path The new path
		 */
		void activeConfigFileChanged(IProject project, IPath path);
		
		void fileRenamed(IPath oldPath, IPath newPath);
	}
}
