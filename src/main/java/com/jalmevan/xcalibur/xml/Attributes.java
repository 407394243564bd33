/*
 * Holds an element's attributes as string pairs in a Properties table, copied by qualified name
 * from a SAX Attributes. toString writes them back as XML attribute text, escaping keys and values
 * with decimal character references.
 */
package com.jalmevan.xcalibur.xml;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class Attributes
  extends Properties
  implements Serializable {

  /**
   * Transient, so the SAX object is not written when this table is serialized.
   */
  private transient org.xml.sax.Attributes attributes_;

  public Attributes() {
  }

  public Attributes(org.xml.sax.Attributes atts) {
    // A repeated qualified name keeps only the last value.
    for (int i = 0; i < atts.getLength(); i++) {
      String name = atts.getQName(i);
      String value = atts.getValue(i);
      atts.getType(i);
      this.attributes_ = atts;
      put(name, value);
    }
  }

  /**
   * Line breaks, markup characters and quotes become decimal references, as do all non-ASCII
   * characters: 'é' (233) gives "&#233;", and a surrogate pair for U+1F600 gives one "&#128512;"
   * rather than two references.
   */
  private String escapeXmlEntities(String s) {
    String xs = "";
    char[] chars = s.toCharArray();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < chars.length; i++) {
      switch (chars[i]) {
        case 10:
          xs = "&#010;";
          break;
        case 13:
          xs = "&#013;";
          break;
        case '<':
          xs = "&#60;";
          break;
        case '>':
          xs = "&#62;";
          break;
        case '\"':
          xs = "&#34;";
          break;
        case '\'':
          xs = "&#39;";
          break;
        case '&':
          xs = "&#38;";
          break;
        default:
          if (Character.isHighSurrogate(chars[i]) && i + 1 < chars.length
              && Character.isLowSurrogate(chars[i + 1])) {
            xs = "&#" + Integer.toString(Character.toCodePoint(chars[i], chars[i + 1])) + ";";
            // Skips the low surrogate already folded into the code point.
            i++;
          } else if (chars[i] > 0x7f)
            xs = "&#" + Integer.toString(chars[i]) + ";";
          else {
            sb.append(chars[i]);
            // Null marks that the character was appended as is.
            xs = null;
          }
      }
      if (xs != null)
        sb.append(xs);
    }

    return sb.toString();
  }

  public String get(String key) {
    return super.getProperty(key);
  }

  public void put(String key, String value) {
    super.put(key, value);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    Enumeration en = propertyNames();
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      // With more than three attributes each goes on its own indented line, otherwise they are
      // separated by single spaces; the order follows propertyNames, not input order.
      sb.append(size() > 3 ? "\n      " : " ");
      sb.append(escapeXmlEntities(key));
      sb.append("=\"");
      sb.append(escapeXmlEntities(get(key)));
      sb.append("\"");
    }
    return sb.toString();
  }
}
