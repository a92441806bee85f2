package com.pelnerel.dvi

import android.os.Looper
import com.google.gson.JsonParser
import dvistub.DviServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Paths

/**
 * The stand-in server (stubs/server), started once for the run, with the app's settings pointed at
 * it: RetrofitClient keeps the base URL it is first built with.
 */
object StandIn {
    val server: DviServer by lazy {
        DviServer(Paths.get("stubs/server/data"), 0).also {
            it.start()
            val base = "http://127.0.0.1:${it.port}"
            System.setProperty("dvi.api.url", "$base/ServiceApi/api/")
            System.setProperty("dvi.s3.endpoint", base)
            System.setProperty("dvi.probe.host", "127.0.0.1")
            System.setProperty("dvi.probe.port", it.port.toString())
        }
    }

    /** Puts the server's data back as its data file has it, and empties its S3. */
    fun reset() {
        val fresh = JsonParser.parseString(File("stubs/server/data/dvi.json").readText()).asJsonObject
        synchronized(server.data) {
            server.data.keySet().toList().forEach { server.data.remove(it) }
            fresh.entrySet().forEach { server.data.add(it.key, it.value) }
        }
        server.s3.clear()
    }

    /** Runs the main looper until the condition holds: replies arrive from OkHttp's threads. */
    fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
