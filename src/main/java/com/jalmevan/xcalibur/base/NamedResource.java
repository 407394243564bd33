package com.jalmevan.xcalibur.base;

/**
 * An object that takes the name given by the "resourceName" attribute of its XML element.
 */
public interface NamedResource {
    void setResourceName(String name);
}
