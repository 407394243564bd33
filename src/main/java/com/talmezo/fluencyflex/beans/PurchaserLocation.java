package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * A purchaser location the logged-in user may assign a document to (id, code and name as the
 * server sends them). Two locations are equal when their ids are, so an id alone finds one in a list.
 */
public class PurchaserLocation implements Serializable {

    private final int id;
    private final String code;
    private final String name;

    public PurchaserLocation(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PurchaserLocation && ((PurchaserLocation) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
