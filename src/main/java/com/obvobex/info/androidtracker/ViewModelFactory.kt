/*
 * Builds the app's ViewModels by matching the requested class against a fixed list and handing
 * each one the repositories it needs. Most repositories are lazy properties, so each is
 * constructed on first use and the same object is reused by later create calls on this factory.
 * Many of them share one AppDB, one retry DAO source and the history event repository held by
 * app.trackerDB. poiModule is the exception: it is built as soon as the factory is.
 */
package com.obvobex.info.androidtracker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvobex.info.androidtracker.api.ApiUsersRepository
import com.obvobex.info.androidtracker.api.PrefsRepository
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.data.LastLocationRepository
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CheckInRepository
import com.obvobex.info.androidtracker.db.DbCustomEventReasonsRepository
import com.obvobex.info.androidtracker.db.DbCustomEventsRepository
import com.obvobex.info.androidtracker.db.FormPictureInfoRepository
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.db.UsersRepository
import com.obvobex.info.androidtracker.dialogs.EventsBottomSheetViewModel
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.new_event.NewEventViewModel
import com.obvobex.info.androidtracker.poi.PoiViewModel
import com.obvobex.info.androidtracker.poi.UploadPoiReposiotry
import com.obvobex.info.androidtracker.settings.SettingsViewModel
import com.obvobex.info.repository.PreferencesRepository

/**
 * Factory to create ViewModels giving the repositories as arguments.
 *
 * All repositories are created lazily.
 *
 * @property app The application that contains all repositories.
 */
class ViewModelFactory(val app: TrackerApp) : ViewModelProvider.Factory {

