<%@ page contentType="text/xml; charset=UTF-8" import="com.sydalia.javaperf.analysis.DataModel,com.sydalia.javaperf.analysis.model.InstrumentationConfigModel,com.sydalia.javaperf.ui.ixp.InstrumentationUIUtility,com.sydalia.javaperf.util.xml.XMLEncoder"
%><%@ taglib uri="/analysis" prefix="analysis"
%><%-- The monitoring configuration of one JVM: its instrumented classes as the collector reports them,
   and the rest of the selection the screen was opened with (environment, time frame) for its links. --%><%
  DataModel model = (DataModel) request.getAttribute("model");
%><screen name="monitoring_config" user="<%= XMLEncoder.encode(String.valueOf(model == null ? null : model.getUser(request))) %>">
<analysis:configuration/>
<analysis:permission/>
<% if (model instanceof InstrumentationConfigModel) {
     InstrumentationConfigModel data = (InstrumentationConfigModel) model; %>
<jvm host="<%= XMLEncoder.encode(String.valueOf(request.getParameter("host"))) %>" jvmid="<%= XMLEncoder.encode(String.valueOf(request.getParameter("jvmid"))) %>" cluster="<%= XMLEncoder.encode(String.valueOf(InstrumentationUIUtility.getJvmClusterName(request.getParameter("host"), request.getParameter("jvmid")))) %>" down="<%= data.isJVMDown() %>" classes="<%= data.getClassesNum() %>" ignored_classes="<%= data.getIgnoreClassesNum() %>" loaded_classes="<%= data.getJvmloadedClassesSize() %>"/>
<analysis:errors dataModel="<%= model %>"/>
<environment id="<%= XMLEncoder.encode(String.valueOf(request.getParameter("env"))) %>" apptierid="<%= XMLEncoder.encode(String.valueOf(request.getParameter("apptier"))) %>"/>
<timeframe start="<%= XMLEncoder.encode(String.valueOf(request.getParameter("start_time"))) %>" end="<%= XMLEncoder.encode(String.valueOf(request.getParameter("end_time"))) %>"/>
<% } %>
</screen>
