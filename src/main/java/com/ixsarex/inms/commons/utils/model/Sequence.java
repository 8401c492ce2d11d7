/*
 * Holds one named sequence in memory: the next value to hand out, the end of the current cached
 * block, and the bounds it wraps between. The service asks shouldCycle and isLastCacheValue, calls
 * cycle or renew as needed, then reads and increments currentValue.
 */
package com.ixsarex.inms.commons.utils.model;

/**
 * 序列（支持cycle）
 */
public class Sequence {
  private String name;
  private long currentValue;
  private long cacheNum;
  private long maxCacheValue;
  private long minValue;// 最小序列值
  private long maxValue;// 最大序列值

  public long getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(long currentValue) {
    this.currentValue = currentValue;
  }

  public long getMaxCacheValue() {
    return maxCacheValue;
  }

  public void setMaxCacheValue(long maxCacheValue) {
    this.maxCacheValue = maxCacheValue;
  }

  public void increaseCurrentValue() {
    currentValue++;
  }

  public boolean isLastCacheValue() {
    // Uses equality only; current 600 with maxCacheValue 600 is true, and 601 is false.
    return currentValue == maxCacheValue;
  }

  public boolean shouldCycle() {
    return currentValue >= maxValue;
  }

  public void cycle() {
    currentValue = minValue;
    // For example, minValue 1 and cacheNum 100 give 100, which matches the row written by the
    // DAO's cycleSequence.
    maxCacheValue = currentValue + cacheNum - 1;
  }

  public void renew() {
    // For example, currentValue 600 and cacheNum 100 move the limit to 700.
    maxCacheValue = currentValue + cacheNum;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getCacheNum() {
    return cacheNum;
  }

  public void setCacheNum(long cacheNum) {
    this.cacheNum = cacheNum;
  }

  public long getMinValue() {
    return minValue;
  }

  public void setMinValue(long minValue) {
    this.minValue = minValue;
  }

  public long getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(long maxValue) {
    this.maxValue = maxValue;
  }
}
