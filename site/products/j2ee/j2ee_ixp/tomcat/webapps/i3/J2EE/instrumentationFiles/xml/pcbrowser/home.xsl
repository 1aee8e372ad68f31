<?xml version="1.0" encoding="UTF-8"?>
<!-- The home screen: its view's data in the shared plain layout. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="plain.xsl"/>
</xsl:stylesheet>
