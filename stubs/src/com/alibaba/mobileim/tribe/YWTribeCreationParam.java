// Stand-in for Alibaba OpenIM's YWTribeCreationParam: name, notice and members of a tribe to create.
package com.alibaba.mobileim.tribe;

import java.util.List;

public class YWTribeCreationParam {

    private List<String> users;
    private String notice;
    private String tribeName;

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public String getTribeName() {
        return tribeName;
    }
}