    /**
     * Constant to manage all data base data.
     */
    private val db: AppDB by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // SYNCHRONIZED lazy: if several threads touch db at once, only one runs getInstance and
        // the rest wait and receive the same AppDB.
        AppDB.getInstance(app)
    }

    /**
     * Built eagerly with the factory. Its poiRepository and poiGroupRepository feed
     * uploadPoiRepository, entityRetryFactory, CheckInListViewModel and NewEventViewModel.
     */
    private val poiModule = PoiModule(app)

    private val uploadPoiRepository: UploadPoiReposiotry by lazy {
        // Combines tracker DB access, the poi module repositories, image and retry DAOs, history
        // events and the API, including its JSON schema repository.
        UploadPoiReposiotry(
            app.trackerDB,
            poiModule.poiRepository,
            poiModule.poiGroupRepository,
            db.poiImageDao(),
            db.retryEntityDao(),
            app.trackerDB.historyEventRepository,
            app.api,
            app.api.poisJsonSchemaRepository
        )
    }

    private val historyEventRepository: HistoryEventRepository by lazy {
        // Reuses the instance owned by app.trackerDB instead of constructing one, so every
        // repository built here records history through that same object.
        app.trackerDB.historyEventRepository
    }

    private val jobsRepository: JobsRepository by lazy {
        // downloadPrefsRepository is declared further down, but both are lazy, so reading it here
        // just initialises it on demand the first time jobsRepository is built.
        JobsRepository(
            db.jobsDao(),
            db.jobStatusesDao(),
            db.jobTypesDao(),
            app,
            app.api.jobsRepository,
            db.retryEntityDao(),
            downloadPrefsRepository,
            db.pendingFormDao(),
        )
    }
    
    private val checkInRepository: CheckInRepository by lazy {
        CheckInRepository(
            db.checkInDao()
        )
    }

    private val userStatusRepository: UserStatusRepository by lazy {
        // Only UserStatusViewModel receives this repository.
        UserStatusRepository(
            userStatusApiRepository = app.api.userStatusApiRepository,
            userStatusDao = db.userStatusDao(),
            userStatusRecordDao = db.userStatusRecordDao(),
            preferences = app.preferences
        )
    }

    /**
     * Factory built from the repositories that handle entity retries.
     */
    val entityRetryFactory: EntityRetryFactory by lazy {
        // Reading this property forces construction of the history, upload, poi, poi group and
        // jobs repositories and their dependencies, including db.
        EntityRetryFactory(
            historyEventRepository,
            uploadPoiRepository,
            poiModule.poiRepository,
            poiModule.poiGroupRepository,
            jobsRepository
        )
    }

    /**
     * The only dependency read from app through a factory method rather than a constructor.
     */
    private val downloadPrefsRepository: DownloadPrefsRepository by lazy { DownloadPrefsRepository.fromContext(app) }

    /**
     * Only EventsBottomSheetViewModel receives this repository.
     */
    private val customEventReasonsRepository : DbCustomEventReasonsRepository by lazy { DbCustomEventReasonsRepository(db.customEventReasonsDao()) }

    private val customEventsRepository : DbCustomEventsRepository by lazy { DbCustomEventsRepository(db.customEventDao()) }

    private val formPictureInfoRepository : FormPictureInfoRepository by lazy {
        // Shares historyEventRepository with the other repositories built here.
        FormPictureInfoRepository(
            app.formsDB,
            historyEventRepository,
            db.formPictureInfoDao()
        )
    }
    
    private val dbUsersRepository: UsersRepository by lazy {
        // Also reads app.preferences, which several other repositories use too.
        UsersRepository(db.usersDao(), app.preferences)
    }

    private val apiUsersRepository: ApiUsersRepository by lazy {
        // Uses the shared API HTTP client and Gson instance.
        ApiUsersRepository(app.api.httpClient, app.api.gson)
    }

    private val lastLocationRepository : LastLocationRepository by lazy {
        LastLocationRepository(app.preferences)
    }

    /**
     * Constructed here, so it is a separate object from poiModule.poiRepository and from
     * app.libraryPoiRepository. Only PoiViewModel uses it.
     */
    private val poiRepository: LibraryPoiRepository by lazy {
        LibraryPoiRepository(
            db.poiDao(),
            db.retryEntityDao(),
            db.poiImageDao(),
            historyEventRepository
        )
    }

    private val poiGroupRepository: LibraryPoiGroupRepository by lazy {
        // Likewise separate from poiModule.poiGroupRepository and used only by PoiViewModel.
        LibraryPoiGroupRepository(
            app,
            db.poiGroupDao(),
            db.retryEntityDao(),
            historyEventRepository
        )
    }

    /**
     * Uses the same API HTTP client and Gson as apiUsersRepository.
     */
    private val preferencesRepository by lazy { PreferencesRepository(app.api.httpClient, app.api.gson) }

    /**
     * Creates and returns a new instance of [modelClass].
     *
     * The method expects modelClass to be the [ViewModel] to create, if it isn't throws an
     * [IllegalArgumentException].
     *
     * The [ViewModel] receives the repositories or the [Application] to build.
     *
     * @param modelClass Class of the [ViewModel] to create.
     * @param T The [ViewModel] class that has the return type.
     * @return Instance of [modelClass]
     * @throws IllegalArgumentException if modelClass isn't the same class as any possible
     *     [ViewModel].
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        

        // Branches are tested top to bottom. isAssignableFrom is true when modelClass is the
        // listed class or one of its supertypes. For example, create(ViewModel::class.java)
        // matches the first branch and returns a MainViewModel. A match means the built object is
        // an instance of modelClass, so the unchecked cast to T holds.
        return when {
            modelClass.isAssignableFrom(MainViewModel::class.java) ->
                MainViewModel(app.preferences, historyEventRepository)

            modelClass.isAssignableFrom(CheckInListViewModel::class.java) ->
                CheckInListViewModel(app.resources, app, poiModule.poiRepository)

            // Each NewEventViewModel receives the same cached check-in, custom event, picture,
            // jobs and poi repositories.
            modelClass.isAssignableFrom(NewEventViewModel::class.java) ->
                NewEventViewModel(
                    app.formsDB,
                    app.trackerDB,
                    checkInRepository,
                    customEventsRepository,
                    formPictureInfoRepository,
                    jobsRepository,
                    poiModule.poiRepository
                )

            // Receives app.libraryPoiRepository, not this factory's poiRepository.
            modelClass.isAssignableFrom(UserStatusViewModel::class.java) -> UserStatusViewModel(
                userStatusRepository,
                app.trackerDB,
                app.libraryPoiRepository
            )

            modelClass.isAssignableFrom(EventsBottomSheetViewModel::class.java) ->
                EventsBottomSheetViewModel(customEventReasonsRepository)

            // userId is read from prefs when the ViewModel is created, so later changes to the
            // stored id don't reach an existing instance. A fresh PrefsRepository is built on
            // every call.
            modelClass.isAssignableFrom(SettingsViewModel::class.java) ->
                SettingsViewModel(
                    userId = app.getPrefs().userID,
                    usersRepository = dbUsersRepository,
                    apiUsersRepository = apiUsersRepository,
                    lastLocationRepository = lastLocationRepository,
                    prefsRepository = PrefsRepository(app)
                )
            
            // Shares jobsRepository, and its lazily built dependencies, with NewEventViewModel.
            modelClass.isAssignableFrom(FormListViewModel::class.java) ->
                FormListViewModel(
                    app.formsDB,
                    jobsRepository
                )

            // The only ViewModel that triggers construction of poiRepository, poiGroupRepository
            // and preferencesRepository.
            modelClass.isAssignableFrom(PoiViewModel::class.java) ->
                PoiViewModel(
                    poiRepository,
                    uploadPoiRepository,
                    app.api.poisJsonSchemaRepository,
                    poiGroupRepository,
                    preferencesRepository
                )
            else -> throw IllegalArgumentException("Unknown view model $modelClass")
        } as T
    }
}
