/*
 * Reader connection settings that cannot change once built; the private constructor makes
 * createDefault the only way to get one.
 */
package config;

public class ReaderConfig {
    private final String uart;
    private final int initMode;

    private ReaderConfig(String uart, int initMode) {
        this.uart = uart;
        this.initMode = initMode;
    }

    public static ReaderConfig createDefault() {
        // Fixed values, so every config this class builds opens the same port with the same mode.
        return new ReaderConfig("/dev/ttyS1", 0);
    }

    /** The serial port that the module is opened on. */
    public String getUart() {
        return uart;
    }

    public int getInitMode() {
        return initMode;
    }
}
