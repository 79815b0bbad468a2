package com.belvirio.android.goithaca2.utils;

/**
 * Class encapsulating a boolean.
 */
public class SynchBool {
    /**
    * Boolean value.
    */
    public boolean bool;
}
