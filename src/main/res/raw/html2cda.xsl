<?xml version="1.0" encoding="UTF-8"?>
<!-- The editor's HTML (as editor.js serializes it) back to a CDA document. The page keeps the CDA
     it loaded in a hidden div.cda-source: that document is copied whole, with its structured body
     replaced by the cda-sections of the page. Without one, a bare ClinicalDocument holds them.
     The element names are matched by local name, whatever namespace the serializer gave them. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:v3="urn:hl7-org:v3"
    xmlns:mm="http://vendor.example/cdaExtensions"
    xmlns="urn:hl7-org:v3"
    exclude-result-prefixes="v3">

    <xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>

    <xsl:variable name="sections" select="/*/*[local-name() = 'cda-section']"/>

    <xsl:template match="/">
        <xsl:variable name="source" select="//v3:ClinicalDocument"/>
        <xsl:choose>
            <xsl:when test="$source">
                <xsl:apply-templates select="$source[1]" mode="copy"/>
            </xsl:when>
            <xsl:otherwise>
                <ClinicalDocument>
                    <component>
                        <structuredBody>
                            <xsl:apply-templates select="$sections"/>
                        </structuredBody>
                    </component>
                </ClinicalDocument>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="@* | node()" mode="copy">
        <xsl:copy>
            <xsl:apply-templates select="@* | node()" mode="copy"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="v3:structuredBody" mode="copy">
        <xsl:copy>
            <xsl:apply-templates select="@*" mode="copy"/>
            <xsl:apply-templates select="$sections"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="*[local-name() = 'cda-section']">
        <component>
            <section>
                <xsl:if test="@data-code">
                    <code code="{@data-code}">
                        <xsl:if test="@data-code-system">
                            <xsl:attribute name="codeSystem"><xsl:value-of select="@data-code-system"/></xsl:attribute>
                        </xsl:if>
                        <xsl:if test="@data-display-name">
                            <xsl:attribute name="displayName"><xsl:value-of select="@data-display-name"/></xsl:attribute>
                        </xsl:if>
                    </code>
                </xsl:if>
                <xsl:for-each select="*[local-name() = 'cda-title']">
                    <title>
                        <xsl:if test="@data-mm-status">
                            <xsl:attribute name="mm:status"><xsl:value-of select="@data-mm-status"/></xsl:attribute>
                        </xsl:if>
                        <xsl:value-of select="normalize-space(.)"/>
                    </title>
                </xsl:for-each>
                <xsl:for-each select="*[local-name() = 'cda-text']">
                    <text><xsl:if test="normalize-space(.)"><xsl:apply-templates mode="text"/></xsl:if></text>
                </xsl:for-each>
                <xsl:apply-templates select="*[local-name() = 'cda-section']"/>
            </section>
        </component>
    </xsl:template>

    <xsl:template match="*[local-name() = 'cda-paragraph' or local-name() = 'p' or local-name() = 'div']" mode="text">
        <paragraph><xsl:apply-templates mode="text"/></paragraph>
    </xsl:template>

    <xsl:template match="*[local-name() = 'cda-content']" mode="text">
        <content>
            <xsl:if test="normalize-space(@class)">
                <xsl:attribute name="styleCode"><xsl:value-of select="normalize-space(@class)"/></xsl:attribute>
            </xsl:if>
            <xsl:apply-templates mode="text"/>
        </content>
    </xsl:template>

    <xsl:template match="*[local-name() = 'b' or local-name() = 'strong']" mode="text">
        <content styleCode="Bold"><xsl:apply-templates mode="text"/></content>
    </xsl:template>

    <xsl:template match="*[local-name() = 'i' or local-name() = 'em']" mode="text">
        <content styleCode="Italics"><xsl:apply-templates mode="text"/></content>
    </xsl:template>

    <xsl:template match="*[local-name() = 'u']" mode="text">
        <content styleCode="Underline"><xsl:apply-templates mode="text"/></content>
    </xsl:template>

    <xsl:template match="*[local-name() = 'ol']" mode="text">
        <list listType="ordered"><xsl:apply-templates select="*[local-name() = 'li']" mode="text"/></list>
    </xsl:template>

    <xsl:template match="*[local-name() = 'ul']" mode="text">
        <list><xsl:apply-templates select="*[local-name() = 'li']" mode="text"/></list>
    </xsl:template>

    <xsl:template match="*[local-name() = 'li']" mode="text">
        <item><xsl:apply-templates mode="text"/></item>
    </xsl:template>

    <xsl:template match="*[local-name() = 'br']" mode="text">
        <br/>
    </xsl:template>

    <!-- Any other element (span, font, ...) keeps only its content. -->
    <xsl:template match="*" mode="text">
        <xsl:apply-templates mode="text"/>
    </xsl:template>
</xsl:stylesheet>
