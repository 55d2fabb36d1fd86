// Stand-in for ksoap2-android (not served by any registry): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * The outgoing call: a method name in a namespace and its named arguments, kept in the order
 * they were added.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds an argument; its value is sent as {@code String.valueOf(value)}, null as xsi:nil. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
