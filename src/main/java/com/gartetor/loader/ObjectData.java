package com.gartetor.loader;

import com.elnoren.mobile.study.model.Data;

/**
 * Envelope with a single-object payload; one shape with Data.
 */
public class ObjectData<T> extends Data<T> {
}
