package com.renrefen.libgopeed;

/**
 * Invoke result  callback
 */
public interface InvokeResultListener {
    /** The kernel's JSON answer to the invokeAsync call with this callback id. */
    void onInvokeResult(long callback, String result);
}
