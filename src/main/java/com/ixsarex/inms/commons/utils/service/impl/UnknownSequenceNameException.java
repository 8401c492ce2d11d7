/*
 * Thrown by getNext when no loaded sequence has that name.
 */
package com.ixsarex.inms.commons.utils.service.impl;

public class UnknownSequenceNameException extends Exception {
  public UnknownSequenceNameException() {
    super();
  }
}
