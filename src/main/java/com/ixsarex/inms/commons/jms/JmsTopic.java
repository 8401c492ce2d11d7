package com.ixsarex.inms.commons.jms;

/**
 * JMS Topic Name定义
 *
 */
public class JmsTopic {

	/**
	 * 网元改变
	 */
	public static String TOPIC_NE_CHANGE = "inms.ne.change";
}
