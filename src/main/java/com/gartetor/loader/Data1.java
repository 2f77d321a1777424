package com.gartetor.loader;

import com.elnoren.mobile.study.model.Data;

/**
 * Envelope with a single-object payload; one shape with Data.
 */
public class Data1<T> extends Data<T> {
}
