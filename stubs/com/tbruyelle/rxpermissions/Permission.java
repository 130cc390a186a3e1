// Stand-in for RxPermissions' Permission (RxPermissions 0.9 is not served): the answer for one
// permission.
package com.tbruyelle.rxpermissions;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return name + (granted ? " granted" : " denied");
    }
}
