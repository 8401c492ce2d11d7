/*
 * Checks the sequence service against rows inserted straight into a fresh H2 database. It shows
 * that values are handed out one at a time while the stored current value runs ahead of them. A
 * new service instance on the same row therefore continues above what an earlier one gave out. It
 * also checks that the sequence wraps to the start, and that an unknown sequence name is refused.
 */
package com.ixsarex.inms.commons.utils.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class SequenceServiceImplTest {

  private DriverManagerDataSource dataSource;
  private JdbcTemplate jdbc;

  @Before
  public void setUp() {
    dataSource = new DriverManagerDataSource("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
    jdbc = new JdbcTemplate(dataSource);
    jdbc.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
  }

  private long currentValueInDB(String name) {
    return jdbc.queryForObject(
        "select current_value from INMS_PUB_SEQUENCE where sequence_name = ?", Long.class, name);
  }

  @Test
  public void handsOutValuesInBlocksAndNeverRepeatsThem() throws Exception {
    // Values follow 1, 2, …, 7 in order for this row.
    jdbc.update("insert into INMS_PUB_SEQUENCE values ('T', 1, 3, 1, 1000)");
    SequenceServiceImpl sequenceService = new SequenceServiceImpl(dataSource);
    long value = 0;
    for (int i = 1; i <= 7; i++) {
      value = sequenceService.getNext("T");
      assertEquals(i, value);
      // After each call the database already holds a value past the one handed out.
      assertTrue(currentValueInDB("T") > value);
    }
    // A second instance starts above 7, not at a value the first one may still hand out.
    assertTrue(new SequenceServiceImpl(dataSource).getNext("T") > value);
  }

  @Test
  public void cyclesAtTheMaximum() throws Exception {
    jdbc.update("insert into INMS_PUB_SEQUENCE values ('C', 5, 3, 1, 6)");
    SequenceServiceImpl sequenceService = new SequenceServiceImpl(dataSource);
    // Starts at 5, then wraps to 1 and 2.
    assertEquals(5, sequenceService.getNext("C"));
    assertEquals(1, sequenceService.getNext("C"));
    assertEquals(2, sequenceService.getNext("C"));
    // After the wrap, a new instance still starts above the last value handed out.
    assertTrue(new SequenceServiceImpl(dataSource).getNext("C") > 2);
  }

  @Test(expected = UnknownSequenceNameException.class)
  public void refusesAnUnknownSequence() throws Exception {
    new SequenceServiceImpl(dataSource).getNext("NONE");
  }
}
