package com.ti.ccstudio.core;

import com.ti.ccstudio.system.setup.SystemSetupWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in com.ti.ccstudio.core.
 */
public class CCStudioPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ti.ccstudio.core"; //$NON-NLS-1$

	/** The shared instance, set while the plug-in is started */
	private static CCStudioPlugin plugin;

	/** One writer for the plug-in's life; users of target configuration files lock on it. */
	private final SystemSetupWriter systemSetupWriter = new SystemSetupWriter();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static CCStudioPlugin getDefault() {
		return plugin;
	}

	public SystemSetupWriter getSystemSetupWriter() {
		return systemSetupWriter;
	}

	/**
	 * Logs an error in the plug-in's log.
	 * 
	 * @param message what went wrong
	 * @param t the cause, or null
	 */
	public static void log(String message, Throwable t) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
