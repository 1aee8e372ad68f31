/*
 * A file entry for a transfer that also reports a progress value, written as file-progress.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions.files;

import org.jdom.Element;

public class ActionFileTransfer extends ActionFile
{
    private int m_progress = 0;


    /**
     * The boxed Boolean parameter matches the reflective lookup in ActionsFiles.addFile.
     */
    public ActionFileTransfer(String fileName,
                    Boolean getFromCdInsteadOfUpdate,
                    String cdVersion,
                    String clientCd)
    {
        super(fileName, getFromCdInsteadOfUpdate, cdVersion, clientCd);
    }


    /**
     * Only the base fields are read, so a parsed transfer always starts with progress 0.
     */
    public ActionFileTransfer(Element xml)
    {
        super(xml);
    }


    public void setProgress(int progress)
    {
        m_progress = progress;
    }


    @Override
    public Element toXml()
    {
        Element result = super.toXml();
        result.addContent(new Element("file-progress").setText(Integer.toString(m_progress)));

        return result;
    }
}
