package com.jalmevan.xcalibur.gui;

import java.util.ListResourceBundle;

/**
 * Root bundle of the ResourceManager chain. No shared key is read yet, so it holds none; a lookup
 * that reaches it is logged and gives the key.
 */
public class CommonRes extends ListResourceBundle
    {
    private static final Object[][] contents_ = {};

    public Object[][] getContents()
        {
        return contents_;
        }

    }
