/*
 * Connects to an ActiveMQ broker over TCP and opens one non-transacted, auto-acknowledge session
 * on a started connection. That single session builds every message, publishes to topics and
 * attaches topic listeners. Producers are created once per topic name and cached under a lock.
 * Callers first build a message with one of the create methods, then pass it to publish. stop()
 * ends the connection.
 */
package com.ixsarex.inms.commons.jms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Jms连接器
 */
public class JmsConnector {

  private String host;
  private int port;
  private String url;
  private Connection connection;
  private Session session;
  /**
   * Guards the producers map and the send in publish; registerMessageListener and the create
   * methods do not take it.
   */
  private Object mutex = new Object();
  /**
   * Maps topic name to its producer; entries are added on the first publish to that topic and
   * never removed.
   */
  private Map<String, MessageProducer> producers = new HashMap<String, MessageProducer>();

  /**
   * The connection is started before the constructor returns, so consumers registered later
   * receive messages right away.
   */
  public JmsConnector(String host, int port) throws Exception {
    this.host = host;
    this.port = port;
    this.url = createUrlByHostAndPort(host, port);
    final ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
    this.connection = factory.createConnection();
    // With false, no transaction is used, so each send goes out at once and received messages are
    // acknowledged when the listener returns.
    this.session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    start();
  }

  // 每个主题的生产者只创建一次并缓存
  public void publish(String topicName, Message message) throws Exception {
    synchronized (mutex) {
      MessageProducer messageProducer = producers.get(topicName);
      if (messageProducer == null) {
        Topic topic = session.createTopic(topicName);
        messageProducer = session.createProducer(topic);
        // NON_PERSISTENT means the broker does not keep these messages in storage across its own
        // restart.
        messageProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        producers.put(topicName, messageProducer);
      }
      messageProducer.send(message);
    }
  }

  public void registerMessageListener(String topicName, MessageListener listener)
      throws Exception {
    Topic topic = session.createTopic(topicName);
    // No reference to the consumer is kept, so calling this twice for one topic yields two
    // consumers that each receive every message.
    MessageConsumer consumer = session.createConsumer(topic);
    consumer.setMessageListener(listener);
  }

  public TextMessage createTextMessage(String text) throws Exception {
    return session.createTextMessage(text);
  }

  public BytesMessage createBytesMessage(byte[] payload) throws Exception {
    BytesMessage bytesMessage = session.createBytesMessage();
    bytesMessage.writeBytes(payload);
    return bytesMessage;
  }

  public MapMessage createMapMessage() throws Exception {
    return session.createMapMessage();
  }

  public ObjectMessage createObjectMessage(Serializable serializable) throws Exception {
    return session.createObjectMessage(serializable);
  }

  private String createUrlByHostAndPort(String host, int port) {
    return "tcp://" + host + ":" + port;
  }

  private void start() {
    try {
      // A JMSException here is caught and discarded, so the constructor does not report a failed
      // start.
      this.connection.start();
    }
    catch (JMSException e) {
    }
  }

  public void stop() {
    try {
      connection.stop();
      // If stop throws, close is not reached.
      connection.close();
    }
    catch (JMSException e) {
    }
  }
}
