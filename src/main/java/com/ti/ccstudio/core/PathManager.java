package com.ti.ccstudio.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Singleton. Resolves paths against the CCS base directory.
 */
public class PathManager {
	/** System property that names the CCS base directory */
	public static final String BASE_DIR_PROPERTY = "com.ti.ccstudio.baseDir"; //$NON-NLS-1$

	public static PathManager INSTANCE = new PathManager();

	private PathManager() {
	}

	/**
	 * @return the CCS base directory: the system property com.ti.ccstudio.baseDir, else the
	 * working directory
	 */
	public IPath getCCSBaseDir() {
		return new Path(System.getProperty(BASE_DIR_PROPERTY, System.getProperty("user.dir"))); //$NON-NLS-1$
	}

	/**
	 * @param path a path
	 * @return the path unchanged if it is absolute, else the path below the CCS base directory
	 */
	public String toAbsolute(String path) {
		IPath p = new Path(path);
		return p.isAbsolute() ? path : getCCSBaseDir().append(p).toOSString();
	}
}
