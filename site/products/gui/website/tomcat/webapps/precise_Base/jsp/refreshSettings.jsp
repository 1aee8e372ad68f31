<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<portlet:defineObjects/>
<%-- Refresh rate of the portal's pages, in minutes. --%>
<%
  Object rate = portletSession.getAttribute("refreshRate");
%>
<portlet:actionURL var="saveURL"/>
<form method="post" action="<%= saveURL %>">
  Refresh rate (minutes):
  <input type="text" name="refreshRate" value="<%= rate == null ? "" : rate %>"/>
  <input type="submit" value="OK"/>
</form>
