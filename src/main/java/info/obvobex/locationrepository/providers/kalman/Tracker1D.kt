package info.obvobex.locationrepository.providers.kalman

import kotlin.math.sqrt

/**
 * One-dimensional Kalman filter over position and velocity with a constant time step. Noises are
 * standard deviations in the position's unit; the process noise is the random acceleration
 * allowed per step.
 */
class Tracker1D(private val timeStep: Double, processNoise: Double) {
    private val q = processNoise * processNoise

    var position = 0.0
        private set
    private var velocity = 0.0

    // Covariance of (position, velocity).
    private var p00 = 0.0
    private var p01 = 0.0
    private var p11 = 0.0

    /** Standard deviation of the position estimate. */
    val accuracy: Double
        get() = sqrt(p00)

    fun setState(position: Double, velocity: Double, noise: Double) {
        this.position = position
        this.velocity = velocity
        p00 = noise * noise
        p01 = 0.0
        p11 = noise * noise
    }

    fun predict(acceleration: Double) {
        val dt = timeStep
        position += velocity * dt + acceleration * dt * dt / 2
        velocity += acceleration * dt
        // P = F P F' + Q with F = [1 dt; 0 1] and Q from a random acceleration over dt.
        p00 += dt * (2 * p01 + dt * p11) + q * dt * dt * dt * dt / 4
        p01 += dt * p11 + q * dt * dt * dt / 2
        p11 += q * dt * dt
    }

    fun update(measuredPosition: Double, noise: Double) {
        val s = p00 + noise * noise
        val k0 = p00 / s
        val k1 = p01 / s
        val innovation = measuredPosition - position
        position += k0 * innovation
        velocity += k1 * innovation
        p11 -= k1 * p01
        p01 -= k0 * p01
        p00 -= k0 * p00
    }
}
