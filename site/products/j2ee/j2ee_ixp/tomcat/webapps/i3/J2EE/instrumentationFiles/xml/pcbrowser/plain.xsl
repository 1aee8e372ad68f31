<?xml version="1.0" encoding="UTF-8"?>
<!-- The layout every screen shares: the links to the screens, the screen's title and the data
     its view gave, laid out plainly. Texts come from <language>/<screen>.properties (the title)
     and <language>/home.properties (links and labels); a name without a text shows as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:ui="http://xml.apache.org/xalan/java/com.sydalia.javaperf.ui.UITools" exclude-result-prefixes="ui">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="category" select="'pcbrowser'"/>
  <xsl:param name="language" select="'en'"/>
  <xsl:param name="xmlPath"/>
  <xsl:param name="resourceName" select="'home'"/>

  <xsl:template name="text">
    <xsl:param name="id"/>
    <xsl:param name="file" select="'home'"/>
    <xsl:value-of select="ui:getResourceWithDefault(string($id), string($file), string($xmlPath), string($category), string($language), 'home')"/>
  </xsl:template>

  <xsl:template match="/">
    <xsl:variable name="title">
      <xsl:call-template name="text"><xsl:with-param name="id" select="'title'"/><xsl:with-param name="file" select="$resourceName"/></xsl:call-template>
    </xsl:variable>
    <html>
      <head><title><xsl:value-of select="$title"/></title></head>
      <body>
        <p>
          <xsl:call-template name="link"><xsl:with-param name="screen" select="'dashboard'"/></xsl:call-template>
          <xsl:call-template name="link"><xsl:with-param name="screen" select="'activity'"/></xsl:call-template>
          <xsl:call-template name="link"><xsl:with-param name="screen" select="'launch'"/></xsl:call-template>
          <xsl:call-template name="link"><xsl:with-param name="screen" select="'status'"/></xsl:call-template>
          <xsl:call-template name="link"><xsl:with-param name="screen" select="'monitoring_config'"/></xsl:call-template>
          <xsl:value-of select="/*/@user"/>
        </p>
        <h2><xsl:value-of select="$title"/></h2>
        <xsl:apply-templates select="/*/*"/>
        <xsl:call-template name="more"/>
      </body>
    </html>
  </xsl:template>

  <!-- the selection the screen was opened with, as its view gives it (environment, application tier,
       host, JVM and time frame), for the links -->
  <xsl:variable name="selection">
    <xsl:for-each select="/*/environment/@id | /*/environment/@apptierid | /*/timeframe/@host | /*/timeframe/@jvmid
        | /*/timeframe/@start | /*/timeframe/@end | /*/jvm/@host | /*/jvm/@jvmid">
      <xsl:if test=". != 'null'">
        <xsl:text>&amp;</xsl:text>
        <xsl:choose>
          <xsl:when test="name() = 'id'">env</xsl:when>
          <xsl:when test="name() = 'apptierid'">apptier</xsl:when>
          <xsl:when test="name() = 'start' or name() = 'end'"><xsl:value-of select="name()"/>_time</xsl:when>
          <xsl:otherwise><xsl:value-of select="name()"/></xsl:otherwise>
        </xsl:choose>
        <xsl:text>=</xsl:text>
        <xsl:value-of select="."/>
      </xsl:if>
    </xsl:for-each>
  </xsl:variable>

  <xsl:template name="link">
    <xsl:param name="screen"/>
    <a href="ui?screen={$screen}{$selection}"><xsl:call-template name="text"><xsl:with-param name="id" select="$screen"/></xsl:call-template></a>
    <xsl:text> | </xsl:text>
  </xsl:template>

  <!-- what a screen adds below its data -->
  <xsl:template name="more"/>

  <!-- an element: its attributes and text as a table, then its children; children that repeat
       one name make one table, a row each -->
  <xsl:template match="*">
    <h3><xsl:call-template name="text"><xsl:with-param name="id" select="local-name()"/></xsl:call-template></h3>
    <xsl:if test="@* or normalize-space(text())">
      <table border="1" cellpadding="3">
        <xsl:for-each select="@*">
          <tr>
            <th align="left"><xsl:call-template name="text"><xsl:with-param name="id" select="local-name()"/></xsl:call-template></th>
            <td><xsl:value-of select="."/></td>
          </tr>
        </xsl:for-each>
        <xsl:if test="normalize-space(text())">
          <tr><td colspan="2"><xsl:value-of select="normalize-space(text())"/></td></tr>
        </xsl:if>
      </table>
    </xsl:if>
    <xsl:choose>
      <xsl:when test="count(*) &gt; 0 and count(*) = count(*[local-name() = local-name(current()/*[1])])">
        <table border="1" cellpadding="3">
          <tr>
            <xsl:for-each select="*[1]/@* | *[1]/*">
              <th><xsl:call-template name="text"><xsl:with-param name="id" select="local-name()"/></xsl:call-template></th>
            </xsl:for-each>
          </tr>
          <xsl:for-each select="*">
            <tr>
              <xsl:for-each select="@* | *">
                <td><xsl:value-of select="."/></td>
              </xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise>
        <xsl:apply-templates select="*"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
