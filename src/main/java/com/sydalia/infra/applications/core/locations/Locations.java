/*
 * Loads every stored location definition into a map keyed by definition id. It attaches every
 * stored rule to its definition and keeps only definitions that match the environment's proxy. The
 * result can be printed as a list or filter response, or as text.
 */
package com.sydalia.infra.applications.core.locations;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class Locations
{
    /**
     * Keyed by definition id; rules are attached by looking up their definition id here.
     */
    private HashMap<Integer,Location> m_definitions;

    /**
     * Definitions must be loaded before rules, since rules find their Location through the map.
     */
    private Locations(UiLanguage language) throws PssInternalException {
        m_definitions = new HashMap<Integer, Location>();
        loadDefinitions(language);
        loadRules();
    }

    /**
     * Rules whose definition id is not in the map are skipped.
     */
    private void loadRules() throws PssInternalException {

        for (DbLocationRule rule : DbLocationRules.loadAll(false)) {
            Location location = m_definitions.get(rule.getDefinitionId());
            if (location == null) {
                continue;
            }
            location.loadRule(rule);
        }

    }

    private void loadDefinitions(UiLanguage language) throws PssInternalException {

        DbProxies dbProxies = DbProxies.loadAll(false);

        for (DbLocationDefinition definition : DbLocationDefinitions.loadAll(false)) {
            Location location = new Location(definition,language,dbProxies);
            m_definitions.put(definition.getId(),location);
        }

    }

    /**
     * Loads everything, then removes definitions that do not apply to the environment's proxy.
     */
    public static Locations load(DbEnvironment dbEnvironment,UiLanguage language) throws PssInternalException
    {
        Locations locations = new Locations(language);
        locations.filterByProxy(dbEnvironment.getProxy());

        return locations;

    }

    /**
     * Keys are collected first and removed afterwards, so the map is not changed while its key set
     * is being iterated.
     */
    private void filterByProxy(DbProxy proxy) throws PssInternalException {

        LinkedList<Integer> toRemove = new LinkedList<Integer>();

        for (Integer key : m_definitions.keySet()) {
            Location location = m_definitions.get(key);
            if (!location.isMatch(proxy)) {
                toRemove.add(key);
            }
        }

        for (Integer key : toRemove) {
            m_definitions.remove(key);
        }

        
    }

    public String toString()
    {

        // Joins the locations' text with a blank line between each.
        return (new EnhancedSet<Location>(m_definitions.values())).toNiceString("\n\n");
    }

    /**
     * Prints the locations as a list or filter response to the request.
     *
     * @param request The request containing the print parameters
     * @param output A PrintStream to print to
     */
    public void print (Element request, java.io.PrintStream output)
            throws PssInternalException
    {

        LinkedList<String> complexItems = new LinkedList<String>();
        // RULES is passed as a complex item and NAME as a CDATA item to the list handler.
        complexItems.add(Location.RULES);

        HashSet<String> cdataItems = new HashSet<String>();
        cdataItems.add(Location.NAME);


        ObjectWithParametersList<Location>  list =  new ObjectWithParametersList<Location>();

         list.addAll(m_definitions.values());

        list.handleListOrFilterRequest (request, output,null,cdataItems,complexItems,null);

    }
}
