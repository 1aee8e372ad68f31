/*
 * Runs the actions that an update's XML parameters describe. initialize stores the element.
 * install then runs the children of its "install" section, and createPreActionItems runs the
 * children of its "pre" section. Each child's tag name picks an action class from a static factory
 * that is filled on first use; the action is initialized with the child and the utilities, and its
 * doWork runs, in document order. Rollback and disk-space figures come straight from the
 * utilities. If initialize was never called, both run methods do nothing.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.update.core.action.AbstractAction;
import com.sydalia.infra.update.core.action.ActionItemAction;
import com.sydalia.infra.update.core.action.PackagesAction;
import com.sydalia.infra.update.core.action.ScriptAction;
import com.sydalia.infra.update.core.action.StartAgentsAction;
import com.sydalia.infra.update.core.action.StopAgentsAction;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class UpdateClassStandard implements InterfaceUpdateClass
{

   public static final String				PRE_PATCH_PARAMETER_SECTION				= "pre";
   public static final String				PATCH_PARAMETER_SECTION					= "install";
   /**
    * Element stored by initialize; while it is null, runPatchParameters returns before looking for
    * any section.
    */
   private	       	Element 				m_parameters;
   /**
    * Tag-name to action-class table shared by every instance and built on the first produceAction
    * call. fillFactory assigns it only once it is complete.
    */
   private volatile static  ClassesTable<AbstractAction> 	m_actionsFactory		= null;

   
   public void install( InterfaceUpdateClassUtilities updateClassUtilities ) throws PssInternalException 
   {
      runPatchParameters( PATCH_PARAMETER_SECTION, updateClassUtilities );   
   }



   public void createPreActionItems(InterfaceUpdateClassUtilities updateClassUtilities) throws PssInternalException
   {
      runPatchParameters( PRE_PATCH_PARAMETER_SECTION, updateClassUtilities );   
   }

   
   /**
    * fatalError is not used; the only undo step is the packages rollback done through the
    * utilities.
    */
   public void rollback(Throwable fatalError, final InterfaceUpdateClassUtilities updateClassUtilities) throws PssInternalException
   {
      updateClassUtilities.packagesRollback();
   }


   public void initialize(Element element) throws PssInternalException 
   {
      m_parameters = element;
   }
   
   /**
    * Example: for parameters holding <install><packages/><script/></install> and section
    * "install", a packages action runs and then a script action. A missing section gives no
    * actions. An exception from any action stops the remaining children and propagates to the
    * caller.
    */
   private void runPatchParameters( String section, InterfaceUpdateClassUtilities updateClassUtilities ) throws PssInternalException
   {
      if (m_parameters == null)
         return;
         
      Element parameters = m_parameters.getChild( section );
      if (parameters == null)
         return;
      
      for (Object o : parameters.getChildren())
      {
         // JDOM's getChildren returns a raw List, so each entry is cast to Element.
         Element child = (Element) o;
         
         AbstractAction action = produceAction(child.getName());
         // initialize must come before doWork, because the action reads its settings from the
         // child element here.
         action.initialize(child, updateClassUtilities);

         action.doWork();
      }
   }
   
   public static AbstractAction produceAction(String name) throws PssInternalException
   {
      if (m_actionsFactory == null)
         fillFactory();

      return m_actionsFactory.getClassInstance(name, true);
   }

   /**
    * Fills a local table and assigns the field last, so readers of the volatile field see either
    * null or all five registered names.
    */
   private static void fillFactory()
   {
      ClassesTable<AbstractAction> fact = new ClassesTable<AbstractAction>();
      
      fact.addClassHandler("packages",            PackagesAction.class);
      fact.addClassHandler("action-item",       ActionItemAction.class);
      fact.addClassHandler("script",               ScriptAction.class);
      fact.addClassHandler("stop-agents",     StopAgentsAction.class);
      fact.addClassHandler("start-agents",   StartAgentsAction.class);

      m_actionsFactory = fact;
   }

   public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException
   {
      return utilities.diskSpaceStandard();
   }
}
