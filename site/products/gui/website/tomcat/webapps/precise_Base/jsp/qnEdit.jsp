<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<portlet:defineObjects/>
<%-- Quick note edit: the text of the note. --%>
<%
  String note = renderRequest.getPreferences().getValue("txtNote", "");
  note = note.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
%>
<portlet:actionURL var="saveURL"/>
<form method="post" action="<%= saveURL %>">
  <input type="hidden" name="submitEditMode" value="true"/>
  <textarea name="txtNote" rows="10" style="width: 100%"><%= note %></textarea>
  <input type="submit" value="OK"/>
</form>
