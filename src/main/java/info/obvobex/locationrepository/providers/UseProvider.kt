package info.obvobex.locationrepository.providers

/**
 * Which Android providers feed the locations: satellites, network, or both.
 */
enum class UseProvider {
    GPS,
    NET,
    GPS_AND_NET
}
