package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.core.target.config.ConfigElementType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads target configuration files. The root element is &lt;system&gt;; every element below it is
 * named after a {@link ConfigElementType} in lower case and has an id attribute, and its other
 * attributes are its properties.
 */
public class SystemSetupReader {
	protected static final String ID = "id"; //$NON-NLS-1$

	/**
	 * One CPU of a file.
	 */
	public static class Cpu {
		private final String name;

		public Cpu(String name) {
			this.name = name;
		}

		/**
		 * @return the ids from the CPU's connection down to the CPU, joined by "/"
		 */
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * One reason why a file is not valid.
	 */
	public static class ErrorReport {
		private final String message;

		public ErrorReport(String message) {
			this.message = message;
		}

		/**
		 * @return which element is wrong and why
		 */
		public String getMessage() {
			return message;
		}
	}

	/**
	 * Gets the CPUs of a file in document order.
	 * 
	 * @param file path of the file
	 * @param configuredOnly true for the CPUs configured for debugging only, false for the
	 * non-debug and bypassed CPUs too
	 * @return the CPUs
	 * @throws HardwareDbException if the file can't be read
	 */
	public ArrayList<Cpu> getListOfCpus(String file, boolean configuredOnly) throws HardwareDbException {
		ArrayList<Cpu> cpus = new ArrayList<Cpu>();
		for (Element e : elements(parse(file))) {
			if (isCpu(e, configuredOnly)) {
				cpus.add(new Cpu(nameOf(e)));
			}
		}
		return cpus;
	}

	/**
	 * Checks a file.
	 * 
	 * @param file path of the file
	 * @return the errors of the file, empty if it is valid
	 * @throws HardwareDbException if the file can't be read
	 */
	public ArrayList<ErrorReport> getErrorMessages(String file) throws HardwareDbException {
		ArrayList<ErrorReport> errors = new ArrayList<ErrorReport>();
		boolean hasCpu = false;
		for (Element e : elements(parse(file))) {
			String where = "<" + e.getTagName() + "> " + nameOf(e) + ": "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (typeOf(e) == null) {
				errors.add(new ErrorReport(where + "unknown element")); //$NON-NLS-1$
			}
			if (!e.hasAttribute(ID)) {
				errors.add(new ErrorReport(where + "no id")); //$NON-NLS-1$
			}
			hasCpu |= isCpu(e, true);
		}
		if (!hasCpu) {
			errors.add(new ErrorReport(file + ": no <cpu>")); //$NON-NLS-1$
		}
		return errors;
	}

	/**
	 * @param file path of the file
	 * @return the file, opened for queries on its CPUs
	 * @throws HardwareDbException if the file can't be read
	 */
	public IFlatSystemSetupFile openFlatSystemSetupFile(String file) throws HardwareDbException {
		final List<Element> elements = elements(parse(file));
		return new IFlatSystemSetupFile() {
			public String getPartNumber(Cpu cpu) {
				Element device = deviceOf(cpu);
				return device == null ? null : device.getAttribute(ID);
			}

			public Map<String, String> getDeviceProperties(Cpu cpu) {
				return propertiesOf(deviceOf(cpu));
			}

			public Map<String, String> getCpuProperties(Cpu cpu) {
				return propertiesOf(find(cpu));
			}

			private Element find(Cpu cpu) {
				for (Element e : elements) {
					if (isCpu(e, false) && nameOf(e).equals(cpu.getName())) {
						return e;
					}
				}
				return null;
			}

			private Element deviceOf(Cpu cpu) {
				Element e = find(cpu);
				for (Node n = e == null ? null : e.getParentNode(); n instanceof Element; n = n.getParentNode()) {
					if (typeOf((Element) n) == ConfigElementType.DEVICE) {
						return (Element) n;
					}
				}
				return null;
			}
		};
	}

	/**
	 * @return the name of the element for the type
	 */
	protected static String tagOf(ConfigElementType type) {
		return type.name().toLowerCase(Locale.ROOT);
	}

	private static ConfigElementType typeOf(Element e) {
		for (ConfigElementType type : ConfigElementType.values()) {
			if (tagOf(type).equals(e.getTagName())) {
				return type;
			}
		}
		return null;
	}

	private static boolean isCpu(Element e, boolean configuredOnly) {
		ConfigElementType type = typeOf(e);
		return type == ConfigElementType.CPU
				|| (!configuredOnly && (type == ConfigElementType.NON_DEBUG_CPU || type == ConfigElementType.BYPASSED_CPU));
	}

	/**
	 * @return the ids from the element's connection down to the element, joined by "/"
	 */
	private static String nameOf(Element e) {
		String name = e.getAttribute(ID);
		for (Node n = e.getParentNode(); n.getParentNode() instanceof Element; n = n.getParentNode()) {
			name = ((Element) n).getAttribute(ID) + "/" + name; //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * @return the attributes of the element but its id, null for no element
	 */
	private static Map<String, String> propertiesOf(Element e) {
		if (e == null) {
			return null;
		}
		Map<String, String> properties = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			if (!ID.equals(a.getName())) {
				properties.put(a.getName(), a.getValue());
			}
		}
		return properties;
	}

	/**
	 * @return the elements below the root, in document order
	 */
	private static List<Element> elements(Document document) {
		NodeList all = document.getDocumentElement().getElementsByTagName("*"); //$NON-NLS-1$
		List<Element> elements = new ArrayList<Element>(all.getLength());
		for (int i = 0; i < all.getLength(); i++) {
			elements.add((Element) all.item(i));
		}
		return elements;
	}

	private static Document parse(String file) throws HardwareDbException {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new HardwareDbException("Cannot read " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!tagOf(ConfigElementType.SYSTEM).equals(document.getDocumentElement().getTagName())) {
			throw new HardwareDbException(file + ": the root is not <system>"); //$NON-NLS-1$
		}
		return document;
	}
}
