package com.torvetec.module.figureedit.bean;

/**
 * A mould category: a child module of the catalog.
 */
public class CatalogBean {
    public int moduleId;
    public String name;

    public CatalogBean(int moduleId, String name) {
        this.moduleId = moduleId;
        this.name = name;
    }
}
