package com.jalmevan.xcalibur.xml;

/**
 * A node of a parsed XCalibur XML document: the document itself, a descriptor or a text.
 */
public interface Node {
    Node appendChild(Node newChild);

    Node removeChild(Node child);

    NodeList getChildNodes();

    Node getParentNode();

    Document getDocument();
}
