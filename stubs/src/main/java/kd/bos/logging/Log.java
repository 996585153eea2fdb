// Stand-in of the host platform: a logger that writes to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void warn(Object message) {
        System.err.println("WARN " + name + ": " + message);
    }
}
