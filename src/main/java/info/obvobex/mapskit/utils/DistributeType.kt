package info.obvobex.mapskit.utils

/**
 * Which mobile services the build is distributed with, and so which map renderer it uses.
 */
enum class DistributeType {
    GOOGLE_SERVICES,
    HUAWEI_SERVICES
}
