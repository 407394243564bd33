/*
 * Records where an alert's text sits in the submitted narrative: the text itself, the text to its
 * left and right, and a section index and section property taken from a path. The constructor
 * parses the path once; after that the fields are read-only. Equality and hashing use the index,
 * left text, right text and property, and ignore the text itself.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.StringUtils;

import java.util.Objects;

public class CapdNarrativeBinding {
    private final int sectionIndex;
    private final String leftText;
    private final String text;
    private final String rightText;
    private final String sectionProperty;

    /**
     * With a null path the binding points to section 0 with an empty property. Otherwise the index
     * comes from StringUtils.getIntBetweenBrackets, and the property is "name" if the path
     * contains "Name", else "text" if it contains "Info", else "". "Name" is checked first, so a
     * path with both gives "name".
     */
    public CapdNarrativeBinding(String leftText, String rightText, String text, String path) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.text = text;
        if (path == null) {
            this.sectionProperty = "";
            this.sectionIndex = 0;
        } else {
            this.sectionIndex = StringUtils.getIntBetweenBrackets(path);
            this.sectionProperty = path.contains("Name") ? "name" : (path.contains("Info") ? "text" : "");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || CapdNarrativeBinding.class != o.getClass()) {
            return false;
        }
        CapdNarrativeBinding that = (CapdNarrativeBinding) o;
        // Two bindings that differ only in their text are equal; hashCode uses the same fields, so
        // the two stay consistent.
        return getSectionIndex() == that.getSectionIndex() && Objects.equals(getLeftText(), that.getLeftText()) && Objects.equals(getRightText(), that.getRightText()) && Objects.equals(getSectionProperty(), that.getSectionProperty());
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public String getSectionProperty() {
        return sectionProperty;
    }

    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSectionIndex(), getLeftText(), getRightText(), getSectionProperty());
    }

    @Override
    public String toString() {
        return "CapdNarrativeBinding{" + "sectionIndex=" + sectionIndex + ", leftText='" + leftText + '\'' + ", text='" + text + '\'' + ", rightText='" + rightText + '\'' + ", sectionProperty='" + sectionProperty + '\'' + '}';
    }
}
