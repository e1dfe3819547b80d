package com.renrefen.libgopeed;

/**
 * Invoke result  callback
 */
public interface InvokeResultListener {
}
