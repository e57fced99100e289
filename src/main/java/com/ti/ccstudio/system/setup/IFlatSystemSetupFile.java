package com.ti.ccstudio.system.setup;

import java.util.Map;

/**
 * A target configuration file opened for queries on its CPUs, which are matched by name.
 */
public interface IFlatSystemSetupFile {
	/**
	 * @return the id of the CPU's nearest enclosing device, null if none
	 */
	String getPartNumber(SystemSetupReader.Cpu cpu);

	/**
	 * @return the properties of the CPU's nearest enclosing device, null if none
	 */
	Map<String, String> getDeviceProperties(SystemSetupReader.Cpu cpu);

	/**
	 * @return the properties of the CPU, null if the file holds no such CPU
	 */
	Map<String, String> getCpuProperties(SystemSetupReader.Cpu cpu);
}
