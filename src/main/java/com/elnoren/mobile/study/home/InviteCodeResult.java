package com.elnoren.mobile.study.home;

/**
 * Reply to an invite-code verify: result (1 the code is now the user's active one) and message.
 */
public class InviteCodeResult {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
