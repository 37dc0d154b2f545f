/*
 * Groups a service name, a package name and an Android Intent, each behind a plain getter and
 * setter.
 */
package com.torbero.seer.entity;

import android.content.Intent;

public class ServiceInfo {

    private String serviceName;

    private String pkgName;

    /**
     * The setter keeps the Intent reference it is given, so later changes to that object show
     * through getIntent.
     */
    private Intent intent;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }


}
