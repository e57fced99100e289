package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.core.target.config.ConfigElementType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes target configuration files.
 */
public class SystemSetupWriter extends SystemSetupReader {

	/**
	 * An element to write: a board holds devices, a device holds CPUs.
	 */
	public static class SetupItem {
		private final ConfigElementType type;
		private final String id;
		private final Map<String, String> properties;
		private final SetupItem[] children;

		public SetupItem(ConfigElementType type, String id, Map<String, String> properties, SetupItem... children) {
			this.type = type;
			this.id = id;
			this.properties = properties;
			this.children = children;
		}
	}

	/**
	 * Writes a target configuration file with a connection and, inside it, a CPU, or a board or
	 * device with its children.
	 * 
	 * @param file path of the file
	 * @param connection the connection
	 * @param cpu the CPU, board or device
	 * @return null when written, else the error message
	 */
	public String createNewConfiguration(String file, SetupItem connection, SetupItem cpu) {
		try (OutputStream out = new FileOutputStream(file)) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element system = document.createElement(tagOf(ConfigElementType.SYSTEM));
			document.appendChild(system);
			system.appendChild(toElement(document, connection)).appendChild(toElement(document, cpu));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return null;
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			return "Cannot write " + file + ": " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Element toElement(Document document, SetupItem item) {
		Element element = document.createElement(tagOf(item.type));
		element.setAttribute(ID, item.id);
		for (Map.Entry<String, String> property : item.properties.entrySet()) {
			element.setAttribute(property.getKey(), property.getValue());
		}
		for (SetupItem child : item.children) {
			element.appendChild(toElement(document, child));
		}
		return element;
	}
}
