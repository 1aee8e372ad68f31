package com.sydalia.ux.sapui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.acegisecurity.context.SecurityContextHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.web.servlet.ModelAndView;

import com.sydalia.shared.util.communication.CommunicationRootFolder;

/** The SAP BW UI pages: the start page in the user's language, and the launch into a process chain execution. */
public class SapUiControllerTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void startPageIsServedInTheRequestedLanguageOrUsEnglish() {
        ModelAndView page = new SapUiController().startHandler("de_DE");
        assertEquals("start-locale", page.getViewName());
        assertEquals("de_DE", page.getModel().get("locale"));
        assertEquals("flex/sapui", page.getModel().get("swf"));
        assertEquals("en_US", new SapUiController().startHandler(null).getModel().get("locale"));
    }

    @Test
    public void launchWhoseExecutionCannotBeFoundOpensAnEmptyTimeFrame() throws Exception {
        SecurityContextHolder.clearContext(); // nobody logged in: the instance cannot be looked up
        ModelAndView page = new SapUiController().launchHandler("PC_DAILY", "12", "20240101000000", null);
        assertEquals("launch", page.getViewName());
        Map model = page.getModel();
        assertEquals(0, model.get("worldStartTime"));
        assertEquals(0, model.get("slicerEndTime"));
        assertNull(model.get("instanceId"));
        assertNull(model.get("ganttItemId"));
        assertEquals("SAP BW", model.get("product"));
    }
}
