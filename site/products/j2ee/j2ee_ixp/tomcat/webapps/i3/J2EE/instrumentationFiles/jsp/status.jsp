<%@ page contentType="text/xml; charset=UTF-8" import="java.io.StringWriter,com.sydalia.javaperf.ui.BaseServlet"
%><%@ taglib uri="/analysis" prefix="analysis"
%><%-- The state of the screens: the overall status and its latest details. --%><%
  StringWriter status = new StringWriter();
  BaseServlet.getStatus().marshal(status);
  String xml = status.toString();
  // the marshalled status without its XML declaration
  xml = xml.substring(xml.indexOf("?>") + 2);
%><screen name="status">
<analysis:configuration/>
<%= xml %>
</screen>
