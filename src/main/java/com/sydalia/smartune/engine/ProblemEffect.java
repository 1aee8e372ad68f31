/*
 * Checks one problem's effect definition against collected data and keeps the effect instances
 * that show a negative impact. checkEffect asks the CollectionManager for the table under the
 * definition's collector key. It then builds one Effect of the configured class for each collected
 * object, initialises it with the manager's date range, instance ID and the effect parameter, and
 * runs it. Effects reporting a negative impact are appended to a list that getEffects exposes and
 * getReport turns into text. The NoEffect class name short-circuits this and counts as an effect
 * without reading any data.
 */
package com.sydalia.smartune.engine;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.collection.CollectionManager;
import com.sydalia.smartune.effect.Effect;
import com.sydalia.smartune.knowledgebase.EffectDefinition;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class ProblemEffect {

	private static String _logger_name="com.sydalia.smartune.engine";
        
        /**
         * Set once in the constructor; every getter reads through it, so a ProblemEffect always
         * reflects this single definition.
         */
        private EffectDefinition _effect_definition; 
        /**
         * Each checkEffect call appends to this list and nothing here removes entries, so checking
         * the same instance twice keeps the effects from both runs.
         */
        private LinkedList _effects = new LinkedList();
	
         
	public ProblemEffect(EffectDefinition ed) {
            SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "creating new ProblemEffect instance with parameters. Parameter is EffectDefinition for problem ID: %s, effect class is: %s, effect param is: %s",
					new Object[] { (new Integer(ed.getProblemID())).toString(), ed.getEffectClass(), ed.getEffectParam() });
            
            _effect_definition=ed;

        }
        public int getEffectID() {
            return _effect_definition.getEffectID();
        }
        public String getEffectParam() {
            return _effect_definition.getEffectParam();
        }
        public int getEffectThreshold() {
            return _effect_definition.getEffectThreshold();
        }
        public String getEffectClass() {
            return _effect_definition.getEffectClass();
        }
        public String getEffectAnalysisID() {
            return _effect_definition.getEffectAnalysisID();
        }
        public String getEffectCollectorKey() {
            return _effect_definition.getCollectorKey();
        }
        public int getEffectProblemID() {
            return _effect_definition.getProblemID();
        }
        
        /**
         * Returns true when the class is NoEffect or when at least one collected object gave an
         * effect with negative impact. Returns false when no table exists for the collector key or
         * when no effect is negative. For example, with a table of three objects of which one is
         * negative, one Effect is kept and the result is true.
         */
        public boolean checkEffect(CollectionManager cm) throws SmtException {

            // The matching end time is recorded only on a normal return, because setEndTime sits
            // after the try block and a thrown SmtException skips it.
            Clocker.getInstance().setStartTime("peoblem",
                    "logical collect", getClass().toString(),
                    "checkEffect");
            boolean retVal=false;
            try{
                // This is an exact match on the fully qualified class name; NoEffect is never
                // instantiated and the collection manager is not consulted.
                if (getEffectClass().equals("com.sydalia.smartune.effect.NoEffect")) {
                SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST, "-1", "Problem: %s - NoEffect is defined. Returning effects are true", new Object[] { (new Integer(getEffectProblemID())).toString(),getEffectClass()} );
                retVal=true;
                }
                else{
                    SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST, "-1", "Problem: %s - checking effect class: %s ", new Object[] { (new Integer(getEffectProblemID())).toString(),getEffectClass()} );
                    // A null table means nothing was collected under this key; retVal stays false
                    // and no effect is created.
                    Hashtable collectedTable = cm.getCollectedTable(getEffectCollectorKey());
                    if (collectedTable==null) {
                        SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST, "-1", "Problem: %s - effect class: %s - no data is available. No effect", new Object[] { (new Integer(_effect_definition.getProblemID())).toString(),_effect_definition.getEffectClass()} );
                    }
                    else {
                        // Every element of the table must be a CollectedObject, or the cast throws
                        // and ends up in the catch below.
                        Enumeration e=collectedTable.elements();
                        while(e.hasMoreElements()) {
                            CollectedObject co=(CollectedObject)e.nextElement();
                            // The class is loaded and instantiated by reflection, so it needs an
                            // accessible no-argument constructor and must implement Effect; a
                            // ClassNotFoundException or ClassCastException is handled like any
                            // other exception.
                            Class c=Class.forName(getEffectClass());
                            Effect ef=(Effect)c.newInstance();
                            SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER, "-1", "Problem: %s - checking the effect class: %s ", new Object[] { (new Integer(getEffectProblemID())).toString(),getEffectClass()} );
                            // initEffect must run before checkEffect, and hasNegativeImpact is
                            // read only after checkEffect has evaluated the collected object.
                            ef.initEffect(getEffectClass(), cm.getFromDate(), cm.getToDate(), cm.getInstanceID(), getEffectParam(), co);
                            ef.checkEffect();
                            if (ef.hasNegativeImpact()) {
                                _effects.add(ef);
                                retVal=true;
                            }
                            else {
                                ef=null;
                            }
                        }
                        SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST, "-1", "Problem: %s - effect class: %s - data was found. Effects exist: %s", new Object[] { (new Integer(getEffectProblemID())).toString(),getEffectClass(),(new Boolean(retVal)).toString()} );
                    }
                }
                
            }
                catch (Exception e) {
                    // Any exception, reflective ones included, is logged with its effect class and
                    // problem ID, then rethrown as an SmtException that carries only the original
                    // message text.
                    SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.SEVERE, "5080069", null, new Object[] { _effect_definition.getEffectClass(),(new Integer(getEffectProblemID())).toString() },e);
                    throw new SmtException("Exception occured while trying to check effect: "+getEffectClass()+" for problem: "+getEffectProblemID()+". Message is: "+e.getMessage());
                }

            Clocker.getInstance().setEndTime("peoblem",
                    "logical collect", getClass().toString(),
                    "checkEffect");
                    
            return retVal;
        }
        
        /**
         * Returns the internal list itself, so callers see later additions and can change its
         * contents.
         */
        public LinkedList getEffects() {
            return _effects;
        }
        
        /**
         * Writes a two-line header with the effect ID, then appends each kept effect's report in
         * list order and skips null reports. With no kept effects only the header is returned.
         */
        public String getReport() {
            StringBuffer report=new StringBuffer();
            if(_effects!=null) {
                report.append("   Effect "+getEffectID()+" effects: \n");
                report.append("   ------------------------------------------------------------ \n");
                Iterator i=_effects.iterator();
                while (i.hasNext()) {
                    Effect ef=(Effect)i.next();
                    String reportStr=ef.report();
                    if (reportStr!=null) {
                        report.append(reportStr);
                    }
                }
            }
            return report.toString();
        }
	

        
        
}
