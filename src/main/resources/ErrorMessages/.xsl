<?xml version="1.0"?>
<!-- Fallback error message (dorlavik.cell.Error uses it when no /ErrorMessages/<exception>.xsl matches):
     the exception name, one line per field and the stack trace as preformatted text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/exception">
    <html><body>
      <b><font color="red"><xsl:value-of select="@name"/></font></b>
      <xsl:apply-templates select="*[name() != 'stack-trace']"/>
      <xsl:apply-templates select="stack-trace"/>
    </body></html>
  </xsl:template>
  <xsl:template match="*">
    <br/><i><xsl:value-of select="name()"/></i>: <xsl:value-of select="."/>
  </xsl:template>
  <xsl:template match="stack-trace">
    <s-pre><xsl:value-of select="."/></s-pre>
  </xsl:template>
</xsl:stylesheet>
