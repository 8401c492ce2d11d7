/*
 * Tests the NE entity service through the singleton manager against a fresh H2 database for each
 * test. Data is checked both through the service and by raw SQL, which goes around whatever the
 * service keeps in memory. The row counts follow from the shape of each NE: a McBTS has 8 time
 * slots with 5 SCGs each, and an SXC has 6 boards. Rows written straight to the table show up only
 * after initialize or notifyNeChanged reloads them.
 */
package com.ixsarex.inms.commons.entity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsarex.inms.commons.entity.NeEntityManager;
import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.TreeNeEntity;
import com.ixsarex.inms.commons.utils.service.impl.SequenceServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class NeEntityServiceTest {

    private DriverManagerDataSource dataSource;

    private JdbcTemplate jdbc;

    private NeEntityService service;

    @Before
    public void setUp() {
        // A random UUID names a new in-memory database for each test, so no test sees another's
        // rows.
        dataSource = new DriverManagerDataSource("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        jdbc = new JdbcTemplate(dataSource);
        jdbc.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
        initialize();
    }

    /**
     * Re-initialises the shared singleton against this test's database, and takes a new service
     * reference from it.
     */
    private void initialize() {
        NeEntityManager.getInstance().initialize(Locale.ENGLISH, dataSource,
                new SequenceServiceImpl(dataSource));
        service = NeEntityManager.getInstance().getNeEntityService();
    }

    /**
     * Reads the entity back by type and OID, because the object passed in does not come back with
     * its stored id.
     */
    private NeEntity addNe(String type, String oid, String name) throws Exception {
        NeEntity ne = new NeEntity();
        ne.setEntityType(type);
        ne.setEntityOid(oid);
        ne.setEntityName(name);
        service.addOrUpdateNeEntity(ne);
        return service.queryNeEntityByTypeAndOid(type, oid);
    }

    private int count(String where) {
        return jdbc.queryForObject("select count(*) from INMS_ENTITY where " + where, Integer.class);
    }

    private List<String> names(List<NeEntity> entitys) {
        List<String> names = new ArrayList<String>();
        for (NeEntity entity : entitys) {
            names.add(entity.getEntityName());
        }
        return names;
    }

    @Test
    public void findsWhatTheDatabaseHeldAtStartUp() {
        // Written past the service, so it is visible only after the re-initialise on the next
        // line.
        jdbc.update("insert into INMS_ENTITY values (1000, 'SXC', '9', 'SXC-9')");
        initialize();
        assertEquals(1000L, service.queryNeEntityByTypeAndOid("SXC", "9").getEntityId());
    }

    @Test
    public void addsAnNeWithWhatLiesUnderIt() throws Exception {
        addNe("McBTS", "1", "BTS-1");
        // 49 = 1 BTS + 8 time slots + 8 × 5 SCGs.
        assertEquals(49, count("ENTITY_TYPE like 'McBTS%'"));
        List<NeEntity> entitys = service.queryAllEntitysByNeType("McBTS");
        Set<Long> ids = new HashSet<Long>();
        for (NeEntity entity : entitys) {
            ids.add(entity.getEntityId());
        }
        // Every one of the 49 entities has its own id.
        assertEquals(49, ids.size());

        NeEntity sxc = addNe("SXC", "1", "SXC-1");
        // 7 = 1 SXC + 6 boards, returned as children in the order asserted below.
        assertEquals(7, count("ENTITY_TYPE like 'SXC%'"));
        assertEquals(Arrays.asList("TSP 1", "NSP 1", "AMP 1", "AMP 2", "EPI 1", "EPI 2"),
                names(service.queryChildrenByEntityId(sxc.getEntityId())));
    }

    @Test
    public void renamesAnNeAndKeepsItsId() throws Exception {
        NeEntity bts = addNe("McBTS", "1", "BTS-1");
        // Changes sub-entity 1.1 directly in the database; the re-add below leaves it as it is.
        jdbc.update("update INMS_ENTITY set ENTITY_NAME = 'edited' where ENTITY_OID = '1.1'");
        NeEntity renamed = addNe("McBTS", "1", "BTS-one");
        assertEquals(bts.getEntityId(), renamed.getEntityId());
        assertEquals("BTS-one", renamed.getEntityName());
        assertEquals("BTS-one", jdbc.queryForObject(
                "select ENTITY_NAME from INMS_ENTITY where ENTITY_ID = ?", String.class, bts.getEntityId()));
        // The single edited row and the total of 49 show that re-adding the NE renamed it in place
        // and did not add a second subtree.
        assertEquals(1, count("ENTITY_NAME = 'edited'"));
        assertEquals(49, count("1 = 1"));
    }

    @Test
    public void queries() throws Exception {
        NeEntity bts = addNe("McBTS", "A", "BTS-A");
        addNe("McBTS", "1", "BTS-1");
        // OID lookup ignores case: "a" finds the NE stored with OID "A".
        assertEquals(bts.getEntityId(), service.queryNeEntityByTypeAndOid("McBTS", "a").getEntityId());
        assertEquals("BTS-A", service.queryNeEntityByEntityId(bts.getEntityId()).getEntityName());
        assertEquals(16, service.queryAllEntitysByEntityType("McBTS.TS").size());
        // BTS-1 comes first although BTS-A was added first.
        assertEquals(Arrays.asList("BTS-1", "BTS-A"), names(service.queryAllNesByNeType("McBTS")));
        // Direct children only: the 8 time slots, not their SCGs.
        assertEquals(8, service.queryChildrenByEntityId(bts.getEntityId()).size());

        // Misses return null for single lookups and for an unknown NE type, but an empty list for
        // the children of an unknown id.
        assertNull(service.queryNeEntityByTypeAndOid("McBTS", "Z"));
        assertNull(service.queryNeEntityByEntityId(-1L));
        assertNull(service.queryAllEntitysByNeType("XYZ"));
        assertTrue(service.queryChildrenByEntityId(-1L).isEmpty());
    }

    @Test
    public void answersQueriesWhileNesAreAdded() throws Exception {
        Thread adder = new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 1; i <= 20; i++) {
                        addNe("SXC", String.valueOf(i), "SXC-" + i);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        adder.start();
        // Queries in a busy loop while the other thread is adding NEs, to exercise reads during
        // writes.
        while (adder.isAlive()) {
            service.queryAllEntitysByNeType("SXC");
        }
        // 140 = 20 SXCs × 7 entities each.
        assertEquals(140, service.queryAllEntitysByNeType("SXC").size());
    }

    @Test
    public void buildsASubtreeDownToAType() throws Exception {
        NeEntity bts = addNe("McBTS", "1", "BTS-1");
        TreeNeEntity tree = service.queryTreeNeEntityBy(bts.getEntityId(), "McBTS.TS");
        assertEquals(8, tree.getChildren().size());
        // Renaming a node of the returned tree leaves the name the service returns unchanged.
        tree.getNode().setEntityName("changed by the caller");
        assertEquals("BTS-1", service.queryNeEntityByEntityId(bts.getEntityId()).getEntityName());
        for (TreeNeEntity ts : tree.getChildren()) {
            // The tree stops at McBTS.TS, so the time slots have no children.
            assertTrue(ts.isLeaf());
        }

        tree = service.queryTreeNeEntityBy(bts.getEntityId(), "McBTS.TS.SCG");
        for (TreeNeEntity ts : tree.getChildren()) {
            assertEquals(5, ts.getChildren().size());
        }
        // Second time slot, third SCG; the full name joins the names along the path with "-".
        assertEquals("BTS-1-Time Slot 2-SCG3",
                tree.getChildren().get(1).getChildren().get(2).getFullEntityName());
    }

    @Test
    public void deletesAnNeWithWhatLiesUnderIt() throws Exception {
        addNe("McBTS", "1", "BTS-1");
        NeEntity bts10 = addNe("McBTS", "10", "BTS-10");
        addNe("SXC", "1", "SXC-1");

        service.deleteNeEntityCascadeByTypeAndOid("McBTS", "1");
        // Sub-entity OIDs start with the NE's OID and a dot. The pattern '1.%' therefore misses
        // BTS-10's '10.x' rows, which leaves 49.
        assertEquals(0, count("ENTITY_TYPE like 'McBTS%' and ENTITY_OID like '1.%'"));
        assertEquals(49, count("ENTITY_TYPE like 'McBTS%'"));
        assertEquals(7, count("ENTITY_TYPE like 'SXC%'"));
        assertNull(service.queryNeEntityByTypeAndOid("McBTS.TS", "1.1"));
        assertEquals(49, service.queryAllEntitysByNeType("McBTS").size());

        service.deleteNeEntityCascadeByEntityId(bts10.getEntityId());
        assertEquals(0, count("ENTITY_TYPE like 'McBTS%'"));
        assertTrue(service.queryAllEntitysByNeType("McBTS").isEmpty());
        // A reload after the delete still finds nothing, and SXC data is left alone.
        NeEntityManager.getInstance().notifyNeChanged("McBTS");
        assertTrue(service.queryAllEntitysByNeType("McBTS").isEmpty());
        assertEquals(7, service.queryAllEntitysByNeType("SXC").size());
    }

    @Test
    public void reloadsAnNeTypeWhenNotified() {
        // Inserted past the service, so the lookup misses until McBTS is reloaded.
        jdbc.update("insert into INMS_ENTITY values (5000, 'McBTS', '7', 'BTS-7')");
        assertNull(service.queryNeEntityByTypeAndOid("McBTS", "7"));
        NeEntityManager.getInstance().notifyNeChanged("McBTS");
        assertEquals(5000L, service.queryNeEntityByTypeAndOid("McBTS", "7").getEntityId());
    }
}
