package com.garbenia.booking.model;

/**
 * One file part of a multipart upload: the file name, its bytes, the form field it is sent
 * under, and its content type.
 */
public class FormFile {
    private String fileName;
    private byte[] data;
    private String parameterName;
    private String contentType;

    public FormFile(String fileName, byte[] data, String parameterName, String contentType) {
        this.fileName = fileName;
        this.data = data;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
