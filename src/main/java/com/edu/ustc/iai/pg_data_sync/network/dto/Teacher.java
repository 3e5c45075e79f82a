/*
 * Only the display name is mapped; Gson ignores any other keys in the teacher JSON.
 */
package com.edu.ustc.iai.pg_data_sync.network.dto;

/**
 * The signed-in teacher.
 */
public class Teacher {

    private String teacherName;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
