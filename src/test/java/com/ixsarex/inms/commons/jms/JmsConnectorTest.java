/*
 * Starts an embedded non-persistent broker on a free port and connects two connectors to it, one
 * listening and one publishing. It sends text, bytes, map and object messages on the NE change
 * topic, and checks that each arrives intact and in publish order through the listener's queue.
 */
package com.ixsarex.inms.commons.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.Test;

public class JmsConnectorTest {

  @Test
  public void deliversWhatIsPublishedOnATopic() throws Exception {
    BrokerService broker = new BrokerService();
    broker.setPersistent(false);
    broker.setUseJmx(false);
    // Port 0 lets the system choose a free port; the chosen port is read from the connect URI
    // after start.
    TransportConnector transport = broker.addConnector("tcp://localhost:0");
    broker.start();
    int port = transport.getConnectUri().getPort();
    JmsConnector listening = new JmsConnector("localhost", port);
    JmsConnector publishing = new JmsConnector("localhost", port);
    try {
      // A thread-safe queue, since the listener adds from a JMS delivery thread while the test
      // polls from its own thread.
      final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
      listening.registerMessageListener(JmsTopic.TOPIC_NE_CHANGE, new MessageListener() {
        public void onMessage(Message message) {
          received.add(message);
        }
      });

      publishing.publish(JmsTopic.TOPIC_NE_CHANGE, publishing.createTextMessage("McBTS"));
      publishing.publish(JmsTopic.TOPIC_NE_CHANGE, publishing.createBytesMessage(new byte[]{1, 2, 3}));
      MapMessage mapMessage = publishing.createMapMessage();
      mapMessage.setString("neType", "SXC");
      publishing.publish(JmsTopic.TOPIC_NE_CHANGE, mapMessage);
      publishing.publish(JmsTopic.TOPIC_NE_CHANGE, publishing.createObjectMessage("an object"));

      // Each poll waits up to 5 seconds; a null result would fail on the cast or the method call.
      assertEquals("McBTS", ((TextMessage) received.poll(5, TimeUnit.SECONDS)).getText());
      BytesMessage bytesMessage = (BytesMessage) received.poll(5, TimeUnit.SECONDS);
      // The received bytes message is read-only, so its body length, 3 here, is known before
      // reading.
      byte[] payload = new byte[(int) bytesMessage.getBodyLength()];
      bytesMessage.readBytes(payload);
      assertArrayEquals(new byte[]{1, 2, 3}, payload);
      assertEquals("SXC", ((MapMessage) received.poll(5, TimeUnit.SECONDS)).getString("neType"));
      assertEquals("an object", ((ObjectMessage) received.poll(5, TimeUnit.SECONDS)).getObject());
    } finally {
      // Closed in reverse order of setup, and in finally so that a failed assertion still releases
      // the port.
      publishing.stop();
      listening.stop();
      broker.stop();
    }
  }
}
