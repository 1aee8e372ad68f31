<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<portlet:defineObjects/>
<%-- Dashboard edit: the refresh rate of the view. --%>
<portlet:actionURL var="saveURL"/>
<form method="post" action="<%= saveURL %>">
  <input type="hidden" name="blnInternalSubmit" value="true"/>
  Refresh rate (minutes):
  <input type="text" name="refreshRate" value="<%= renderRequest.getPreferences().getValue("refreshRate", "") %>"/>
  <input type="submit" value="OK"/>
</form>
