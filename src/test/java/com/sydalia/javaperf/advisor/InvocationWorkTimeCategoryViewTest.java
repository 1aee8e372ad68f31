package com.sydalia.javaperf.advisor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class InvocationWorkTimeCategoryViewTest {

    @BeforeClass
    public static void setHome() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
    }

    @Test
    public void recursiveCallIsNotAddedTwice() {
        Invocation root = new Invocation("app.Main.run", "HTTP", 1, 1000);
        Invocation outer = new Invocation("app.Dao.load", "HTTP", 1, 500);
        Invocation middle = new Invocation("app.Dao.fetch", "HTTP", 1, 400);
        Invocation inner = new Invocation("app.Dao.load", "HTTP", 1, 300);
        outer.setCategory("JDBC");
        inner.setCategory("JDBC");
        root.addContributor(outer);
        outer.addContributor(middle);
        middle.addContributor(inner);

        HashMap nodes = new HashMap();
        new InvocationWorkTimeCategoryView(root, nodes, "JDBC").savenode();

        AdvisorDisplay20 node = (AdvisorDisplay20) nodes.get("app.Dao.load");
        assertEquals(500, node.item.getTotalTime());
        assertEquals(1, node.items.size());
    }
}
