/*
 * Describes one named ADT search setup: its display name, an identifier and the fields the search
 * takes. The constructor stores a read-only snapshot of the field list, so later changes to the
 * caller's list do not show through, and copyUsingConstructor builds a new config from the same
 * values by going through that constructor again.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.util.CopyConstructable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADTSearchConfig implements Serializable, CopyConstructable<ADTSearchConfig> {
    public static final String ID_PATIENT_NAME = "PATIENT_NAME";
    public static final String ID_MRN = "MRN";
    public static final String ID_VISIT_ID = "VISIT_ID";
    private String name;
    private String identifier;

    private List<ADTSearchField> searchFields;
    private ADTSearchConfig() {}

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public List<ADTSearchField> getSearchFields() {
        return searchFields;
    }

    @Override
    public String toString() {
        return "ADTSearchConfig{" +
                "name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", searchFields=" + searchFields +
                '}';
    }

    public ADTSearchConfig(String name, String identifier,
                           List<ADTSearchField> searchFields) {
        this.name = name;
        this.identifier = identifier;
        // A null list leaves searchFields null rather than empty, so getSearchFields can return
        // null.
        if (searchFields != null) {
            this.searchFields = Collections.unmodifiableList(new ArrayList<>(searchFields));
        }
    }

    @Override
    public ADTSearchConfig copyUsingConstructor() {
        // The copy wraps a fresh list, but the ADTSearchField elements themselves are shared with
        // this config.
        return new ADTSearchConfig(name, identifier, searchFields);
    }
}
