package unnamed

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import com.example.new_sonic.Utils
import java.io.File

// Reads the device's MAC address from one source per method (commands, system files, properties,
// framework services). Every method gives "" when its source has nothing or cannot be read.
class MacAddressHelper(private val context: Context) {
    private val macRegex = Regex("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")

    private inline fun read(block: () -> String?): String = try {
        block()?.trim() ?: ""
    } catch (e: Exception) {
        ""
    }

    private fun runCommand(command: String): String =
        read { Runtime.getRuntime().exec(command).inputStream.bufferedReader().use { it.readText() } }

    // The first "link/ether" address that `ip link` lists.
    fun getMacViaIpCommand(): String =
        Regex("link/ether (\\S+)").find(runCommand("ip link"))?.groupValues?.get(1) ?: ""

    // The first hardware address in the kernel's ARP table (4th column of /proc/net/arp).
    fun getMacFromArp(): String = read {
        File("/proc/net/arp").readLines().drop(1).firstOrNull()?.split(Regex("\\s+"))?.getOrNull(3)
    }

    // MediaTek NVRAM keeps the Wi-Fi MAC at byte 4 of its WIFI record.
    fun getMacFromNvram(): String = readBinaryMacFile("/data/nvram/APCFG/APRDEB/WIFI", 4)

    // The factory addresses that only privileged apps may read (hidden WifiManager API).
    fun getPrivilegedMac(): String = read {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE)!!
        (wifi.javaClass.getMethod("getFactoryMacAddresses").invoke(wifi) as Array<*>).firstOrNull()?.toString()
    }

    fun getSamsungMac(): String = getSystemProperty("ril.wifi_macaddr")

    // Qualcomm's persist file holds lines such as "Intf0MacAddress=001122AABBCC".
    fun getQualcommMac(): String = read {
        Regex("Intf0MacAddress=([0-9A-Fa-f]{12})").find(File("/persist/wlan_mac.bin").readText())
            ?.groupValues?.get(1)?.chunked(2)?.joinToString(":")
    }

    fun readMacFromPersist(): String = readMacFromFile("/persist/wifi/.macaddr")

    @Suppress("DEPRECATION")
    fun getViaWifiManager(): String = read {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress
    }

    fun getViaNetworkInterface(interfaceName: String): String = Utils.getMACAddress(interfaceName)

    fun readMacFromSystemFile(interfaceName: String): String = readMacFromFile("/sys/class/net/$interfaceName/address")

    // The first MAC address written in a text file.
    fun readMacFromFile(path: String): String = read { macRegex.find(File(path).readText())?.value }

    // Six raw bytes at the given offset of a binary file.
    fun readBinaryMacFile(path: String, offset: Int = 0): String = read {
        File(path).readBytes().drop(offset).take(6).takeIf { it.size == 6 }?.joinToString(":") { "%02X".format(it) }
    }

    // The first MAC address a shell command prints.
    fun getMacFromCommand(command: String): String = macRegex.find(runCommand(command))?.value ?: ""

    fun readBluetoothMac(): String = read { Settings.Secure.getString(context.contentResolver, "bluetooth_address") }

    fun getSystemProperty(key: String): String = read {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    }
}
