package com.ixrenix.apaas.servicese.exceptioninteraction

/** How an exception is shown: Display (a dialog with a message) or Ignore (nothing). */
abstract class DisplayConfig
