<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<portlet:defineObjects/>
<%-- Adapter settings: the SWF client asks the portlet's resources getAdapters, addAdapter, removeAdapter, addDataSource, editDataSource and removeDataSource. --%>
<%
  javax.portlet.PortletPreferences pf = renderRequest.getPreferences();
  String swf = pf.getValue("flashRendererSWFName", "adapterSettings.swf");
  String width = pf.getValue("_objectWidth", "100%");
  String height = pf.getValue("_objectHeight", "300");
%>
<portlet:resourceURL var="dataURL"/>
<object id="<portlet:namespace/>swf" type="application/x-shockwave-flash"
        data="<%= renderRequest.getContextPath() %>/swf/<%= swf %>" width="<%= width %>" height="<%= height %>">
  <param name="movie" value="<%= renderRequest.getContextPath() %>/swf/<%= swf %>"/>
  <param name="flashvars" value="resourceId=<%= java.net.URLEncoder.encode(pf.getValue("resourceId", ""), "UTF-8") %>&amp;dataURL=<%= java.net.URLEncoder.encode(dataURL, "UTF-8") %>"/>
</object>
