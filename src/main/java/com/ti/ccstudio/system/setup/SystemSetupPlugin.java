package com.ti.ccstudio.system.setup;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Singleton. Holds the preferences of the system setup; it is no bundle activator.
 */
public class SystemSetupPlugin {
	public static final String PLUGIN_ID = "com.ti.ccstudio.system.setup"; //$NON-NLS-1$

	private static final SystemSetupPlugin INSTANCE = new SystemSetupPlugin();

	public static SystemSetupPlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the instance scope preferences of the system setup
	 */
	public IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}
}
