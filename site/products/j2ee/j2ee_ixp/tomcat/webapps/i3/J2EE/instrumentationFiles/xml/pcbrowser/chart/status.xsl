<?xml version="1.0" encoding="UTF-8"?>
<!-- Chart data of the status screen: how many status details there are of each severity. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:variable name="details" select="//*[local-name() = 'status-detail']"/>
    <JCChartData Name="Status details">
      <PointLabel>green</PointLabel>
      <PointLabel>yellow</PointLabel>
      <PointLabel>red</PointLabel>
      <Series>
        <SeriesLabel>Details</SeriesLabel>
        <YData><xsl:value-of select="count($details[*[local-name() = 'severity'] = 'green'])"/></YData>
        <YData><xsl:value-of select="count($details[*[local-name() = 'severity'] = 'yellow'])"/></YData>
        <YData><xsl:value-of select="count($details[*[local-name() = 'severity'] = 'red'])"/></YData>
      </Series>
    </JCChartData>
  </xsl:template>
</xsl:stylesheet>
