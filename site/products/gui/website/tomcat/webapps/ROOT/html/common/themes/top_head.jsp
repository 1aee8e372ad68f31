<%-- The portal theme's page head: the refresh rate of the portal's pages, in minutes, which the
     RefreshSettings portlet shows and sets. --%>
<script type="text/javascript">var intRefreshRateMin = 15;</script>
