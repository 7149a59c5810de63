// Stand-in for the host platform's field tip (not the real platform).
package kd.bos.form;

public class FieldTip {
    public enum FieldTipsLevel { Info, Warning, Error }

    public enum FieldTipsTypes { backCard, others }

    private final FieldTipsLevel level;
    private final FieldTipsTypes type;
    private final String fieldKey;
    private final String content;
    private boolean success;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String content) {
        this.level = level;
        this.type = type;
        this.fieldKey = fieldKey;
        this.content = content;
    }

    public void setSuccess(boolean success) { this.success = success; }
    public boolean isSuccess() { return success; }
    public FieldTipsLevel getLevel() { return level; }
    public String getFieldKey() { return fieldKey; }
    public String getContent() { return content; }

    @Override
    public String toString() { return fieldKey + " " + level + (success ? " success" : " " + content); }
}
