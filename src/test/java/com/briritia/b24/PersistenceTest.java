/*
 * Exercises the ObjectBox-backed stores through the real application object: ProjectContentStore
 * for projects, metrics and expression trees, and TransmitterStore for units, transmitters and
 * their per-project descriptions. Small helpers put a project and a metric based on the counts
 * unit. Each test then checks box counts or entities loaded back. The store is closed and its
 * files deleted after every test, so the next one gets a fresh, newly seeded database.
 */
package com.briritia.b24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Tank;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.TransmitterDescription;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import io.objectbox.BoxStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    private final BriritiaApp app = (BriritiaApp) RuntimeEnvironment.getApplication();
    /**
     * Both stores are built on the same application, so they share its boxes with the assertions
     * below.
     */
    private final ProjectContentStore content = new ProjectContentStore(app);
    private final TransmitterStore store = new TransmitterStore(app);

    @After
    public void closeStore() {
        BoxStore boxStore = app.getUnitBox().getStore();
        boxStore.close();
        boxStore.deleteAllFiles();
    }

    private Project project(String name) {
        Project project = new Project(name, "0000", 10);
        app.getProjectBox().put(project);
        return project;
    }

    /**
     * The metric uses the seeded counts unit in both unit slots and is linked to its project
     * before it is saved.
     */
    private Metric metric(Project project, String expression) {
        Unit unit = store.findUnit("counts");
        Metric metric = new Metric("m", expression, unit, unit, "", "0", "", 0, 0, 0, 0, 0);
        metric.project.setTarget(project);
        content.saveMetric(metric);
        return metric;
    }

    @Test
    public void appStartsWithSeededUnitsAndBrand() {
        // The seeded unit count, so adding or removing a seeded unit must change this number.
        assertEquals(105, app.getUnitBox().count());
        // Ratios are per reference unit: 1 kg is 0.0022 klb, 1 bar is about 232 oz/in²
        assertEquals(0.0022, store.findUnit("kilopounds").getRatio(), 1e-9);
        assertEquals(232, store.findUnit("ounce(avdp)/square inch").getRatio(), 1e-9);
        // Brand's static fields are checked against the app resources they are expected to mirror.
        assertEquals(app.getString(R.string.app_name), Brand.productName);
        assertEquals(app.getResources().getColor(R.color.colorPrimary), Brand.primaryColor);
        assertEquals(app.getString(R.string.app_flavor), Brand.appFlavor);
    }

    @Test
    public void expressionsKeepOrderAndParents() {
        Metric metric = metric(project("p"), "#a+1");
        ExpressionNode root = new ExpressionNode("operator", "+", null, false, false, app.getExpressionElementBox());
        ExpressionNode left = new ExpressionNode("operand", "#a", root, true, false, app.getExpressionElementBox());
        ExpressionNode right = new ExpressionNode("operand", "1", root, true, true, app.getExpressionElementBox());
        // The nodes are saved root first. The root has a null parent and both operands point to
        // it.
        content.saveExpressions(metric, Arrays.asList(root, left, right));

        List<ExpressionNode> loaded = content.loadExpressions(metric);
        assertEquals(3, loaded.size());
        assertEquals("+", loaded.get(0).getValue());
        assertNull(loaded.get(0).getParent());
        assertEquals("#a", loaded.get(1).getValue());
        // This uses assertSame, not assertEquals, because the loaded children must refer to the
        // very object loaded as the root, so the tree comes back as one connected graph.
        assertSame(loaded.get(0), loaded.get(1).getParent());
        assertEquals("1", loaded.get(2).getValue());
        assertSame(loaded.get(0), loaded.get(2).getParent());
        // The last constructor flag, given only to the right operand, comes back through
        // isSelected.
        assertTrue(loaded.get(2).isSelected());
    }

    @Test
    public void deleteProjectRemovesTilesElementsAndLinks() {
        Project project = project("p");
        Project other = project("q");
        Metric metric = metric(project, "1");
        metric(other, "2");
        content.saveExpressions(metric, Arrays.asList(new ExpressionNode(app.getExpressionElementBox())));
        Transmitter transmitter = new Transmitter("lc1");
        store.saveTransmitter(transmitter);
        // A positive return means the link was made.
        assertTrue(store.addTransmitterToProject(transmitter, "load", project) > 0);

        // Deleting p must leave q's metric, so one metric remains. p's expression element and
        // transmitter description are gone, while the transmitter itself is kept with a count of
        // 1.
        content.deleteProject(project.getId());
        assertNull(app.getProjectBox().get(project.getId()));
        assertEquals(1, app.getMetricBox().count());
        assertEquals(0, app.getExpressionElementBox().count());
        assertEquals(0, app.getTransmitterDescriptionBox().count());
        assertEquals(1, app.getTransmitterBox().count());
    }

    @Test
    public void transmitterLinksAndDescriptions() {
        Project project = project("p");
        Transmitter lc1 = new Transmitter("lc1");
        Transmitter lc2 = new Transmitter("lc2");
        store.saveTransmitter(lc1);
        store.saveTransmitter(lc2);
        assertTrue(store.addTransmitterToProject(lc1, "load", project) > 0);
        // Linking lc1 a second time returns -1 even under a new description. Reusing the
        // description "load" for lc2 in the same project returns -3.
        assertEquals(-1, store.addTransmitterToProject(lc1, "other", project));
        assertEquals(-3, store.addTransmitterToProject(lc2, "load", project));

        metric(project, "#LC1 * 2");
        // Once a metric in the project uses #LC1, removing lc1's description is refused. lc2's
        // description, which no expression names, is removed and can no longer be found.
        assertFalse(store.removeDescription(project.getId(), lc1.getId()));
        assertTrue(store.addTransmitterToProject(lc2, "spare", project) > 0);
        assertTrue(store.removeDescription(project.getId(), lc2.getId()));
        assertNull(store.findDescription(project.getId(), lc2.getId()));
    }

    @Test
    public void tilesAndDescriptionsPrintBeforeAProjectIsSet() {
        Unit unit = store.findUnit("counts");
        // Each toString must work with no project target set and print 0 for the missing project
        // id.
        assertTrue(new Metric("m", "1", unit, unit, "", "0", "", 0, 0, 0, 0, 0).toString().endsWith("project=0}"));
        assertTrue(new Indicator("i", "1", unit, unit, 0, 0, 0, 0, 0).toString().endsWith("project=0}"));
        assertTrue(new Tank("t", "1", unit, unit, 0, 0, 0, 0, 0, 0, 1).toString().endsWith("project=0}"));
        assertTrue(new TransmitterDescription().toString().endsWith("projectId=0, transmitterId=0}"));
    }

    @Test
    public void listUnitsListsOneGroup() {
        List<Unit> units = store.listUnits("newton meter");
        // The named unit comes first and the rest of its group follows: here, five torque units.
        assertEquals("newton meter", units.get(0).getName());
        assertEquals(5, units.size());
        for (Unit unit : units) assertEquals("torque", unit.getGroup());
        // The query "ft lbf" returns "foot pound" first, so a lookup can match something other
        // than the exact unit name.
        units = store.listUnits("ft lbf");
        assertEquals("foot pound", units.get(0).getName());
        assertEquals(5, units.size());
    }
}
