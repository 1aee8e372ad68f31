<?xml version="1.0" encoding="UTF-8"?>
<!-- The status screen: its view's data in the shared plain layout, and a chart of the status
     details by severity. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="plain.xsl"/>
  <xsl:template name="more">
    <p><img src="chart?screen=status&amp;chart=status&amp;chart_type=bar&amp;width=400&amp;height=250" alt="status details by severity"/></p>
  </xsl:template>
</xsl:stylesheet>
