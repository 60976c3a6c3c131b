package com.example.new_sonic

import java.net.Inet4Address
import java.net.NetworkInterface

// Network identifiers read through java.net.NetworkInterface; each gives "" when there is none.
object Utils {
    // Hardware address of the named interface as "AA:BB:CC:DD:EE:FF".
    fun getMACAddress(interfaceName: String): String = try {
        NetworkInterface.getByName(interfaceName)?.hardwareAddress
            ?.joinToString(":") { "%02X".format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }

    // First non-loopback address of the asked family; an IPv6 address loses its "%zone" suffix.
    fun getIPAddress(useIPv4: Boolean): String = try {
        NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && (it is Inet4Address) == useIPv4 }
            ?.hostAddress?.substringBefore('%') ?: ""
    } catch (e: Exception) {
        ""
    }
}
