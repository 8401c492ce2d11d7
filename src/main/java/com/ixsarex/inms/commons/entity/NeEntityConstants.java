/*
 * Holds the entity type strings. Each child type is its parent's string plus a dot and a suffix,
 * so every type starts with its parent's type, for example McBTS, McBTS.TS, McBTS.TS.SCG.
 */
package com.ixsarex.inms.commons.entity;

public class NeEntityConstants {
	// entity type
	
	public static final String MCBTS = "McBTS";
	public static final String MCBTS_TS = MCBTS + ".TS";
	public static final String MCBTS_TS_SCG = MCBTS_TS + ".SCG";// 扇区
	
	public static final String SXC = "SXC";
	public static final String SXC_DIRECTION = SXC + ".DIRECTION";
	public static final String SXC_BTS = SXC + ".BTS";
	public static final String SXC_TSP = SXC + ".TSP";
	public static final String SXC_NSP = SXC + ".NSP";
	public static final String SXC_AMP = SXC + ".AMP";
	public static final String SXC_EPI = SXC + ".EPI";
	
}
