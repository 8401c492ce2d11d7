/*
 * Declares how callers get the next value of a named sequence, or of DEFAULT.
 */
package com.ixsarex.inms.commons.utils.service;

import com.ixsarex.inms.commons.utils.service.impl.UnknownSequenceNameException;

/**
 * 获取全局唯一序列
 */
public interface SequenceService {
  // 使用默认的记录
  public static final String DEFAULT = "DEFAULT";

  public long getNext();

  public long getNext(String sequenceName) throws UnknownSequenceNameException;
}
