package com.elnoren.mobile.login.personalInfo;

import com.gartetor.to.TData;

/**
 * Reply of changing the bound phone number: result and error message.
 */
public class PhoneEditResult extends TData<Object> {
}
