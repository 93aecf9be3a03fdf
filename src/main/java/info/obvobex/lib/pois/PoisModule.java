package info.obvobex.lib.pois;

import info.obvobex.lib.pois.api.ApiPoiRepository;
import info.obvobex.lib.pois.data.PoiGroupRepository;
import info.obvobex.lib.pois.data.PoiRepository;
import info.obvobex.lib.pois.data.PoisJsonSchemaRepository;

/**
 * Implemented by the application: hands the POI screens their repositories and settings. A Java
 * interface, so that the app overrides {@code getPoiRepository()} while Kotlin callers read
 * {@code poiRepository}.
 */
public interface PoisModule {
    PoiGroupRepository getPoiGroupRepository();

    PoiRepository getPoiRepository();

    PoisJsonSchemaRepository getPoisJsonSchemaRepository();

    ApiPoiRepository getApiPoiRepository();

    PoiConfig getPoiConfig();
}
