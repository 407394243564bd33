<?xml version="1.0" encoding="UTF-8"?>
<!-- CDA document to the editor's HTML: one cda-section per section of the structured body, holding
     its cda-title and cda-text. In the text, paragraph becomes cda-paragraph, content becomes
     cda-content with its styleCode as class (Bold, Italics, Underline, field), list becomes ol
     (listType ordered) or ul, item becomes li. editor.js reads and writes the same shape, and
     html2cda turns it back. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:v3="urn:hl7-org:v3"
    xmlns:mm="http://vendor.example/cdaExtensions"
    exclude-result-prefixes="v3 mm">

    <xsl:output method="html" encoding="UTF-8" indent="no"/>

    <xsl:template match="/">
        <xsl:apply-templates select="//v3:structuredBody/v3:component/v3:section"/>
    </xsl:template>

    <xsl:template match="v3:section">
        <cda-section>
            <xsl:if test="v3:code/@code">
                <xsl:attribute name="data-code"><xsl:value-of select="v3:code/@code"/></xsl:attribute>
            </xsl:if>
            <xsl:if test="v3:code/@codeSystem">
                <xsl:attribute name="data-code-system"><xsl:value-of select="v3:code/@codeSystem"/></xsl:attribute>
            </xsl:if>
            <xsl:if test="v3:code/@displayName">
                <xsl:attribute name="data-display-name"><xsl:value-of select="v3:code/@displayName"/></xsl:attribute>
            </xsl:if>
            <cda-title>
                <xsl:if test="v3:title/@mm:status">
                    <xsl:attribute name="data-mm-status"><xsl:value-of select="v3:title/@mm:status"/></xsl:attribute>
                </xsl:if>
                <xsl:value-of select="v3:title"/>
            </cda-title>
            <cda-text><xsl:apply-templates select="v3:text/node()"/></cda-text>
            <xsl:apply-templates select="v3:component/v3:section"/>
        </cda-section>
    </xsl:template>

    <xsl:template match="v3:paragraph">
        <cda-paragraph><xsl:apply-templates/></cda-paragraph>
    </xsl:template>

    <xsl:template match="v3:content">
        <cda-content>
            <xsl:if test="@styleCode">
                <xsl:attribute name="class"><xsl:value-of select="@styleCode"/></xsl:attribute>
            </xsl:if>
            <xsl:apply-templates/>
        </cda-content>
    </xsl:template>

    <xsl:template match="v3:list[@listType = 'ordered']">
        <ol><xsl:apply-templates select="v3:item"/></ol>
    </xsl:template>

    <xsl:template match="v3:list">
        <ul><xsl:apply-templates select="v3:item"/></ul>
    </xsl:template>

    <xsl:template match="v3:item">
        <li><xsl:apply-templates/></li>
    </xsl:template>

    <xsl:template match="v3:br">
        <br/>
    </xsl:template>

    <!-- Any other element shows its text. -->
    <xsl:template match="*">
        <xsl:apply-templates/>
    </xsl:template>
</xsl:stylesheet>
