/*
 * Reads sequence rows, one or all, and moves a stored current value forward by cache size or back.
 */
package com.ixsarex.inms.commons.utils.dao;

import com.ixsarex.inms.commons.utils.model.Sequence;

public interface SequenceDAO {
  public void cycleSequence(String sequenceName);
  /** 获得所有序列信息 */
  public java.util.List<Sequence> getAllSequences();

  public void updateAllSequences();

  public Sequence getSequenceBy(String name);

  public void updateSequence(String sequenceName);
}
