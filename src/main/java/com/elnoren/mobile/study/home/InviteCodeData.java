package com.elnoren.mobile.study.home;

import java.util.List;

/**
 * The user's invite codes (home configs).
 */
public class InviteCodeData {
    private List<InviteCode> list;

    public List<InviteCode> getList() {
        return list;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }
}
