/*
 * start registers an accelerometer listener at UI rate and keeps the callback; stop unregisters it
 * and drops the callback. Each reading is turned into g-force and checked against the threshold
 * and the interval. On a shake, the repository's opened flag is written before the callback runs.
 * The last shake time survives stop and start.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlin.math.sqrt

/**
 * Opens the debugging suite on one shake of the device: while started, an acceleration above
 * SHAKE_THRESHOLD_G (in g) marks the suite as opened and calls onShake, at most once per
 * SHAKE_INTERVAL_MS.
 */
class OneShakeDetector(
    private val application: Application,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) : SensorEventListener {

    private var onShake: (() -> Unit)? = null
    private var lastShakeMillis = 0L

    fun start(onShake: () -> Unit) {
        // Without a sensor service or an accelerometer, start returns before storing the callback,
        // so no shake is ever reported.
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        this.onShake = onShake
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        (application.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(this)
        onShake = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        // For example, x=20, y=15, z=10 gives sqrt(725) ≈ 26.9, or about 2.74 g, which passes. A
        // phone at rest gives about 1 g.
        val gForce = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
        val now = System.currentTimeMillis()
        // Both checks must hold: readings within 1000 ms of the last shake are ignored even above
        // the threshold.
        if (gForce > SHAKE_THRESHOLD_G && now - lastShakeMillis > SHAKE_INTERVAL_MS) {
            lastShakeMillis = now
            debuggingSuiteRepository.setDebuggingSuiteOpened()
            onShake?.invoke()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private companion object {
        const val SHAKE_THRESHOLD_G = 2.7f
        const val SHAKE_INTERVAL_MS = 1_000L
    }
}
