/*
 * Runs the whole flow against an in-memory H2 database and an embedded ActiveMQ broker. It loads
 * the schema, initialises the singleton manager, adds two NEs and prints them, then prints a McBTS
 * subtree in level order. Next it publishes an NE change on the topic and waits for the listener
 * to pass the type to notifyNeChanged. Only then does it read the reloaded McBTS count. The schema
 * must exist before initialize, and the listener must be registered before the publish.
 */
package com.ixsarex.inms.commons;

import com.ixsarex.inms.commons.entity.NeEntityManager;
import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.TreeNeEntity;
import com.ixsarex.inms.commons.entity.service.NeEntityService;
import com.ixsarex.inms.commons.jms.JmsConnector;
import com.ixsarex.inms.commons.jms.JmsTopic;
import com.ixsarex.inms.commons.utils.service.impl.SequenceServiceImpl;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The caller's part: database, sequence, NE entity service and the NE change topic.
 * Argument: the broker's port on localhost (default 61616).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // A non-numeric argument makes parseInt throw NumberFormatException before anything
        // starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 61616;

        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection
        // closes, so the manager and this template see the same data.
        DriverManagerDataSource dataSource =
                new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
        new JdbcTemplate(dataSource).execute("RUNSCRIPT FROM 'classpath:schema.sql'");

        final NeEntityManager manager = NeEntityManager.getInstance();
        // Runs after the schema script, because the manager reads the tables it needs at this
        // point.
        manager.initialize(Locale.getDefault(), dataSource, new SequenceServiceImpl(dataSource));
        NeEntityService service = manager.getNeEntityService();
        // The entity id is left at its default 0 here; the stored id is read back through the
        // query methods.
        service.addOrUpdateNeEntity(newNe("McBTS", "1", "BTS-1"));
        service.addOrUpdateNeEntity(newNe("SXC", "1", "SXC-1"));

        for (String neType : new String[] {"McBTS", "SXC"}) {
            for (NeEntity ne : service.queryAllNesByNeType(neType)) {
                System.out.println(ne.getEntityType() + " " + ne.getEntityOid() + " " + ne.getEntityName());
            }
        }
        NeEntity bts = service.queryNeEntityByTypeAndOid("McBTS", "1");
        // The iterator visits the BTS node first, then its time slots; the tree goes no deeper
        // than McBTS.TS.
        Iterator<TreeNeEntity> itr =
                service.queryTreeNeEntityBy(bts.getEntityId(), "McBTS.TS").createLevelOrderIterator();
        while (itr.hasNext()) {
            System.out.println(itr.next().getFullEntityName());
        }

        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:" + port);
        broker.start();
        JmsConnector jms = new JmsConnector("localhost", port);
        final CountDownLatch reloaded = new CountDownLatch(1);
        // Registered before the publish, because a subscriber that is not yet listening does not
        // get a plain topic message.
        jms.registerMessageListener(JmsTopic.TOPIC_NE_CHANGE, new MessageListener() {
            public void onMessage(Message message) {
                try {
                    // The text body is the NE type to reload, here "McBTS".
                    manager.notifyNeChanged(((TextMessage) message).getText());
                    // The latch is counted down only after notifyNeChanged returns, so the main
                    // thread reads the reloaded state.
                    reloaded.countDown();
                } catch (JMSException e) {
                    e.printStackTrace();
                }
            }
        });

        jms.publish(JmsTopic.TOPIC_NE_CHANGE, jms.createTextMessage("McBTS"));
        // await returns false when 10 seconds pass without a message, which selects the else
        // branch.
        if (reloaded.await(10, TimeUnit.SECONDS)) {
            System.out.println("McBTS entities after reload: "
                    + service.queryAllEntitysByNeType("McBTS").size());
        } else {
            System.out.println("no NE change arrived");
        }

        // The connector is closed before the broker it talks to.
        jms.stop();
        broker.stop();
    }

    private static NeEntity newNe(String type, String oid, String name) {
        NeEntity ne = new NeEntity();
        ne.setEntityType(type);
        ne.setEntityOid(oid);
        ne.setEntityName(name);
        return ne;
    }
}
