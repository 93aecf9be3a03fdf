package info.obvobex.lib.jobs.repository;

import info.obvobex.apirepository.ApiJobsRepository;

/**
 * Implemented by the application: hands the jobs screens their repositories. A Java interface, so that
 * the app overrides {@code getJobsRepository()} while Kotlin callers read {@code jobsRepository}.
 */
public interface JobsModule {
    JobsRepository getJobsRepository();

    JobStatusesRepository getJobStatusesRepository();

    JobTypesRepository getJobTypesRepository();

    JobsJsonSchemaRepository getJobsJsonSchemaRepository();

    UsersRepository getUsersRepository();

    ApiJobsRepository getApiJobsRepository();

    /** Forgets the order the user gave the jobs list. */
    void resetJobsOrder();
}
