// Stand-in for the host SDK's adapter describe: read from a describe.xml, it holds the adapter kind and
// the keys of every element it declares (resource kinds, identifiers, credential fields, attributes).
package com.integrien.alive.common.adapter3.describe;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdapterDescribe {

    private final String adapterKindKey;
    private final Map<String, List<String>> keysByElement = new LinkedHashMap<>();

    private AdapterDescribe(Element root) {
        adapterKindKey = root.getAttribute("key");
        collect(root, "");
    }

    public static AdapterDescribe fromXml(File describeXml) throws Exception {
        return new AdapterDescribe(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(describeXml).getDocumentElement());
    }

    /** Attribute keys are prefixed with their group, as "group|key". */
    private void collect(Element element, String group) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element) node;
                String key = child.getAttribute("key");
                if (!key.isEmpty()) {
                    keysByElement.computeIfAbsent(child.getTagName(), k -> new ArrayList<>())
                            .add(group.isEmpty() ? key : group + "|" + key);
                }
                collect(child, child.getTagName().equals("ResourceGroup") ? key : group);
            }
        }
    }

    public String getAdapterKindKey() {
        return adapterKindKey;
    }

    public List<String> getKeys(String elementName) {
        return keysByElement.getOrDefault(elementName, new ArrayList<>());
    }

    @Override
    public String toString() {
        return "AdapterDescribe " + adapterKindKey + " " + keysByElement;
    }
}
