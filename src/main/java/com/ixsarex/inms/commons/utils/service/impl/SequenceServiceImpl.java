/*
 * Hands out sequence values from memory and writes to the database only when a cached block is
 * used up or a sequence wraps. At construction it loads every row into a map by name, then adds
 * each row's cache size to its stored value. That stored value then equals the maxCacheValue just
 * loaded. Both getNext methods are synchronized on the instance, so calls run one at a time.
 */
package com.ixsarex.inms.commons.utils.service.impl;

import com.ixsarex.inms.commons.utils.dao.SequenceDAO;
import com.ixsarex.inms.commons.utils.dao.impl.SequenceDAOSpringImpl;
import com.ixsarex.inms.commons.utils.model.Sequence;
import com.ixsarex.inms.commons.utils.service.SequenceService;

import javax.sql.DataSource;

public class SequenceServiceImpl implements SequenceService {
  private DataSource dataSource;
  private SequenceDAO sequenceDAO;
  private java.util.Map<String, Sequence> sequenceMap = new java.util.HashMap<String, Sequence>();

  public SequenceServiceImpl(DataSource dataSource) {
    this.dataSource = dataSource;
    this.sequenceDAO = new SequenceDAOSpringImpl(dataSource);
    java.util.List<Sequence> sequences = sequenceDAO.getAllSequences();
    for (Sequence sequence : sequences) { 
      sequenceMap.put(sequence.getName(), sequence);
    }
    // 更新到数据库，系统初始化可能是重启，重启时数据库中保存当前currentValue，需要一次更新
    sequenceDAO.updateAllSequences();
  }

  public synchronized long getNext() {
    try {
      return this.getNext(SequenceService.DEFAULT);
    } catch (UnknownSequenceNameException e) {
      // -1 is returned when no sequence named DEFAULT was loaded.
      return -1;
    }
  }

  /**
   * Trace with current 599, maxCacheValue 600 and maxValue 1000: 599 is returned and current
   * becomes 600; the next call renews to 700 and returns 600.
   */
  public synchronized long getNext(String sequenceName)
      throws UnknownSequenceNameException {
    long nextValue = 0;
    Sequence sequence = sequenceMap.get(sequenceName);
    if (sequence == null)
      throw new UnknownSequenceNameException();
    // 是否达到最大值，达到了则进行循环cycle
    if (sequence.shouldCycle())
      this.cycleSequence(sequence);
    // This is checked after any cycle, which leaves current at minValue below the new limit.
    if (sequence.isLastCacheValue()) {
      this.renewSequence(sequence);
    }
    nextValue = sequence.getCurrentValue();
    sequence.increaseCurrentValue();
    return nextValue;
  }

  private void cycleSequence(Sequence sequence) {
    sequenceDAO.cycleSequence(sequence.getName());
    // The database is updated first, so if that update throws, the in-memory sequence is left as
    // it was.
    sequence.cycle();
  }

  private void renewSequence(Sequence sequence) {
    sequenceDAO.updateSequence(sequence.getName());
    sequence.renew();
  }
}
