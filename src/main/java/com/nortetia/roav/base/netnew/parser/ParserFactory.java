/*
 * Picks a parser by response format: Xml gets XmlParser, and every other value, null included,
 * gets GsonParser.
 */
package com.nortetia.roav.base.netnew.parser;

import com.nortetia.roav.base.netnew.Request2;

public class ParserFactory {

    public static Parser createParser(Request2.ResponseFormat format) {
        Parser parser;
        if (format == Request2.ResponseFormat.Xml) {
            parser = new XmlParser();
        } else {
            parser = new GsonParser();
        }

        return parser;
    }
}
