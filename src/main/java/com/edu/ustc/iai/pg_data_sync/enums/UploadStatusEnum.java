/*
 * Three upload states for data: not uploaded, uploading, uploaded.
 */
package com.edu.ustc.iai.pg_data_sync.enums;

public enum UploadStatusEnum {
    UN_UPLOAD, UPLOADING, UPLOADED
}
