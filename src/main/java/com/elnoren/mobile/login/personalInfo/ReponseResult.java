package com.elnoren.mobile.login.personalInfo;

import com.gartetor.to.TData;

/**
 * Reply of a passport query: result and error message.
 */
public class ReponseResult extends TData<Object> {
}
