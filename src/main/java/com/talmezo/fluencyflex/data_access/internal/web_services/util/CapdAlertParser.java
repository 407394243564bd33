/*
 * Walks the pull parser from its current event to the end of the document and adds one
 * CapdAlertItem to the caller's list for each start tag whose local name is message, so the parser
 * is fully consumed.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.CapdAlertItem;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the alerts of a CAPD markup reply: each mm:message element (title, text and subText
 * attributes) becomes one CapdAlertItem.
 */
public class CapdAlertParser {

    public static void parseItems(List<CapdAlertItem> items, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // Prefixing a colon yields the local name either way: "mm:message" and "message" both
            // give "message", so any prefix matches.
            if (type == XmlPullParser.START_TAG && StringUtils.substringAfterLast(":" + parser.getName(), ":").equals("message")) {
                // A missing subText becomes an empty string; a missing title or text stays null.
                items.add(new CapdAlertItem(parser.getAttributeValue(null, "title"),
                        parser.getAttributeValue(null, "text"),
                        StringUtils.defaultString(parser.getAttributeValue(null, "subText"))));
            }
        }
    }
}
