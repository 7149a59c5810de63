// Stand-in for the host platform's Log (not the real platform).
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) { this.name = name; }

    public void info(String format, Object... args) {
        System.err.println("INFO " + name + " " + format.replace("{}", args.length > 0 ? String.valueOf(args[0]) : ""));
    }
}
