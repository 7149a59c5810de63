// Stand-in for the host platform's OperationResult (not the real platform).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    /** Adds an error line; a result holding a fatal error is not successful. */
    public void addErrorInfo(String level, String message) {
        errors.add(level + ": " + message);
        if ("FatalError".equals(level)) {
            success = false;
        }
    }

    public List<String> getAllErrorInfo() { return errors; }

    @Override
    public String toString() { return (success ? "success" : "failed") + (message == null ? "" : " " + message) + " " + errors; }
}
