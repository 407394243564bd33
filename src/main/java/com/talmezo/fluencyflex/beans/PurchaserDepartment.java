package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * A purchaser department the logged-in user may assign a document to (id, code and name as the
 * server sends them). Two departments are equal when their ids are, so an id alone finds one in a list.
 */
public class PurchaserDepartment implements Serializable {

    private final int id;
    private final String code;
    private final String name;

    public PurchaserDepartment(int id, String code, String name) {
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
        return other instanceof PurchaserDepartment && ((PurchaserDepartment) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
