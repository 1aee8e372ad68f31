/*
 * Base for renderers that read the common render inputs from one parameter map. These are the
 * object size, the resources held in the portlet session, the formatter, the row and field element
 * lists, and the theme colours. Subclasses use these protected fields after calling this
 * constructor.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.Theme;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.jdom.Element;

abstract public class BaseRenderer
{
    protected int _intWidth = 500;
    protected int _intHeight = 500;
    protected HashMap _hmParams;
    protected Resource _res;
    protected Resource _resWebApp;
    protected Formatter _formatter;
    protected Element _xeInit;
    protected List _lxeRows;
    protected List _lxeFields;
    protected Color _clrPortletBg;
    protected Color _clrPortletFg;
    protected String _strPortletFg;
    protected String _strField0Name;
    protected String _strRow0Field0;
    protected boolean _blnDataIsRawXml = false;
    protected Theme _themeGeneral;

    public BaseRenderer(HashMap hmParams)
    {
        _hmParams = hmParams;

        // Any value whose toString is integer text works here, such as an Integer or a String. A
        // missing key throws NullPointerException.
        _intWidth = Integer.parseInt((hmParams.get("_objectWidth")).toString());
        // Six pixels come off the width, so a _objectWidth of 500 gives 494. The height is used as
        // given.
        _intWidth = _intWidth - 6;

        _intHeight = Integer.parseInt((hmParams.get("_objectHeight")).toString());

        // "renderRequest" must hold a RenderRequest. Both resources are read from portlet-scoped
        // session attributes.
        PortletSession portletSession = ((RenderRequest) hmParams.get("renderRequest")).getPortletSession();
        _res = (Resource) portletSession.getAttribute("_res", PortletSession.PORTLET_SCOPE);
        _resWebApp = (Resource) portletSession.getAttribute("_resWebApp", PortletSession.PORTLET_SCOPE);

        _formatter = (Formatter) hmParams.get("_formatter");
        _lxeRows = (List) hmParams.get("_lxeRows");
        _lxeFields = (List) hmParams.get("_lxeFields");
        // "_blnDataIsRawXml" must hold a Boolean, or unboxing throws. "themeGeneral" must hold a
        // Theme, because its colours are read right away.
        _blnDataIsRawXml = ((Boolean) hmParams.get("_blnDataIsRawXml")).booleanValue();
        _strField0Name = (String) hmParams.get("_strField0Name");
        _strRow0Field0 = (String) hmParams.get("_strRow0Field0");
        _themeGeneral = (Theme) _hmParams.get("themeGeneral");
        _clrPortletBg = _themeGeneral.getPortletBg();
        _clrPortletFg = _themeGeneral.getPortletFg();

    }

}
