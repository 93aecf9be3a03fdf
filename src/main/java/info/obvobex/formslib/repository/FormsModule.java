package info.obvobex.formslib.repository;

/**
 * Implemented by the application: hands the library code the forms repository. A Java interface, so that the
 * app overrides {@code getFormsRepository()} while Kotlin callers read {@code formsRepository}.
 */
public interface FormsModule {
    FormsRepository getFormsRepository();
}
