package com.elnoren.mobile.editor.bean;

/**
 * What the rich editor keeps of a note: its id, the editor content and the summary.
 */
public class EditorData {
    private String id;
    private String content;
    private String describe;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }
}
