<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ page import="com.sydalia.portal.portlets.adapterSettings.AdapterSettingsRenderer" %>
<portlet:defineObjects/>
<%-- Dashboards upgrade: the source and destination adapter and data source; upgradeAction is
     1 (upgrade) or 6 (another adapter chosen). --%>
<%
  AdapterSettingsRenderer source = (AdapterSettingsRenderer) renderRequest.getAttribute("sourceRenderer");
  AdapterSettingsRenderer dest = (AdapterSettingsRenderer) renderRequest.getAttribute("destRenderer");
  Object message = portletSession.getAttribute("errorMessage");
%>
<portlet:actionURL var="upgradeURL"/>
<form id="<portlet:namespace/>upgrade" method="post" action="<%= upgradeURL %>">
  <input type="hidden" name="upgradeAction" value="6"/>
  <table>
    <tr><td>Source</td>
      <td><select name="selAdaptersSource" onchange="this.form.submit()"><%= source.fillAdaptersList() %></select></td>
      <td><select name="sourceDataSource"><%= source.fillDataSourcesList(null) %></select></td></tr>
    <tr><td>Destination</td>
      <td><select name="selAdaptersDest" onchange="this.form.submit()"><%= dest.fillAdaptersList() %></select></td>
      <td><select name="destinationDataSource"><%= dest.fillDataSourcesList(null) %></select></td></tr>
  </table>
  <input type="submit" value="Upgrade" onclick="this.form.upgradeAction.value='1'"/>
</form>
<% if (message != null) { %><div><%= message.toString().replace("&", "&amp;").replace("<", "&lt;") %></div><% } %>
