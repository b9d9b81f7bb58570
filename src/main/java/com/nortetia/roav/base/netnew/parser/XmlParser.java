/*
 * Reads XML into the given class with a Simple XML Persister in strict mode; null inputs or any
 * read exception yield null after the stack trace prints.
 */
package com.nortetia.roav.base.netnew.parser;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlParser implements Parser {

    @Override
    public <T> T parse(String data, Class<T> tClass) {
        T result = null;

        if (data != null && tClass != null) {
            Serializer serializer = new Persister();
            try {
                result = serializer.read(tClass, data, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
