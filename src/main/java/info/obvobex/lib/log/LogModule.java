package info.obvobex.lib.log;

/**
 * Implemented by the application: hands the library code its logger. A Java interface, so that the app
 * overrides {@code getLogger()} while Kotlin callers read {@code logger}.
 */
public interface LogModule {
    Logger getLogger();
}
