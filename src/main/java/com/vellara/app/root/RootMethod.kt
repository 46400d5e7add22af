package com.vellara.app.root

/**
 * How commands reach a root shell, as the backend names it on the wire.
 */
sealed class RootMethod(val wireValue: String) {
    /** No root: every command fails. */
    data object None : RootMethod("none")

    /** `su -c` on the device itself. */
    data object Su : RootMethod("su")

    /**
     * su reached through adb over TCP on 127.0.0.1 ([DadbExecutor]); [port] is the one the plan
     * named, tried before the candidate ports. `RootMethod.SuDirectDadb` alone means no preferred
     * port.
     */
    open class SuDirectDadb(val port: Int? = null) : RootMethod("su_direct_dadb") {
        companion object : SuDirectDadb()
    }

    companion object {
        /** Unknown names mean no root. */
        fun fromWire(wire: String?, port: Int?): RootMethod = when (wire) {
            Su.wireValue -> Su
            SuDirectDadb.wireValue -> SuDirectDadb(port)
            else -> None
        }
    }
}
