/*
 * Turns a JDOM document holding a definitions rowset and, optionally, a rules rowset into a nested
 * XML document of definition elements, each carrying its matching rules. getHirarchyDoc reads
 * every definition row into a Def kept in the definitions list, then attaches each rule row to the
 * Def whose id matches the rule's DEF_ID. buildHirarchyXml then writes the list out. The list is
 * instance state, so each call adds to what earlier calls on the same instance stored.
 */
package com.sydalia.ifweb.focalpoint.webdialogs;

import com.sydalia.ifweb.focalpoint.webdialogs.utils.DialogsException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

public class DialogsHierarchy {

    /**
     * Def entries in the order their rows were read; filled by getHirarchyDoc and addDef, read by
     * buildHirarchyXml.
     */
    private List definitions = new ArrayList();

    public Document getHirarchyDoc(Document regDoc, DialogsMain dialogsMain, boolean dialogHasRules) throws DialogsException {
        // Getting the roots
        Element rowsets = regDoc.getRootElement();
        Element defRow = null;
        Element rulRow = null;
        List rowsetList = rowsets.getChildren("rowset");
        String id = null;

        try {
            // With no rowset children nothing is added, and the result reflects only what the list
            // already holds.
            if (rowsetList.size() != 0) {
                ListIterator defIterator;
                ListIterator rulesIterator = null;
                // The definitions rowset may come first or second; the other one holds the rules
                if (((Element) rowsetList.get(0)).getAttributeValue("id").compareTo(dialogsMain.getGetDefListPDQ()) == 0) {
                    defIterator = ((Element) rowsetList.get(0)).getChildren("row").listIterator();
                    // With rules a second rowset must exist; if it doesn't, get(1) throws and the
                    // generic catch below wraps it.
                    if (dialogHasRules)
                        rulesIterator = ((Element) rowsetList.get(1)).getChildren("row").listIterator();
                } else {
                    defIterator = ((Element) rowsetList.get(1)).getChildren("row").listIterator();
                    if (dialogHasRules)
                        rulesIterator = ((Element) rowsetList.get(0)).getChildren("row").listIterator();
                }

                //add all def nodes:
                while (defIterator.hasNext()) {
                    defRow = (Element) defIterator.next();
                    // The upper-case tag is tried before the lower-case one; if neither exists, id
                    // stays null and parseInt throws NumberFormatException.
                    if ((id = defRow.getChildText("ID")) == null) {
                        id = defRow.getChildText("id");
                    }
                    // The row element itself is stored, and its children are read later when the
                    // XML is built.
                    Def def = new Def(Integer.parseInt(id), defRow);
                    definitions.add(def);
                }
                if (dialogHasRules) {
                    while (rulesIterator.hasNext()) {
                        rulRow = (Element) rulesIterator.next();
                        if ((id = rulRow.getChildText("DEF_ID")) == null) {
                            id = rulRow.getChildText("def_id");
                        }
                        int defId = Integer.parseInt(id);
                        // A rule whose DEF_ID matches no definition is dropped without error by
                        // addDef.
                        addDef(defId, rulRow);
                    }
                }
            }
        } catch (NullPointerException e) {
            throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
        } catch (Exception e) {
            throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
        }
        return buildHirarchyXml();
    }

    private Document buildHirarchyXml() throws DialogsException {
        ListIterator defList = definitions.listIterator();
        Element definitionsElm = new Element("definitions");
        List attributesList = new ArrayList();
        try {
            while (defList.hasNext()) {
                Def def = (Def) defList.next();
                ListIterator rulesIterator = def.rulesElmList.listIterator();
                // Add definition to xml
                Element definitionElm = new Element("definition");
                // Each child of the definition row becomes an attribute named by its lowercased
                // tag, so <NAME>x</NAME> becomes name="x"; a later child with the same lowercased
                // name replaces the earlier value.
                attributesList = def.defElm.getChildren();
                for (int j = 0; j < attributesList.size(); j++) {
                    Element attribute = (Element) attributesList.get(j);
                    definitionElm.setAttribute(attribute.getName().toLowerCase(), attribute.getText());
                }
                // Add rules to xml
                Element rulesElm = new Element("rules");
                while (rulesIterator.hasNext()) {
                    Element ruleElm = new Element("rule");
                    attributesList = ((Element) rulesIterator.next()).getChildren();
                    for (int j = 0; j < attributesList.size(); j++) {
                        Element attribute = (Element) attributesList.get(j);
                        // Rule values have every % replaced by *, so a value A%B is written as
                        // A*B.
                        ruleElm.setAttribute(attribute.getName().toLowerCase(), attribute.getText().replace('%', '*'));
                    }
                    rulesElm.addContent(ruleElm);
                }

                // The rules element is added even when empty, so every definition has exactly one
                // rules child.
                definitionElm.addContent(rulesElm);
                definitionsElm.addContent(definitionElm.detach());
            }
        } catch (NullPointerException e) {
            throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
        } catch (Exception e) {
            throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
        }
        return new Document(definitionsElm);

    }

    /**
     * Linear search that attaches the rule only to the first Def with this id, so if ids repeat,
     * later duplicates never receive rules.
     */
    private void addDef(int id, Element rule) {
        ListIterator iterator = definitions.listIterator();
        Def def;
        while (iterator.hasNext()) {
            def = (Def) iterator.next();
            if (def.id == id) {
                def.rulesElmList.add(rule);
                break;
            }
        }
    }

    /**
     * Pairs a definition's parsed id and source row with the rule rows collected for it.
     */
    private class Def {
        int id;
        Element defElm;
        List rulesElmList;

        public Def(int id, Element defElm) {
            this.id = id;
            this.defElm = defElm;
            rulesElmList = new ArrayList();
        }

        public void insertRule(Element rule) {
            rulesElmList.add(rule);
        }
    }
}
