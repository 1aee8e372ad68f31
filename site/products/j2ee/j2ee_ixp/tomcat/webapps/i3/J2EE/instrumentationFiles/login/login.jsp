<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder,com.sydalia.javaperf.security.PermissionCacheFactory,com.sydalia.javaperf.security.SecurityProviderFactory,com.sydalia.javaperf.util.xml.XMLEncoder"
%><%--
  The sign-in page of the login filter. The form posts the user and password to the screen asked
  for (url_redirect); the filter checks them with the framework server and, when they are right,
  forwards here with "url": the screens' security provider then takes the user and sends the
  browser on to the screen, and the user's permissions on the JVMs are read with the same password.
  When they are wrong the filter shows this page again.
--%><%
  String url = request.getParameter("url");
  if (url != null && session.getAttribute("UserID") != null && request.getParameter("username") != null) {
    PermissionCacheFactory.createPermissionCache(request.getParameter("username"), request.getParameter("password"));
    SecurityProviderFactory.newInstance().getHttpSecurityProvider().processAuthenticationRedirect(
        request.getParameter("username"), request.getParameter("password"), request, response);
    return;
  }
  String target = request.getParameter("url_redirect");
  if (target == null || !target.startsWith("/") || target.startsWith("/J2EE/instrumentationFiles/login/")) {
    target = "/ui";
  }
  String back = "/J2EE/instrumentationFiles/login/login.jsp?url="
      + URLEncoder.encode(URLEncoder.encode(request.getContextPath() + target, "UTF-8"), "UTF-8");
  boolean refused = "true".equals(request.getParameter("loginScreen"));
%><html>
<head><title>Sign in</title></head>
<body>
<h2>Sign in</h2>
<% if (refused) { %><p style="color: red">The user name or password is not valid.</p><% } %>
<form method="post" action="<%= XMLEncoder.encode(request.getContextPath() + target) %>">
  <input type="hidden" name="loginScreen" value="true"/>
  <input type="hidden" name="url_redirect" value="<%= XMLEncoder.encode(back) %>"/>
  <table>
    <tr><td>User name</td><td><input type="text" name="username"/></td></tr>
    <tr><td>Password</td><td><input type="password" name="password"/></td></tr>
    <tr><td></td><td><input type="submit" value="Sign in"/></td></tr>
  </table>
</form>
</body>
</html>
