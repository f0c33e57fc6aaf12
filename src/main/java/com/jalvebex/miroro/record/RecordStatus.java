/*
 * Recording state codes plus lastError, a single mutable static value shared by every caller.
 */
package com.jalvebex.miroro.record;

public class RecordStatus {
      public static int lastError = 0;
      public static final int ERROR_UNKNOWN = 0xfffffc17;
      public static final int STATE_STARTED = 1;
      public static final int STATE_STOPPED = 2;
 }
