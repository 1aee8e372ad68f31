<%@ page contentType="text/xml; charset=UTF-8" import="java.io.StringWriter,com.sydalia.javaperf.analysis.model.SingleJVMTimeBasedModel,com.sydalia.javaperf.ui.BaseServlet,com.sydalia.javaperf.util.xml.XMLEncoder"
%><%@ taglib uri="/analysis" prefix="analysis"
%><%-- The state of the screens: the overall status and its latest details, and the selection the
   screen was opened with (JVM, time frame, environment) for its links. --%><%
  SingleJVMTimeBasedModel data = (SingleJVMTimeBasedModel) request.getAttribute("model");
  StringWriter status = new StringWriter();
  BaseServlet.getStatus().marshal(status);
  String xml = status.toString();
  // the marshalled status without its XML declaration
  xml = xml.substring(xml.indexOf("?>") + 2);
%><screen name="status">
<analysis:configuration/>
<%= xml %>
<timeframe host="<%= XMLEncoder.encode(String.valueOf(data.getHostName())) %>" jvmid="<%= XMLEncoder.encode(String.valueOf(data.getJvmId())) %>" start="<%= data.getStartTime() %>" end="<%= data.getEndTime() %>"/>
<analysis:environment dataModel="<%= data %>"/>
</screen>
