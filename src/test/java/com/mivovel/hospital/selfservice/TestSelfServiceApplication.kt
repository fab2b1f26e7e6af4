package com.mivovel.hospital.selfservice

/**
 * Robolectric's stand-in for the device's runtime, taken in place of SelfServiceApplication: on
 * Android, Retrofit hands its answers to the main thread; it knows Android by java.vm.name.
 */
class TestSelfServiceApplication : SelfServiceApplication() {
    override fun onCreate() {
        // Set before super.onCreate() so anything built there already sees Android.
        System.setProperty("java.vm.name", "Dalvik")
        super.onCreate()
    }
}
