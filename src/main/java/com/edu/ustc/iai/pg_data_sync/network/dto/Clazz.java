package com.edu.ustc.iai.pg_data_sync.network.dto;

/**
 * A class of the school, as the platform serves it.
 */
public class Clazz {

    private String id;
    private String className;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
