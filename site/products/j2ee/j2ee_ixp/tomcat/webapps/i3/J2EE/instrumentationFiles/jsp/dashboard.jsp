<%@ page contentType="text/xml; charset=UTF-8" import="java.util.Iterator,com.sydalia.javaperf.analysis.DataModel,com.sydalia.javaperf.analysis.model.SingleJVMTimeBasedModel,com.sydalia.javaperf.util.xml.XMLEncoder"
%><%@ taglib uri="/analysis" prefix="analysis"
%><%-- The data of the time-based screens (dashboard, activity, launch): the selected JVM and time
   frame, the JVMs of the selected environment and application tier, the JVM's slices in the time
   frame, and the model's errors. --%><%
  DataModel model = (DataModel) request.getAttribute("model");
%><screen name="<%= XMLEncoder.encode(String.valueOf(request.getParameter("screen"))) %>" user="<%= XMLEncoder.encode(String.valueOf(model == null ? null : model.getUser(request))) %>">
<analysis:configuration/>
<analysis:permission/>
<% if (model instanceof SingleJVMTimeBasedModel) {
     SingleJVMTimeBasedModel data = (SingleJVMTimeBasedModel) model; %>
<timeframe host="<%= XMLEncoder.encode(String.valueOf(data.getHostName())) %>" jvmid="<%= XMLEncoder.encode(String.valueOf(data.getJvmId())) %>" archive="<%= XMLEncoder.encode(String.valueOf(data.getArchiveFolder())) %>" start="<%= data.getStartTime() %>" end="<%= data.getEndTime() %>" slices="<%= data.getSliceCount() %>"/>
<jvms><% for (Iterator i = data.getJvmIds(); i.hasNext();) { %>
<jvm name="<%= XMLEncoder.encode(String.valueOf(i.next())) %>"/><% } %>
</jvms>
<slices><% SingleJVMTimeBasedModel.Slice[] slices = data.getSlices(); for (int s = 0; s < slices.length; s++) { %>
<slice id="<%= slices[s].getID() %>" start="<%= slices[s].getStartTime() %>" end="<%= slices[s].getEndTime() %>"/><% } %>
</slices>
<analysis:environment dataModel="<%= model %>"/>
<analysis:errors dataModel="<%= model %>"/>
<% } %>
</screen>
