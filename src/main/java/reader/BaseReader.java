package reader;

/** The base of the reader drivers. */
public abstract class BaseReader {
}
