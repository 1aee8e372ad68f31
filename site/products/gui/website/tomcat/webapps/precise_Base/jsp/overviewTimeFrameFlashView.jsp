<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<portlet:defineObjects/>
<%-- Time frame selector: the SWF client fills the form and submits it; the action fires the refrash event. --%>
<%
  javax.portlet.PortletPreferences pf = renderRequest.getPreferences();
  String swf = pf.getValue("flashRendererSWFName", "overviewTimeFrame.swf");
  String width = pf.getValue("_objectWidth", "100%");
  String height = pf.getValue("_objectHeight", "300");
%>
<portlet:resourceURL var="dataURL"/>
<object id="<portlet:namespace/>swf" type="application/x-shockwave-flash"
        data="<%= renderRequest.getContextPath() %>/swf/<%= swf %>" width="<%= width %>" height="<%= height %>">
  <param name="movie" value="<%= renderRequest.getContextPath() %>/swf/<%= swf %>"/>
  <param name="flashvars" value="resourceId=<%= java.net.URLEncoder.encode(pf.getValue("resourceId", ""), "UTF-8") %>&amp;dataURL=<%= java.net.URLEncoder.encode(dataURL, "UTF-8") %>"/>
</object>
<portlet:actionURL var="submitURL"/>
<form id="<portlet:namespace/>timeFrame" method="post" action="<%= submitURL %>">
  <input type="hidden" name="blnInternalSubmitOverview" value="true"/>
  <input type="hidden" name="date"/>
  <input type="hidden" name="radioValueOverview"/>
  <input type="hidden" name="unitOverview"/>
  <input type="hidden" name="timePeriodOverview"/>
  <input type="hidden" name="offsetOverview"/>
</form>
