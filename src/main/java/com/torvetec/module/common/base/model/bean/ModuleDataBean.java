package com.torvetec.module.common.base.model.bean;

import java.util.List;

/**
 * A module of the content server, read from JSON with Gson: its child modules and its contents.
 */
public class ModuleDataBean {
    private int moduleId;
    private String moduleName;
    private List<ModuleDataBean> childmodules;
    private List<ContentBean> contents;
    /** 1 marks the child module shown first. */
    private int firstScreen;

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public List<ModuleDataBean> getChildmodules() {
        return childmodules;
    }

    public List<ContentBean> getContents() {
        return contents;
    }

    public int getFirstScreen() {
        return firstScreen;
    }
}
