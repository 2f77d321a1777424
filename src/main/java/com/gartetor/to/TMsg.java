package com.gartetor.to;

/**
 * Envelope of a reply: result, error message and data.
 */
public class TMsg<T> extends TData<T> {
}
