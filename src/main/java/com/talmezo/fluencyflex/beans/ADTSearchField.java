/*
 * Describes one input field of an ADT search: numeric id, name, display type and HL7 identifier.
 * Identity rests on id and hl7Identifier together; name and type play no part in equals or
 * hashCode.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

public class ADTSearchField implements Serializable {
    private Integer id;
    private String name;
    private ADTDisplayDataType type;
    private Hl7Identifier hl7Identifier;

    private ADTSearchField() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ADTSearchField.class != obj.getClass()) return false;

        ADTSearchField that = (ADTSearchField) obj;

        // id must be non-null on this instance, and hl7Identifier too once the ids match, or a
        // NullPointerException is thrown.
        if (!id.equals(that.id)) return false;
        return hl7Identifier.equals(that.hl7Identifier);

    }

    public Hl7Identifier getHl7Identifier() {
        return hl7Identifier;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ADTDisplayDataType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Combines with the usual 31 multiplier: id 5 and an identifier hash of 100 give 31 * 5 +
        // 100 = 255.
        int result = id.hashCode();
        result = 31 * result + hl7Identifier.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ADTSearchField{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", hl7Identifier=" + hl7Identifier +
                '}';
    }

    public ADTSearchField(Integer id, String name, ADTDisplayDataType type,
                          Hl7Identifier hl7Identifier) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.hl7Identifier = hl7Identifier;
    }
}
