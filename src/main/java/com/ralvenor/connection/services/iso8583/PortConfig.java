/*
 * Holds one fixed table of ten rows of four integers each, as a public static array that callers
 * index directly.
 */
package com.ralvenor.connection.services.iso8583;

public class PortConfig {

  public static final int[][] config = new int[][] { { 11, 1, 6, 0 },
      { 12, 1, 6, 0 }, { 13, 1, 4, 0 }, { 32, 1, 11, 0 }, { 37, 1, 12, 0 }, { 39, 1, 2, 0 },
      { 40, 2, 50, 2 }, { 41, 1, 8, 0 }, { 48, 1, 52, 3 }, { 120, 2, 128, 3 } };
}
