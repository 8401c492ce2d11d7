/*
 * Declares an empty class with no fields or methods.
 */
package com.ixsarex.inms.commons.entity.model;

public class TreeNeEntityType {
}
