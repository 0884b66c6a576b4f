/*
 * Derives a device identifier once and keeps it in AppCache.deviceIdCache. IMEI, Android ID,
 * serial and a Build-derived UUID are joined, SHA-1 hashed, hex-encoded and cut to 30 characters.
 * Each source is read inside try/catch, so a failure only drops that part. When nothing is
 * available, or the hash comes out empty, a random id is used instead. Later calls skip all of
 * this while the cache returns a non-empty value.
 */
package app.util2

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import app.cache.AppCache
import com.garrero.app.MyApplication
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

object DeviceIdUtil {

    /**
     * A random UUID of 32 hex digits with no dashes, fixed for the life of this object. It is
     * saved, cut to 30 characters, only when no hash can be made.
     */
    private val fallbackId = UUID.randomUUID().toString().replace("-", "")

    /**
     * UDID= SHA1（IMEI+AndroidID+SerialNumber+HardWareUUID）(30位)
	 * 只需要读取一次，返回缓存的结果
     */
    @Suppress("HardwareIds")
    fun getDeviceId(): String {
        //如果有值，直接返回
        if (AppCache.deviceIdCache.load().isEmpty()) {
            val app = MyApplication.getApp()

            // Any exception while reading the IMEI leaves it empty, so it is simply left out of
            // the joined data.
            val imei = try {
                (app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)?.deviceId ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val androidID = try {
                Settings.Secure.getString(app?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val serial = getSerial()

            /**
             * 由设备参数生成的硬件 UUID
             */
            val hardware = try {
                // The fixed prefix is followed by eight digits, each a Build field length mod 10;
                // for example, a 12-character BOARD adds 2. This string's hash and the serial's
                // hash become the UUID's two 64-bit halves.
                val buildInfoId = "3883756" + (Build.BOARD.length % 10) +
                        (Build.BRAND.length % 10) +
                        (Build.DEVICE.length % 10) +
                        (Build.HARDWARE.length % 10) +
                        (Build.ID.length % 10) +
                        (Build.MODEL.length % 10) +
                        (Build.PRODUCT.length % 10) +
                        (getSerial().length % 10)

                UUID(
                    buildInfoId.hashCode().toLong(),
                    getSerial().hashCode().toLong()
                ).toString().replace("-", "")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            // Only non-empty parts are appended, and each one except the hardware part is followed
            // by '|'. For example, with only IMEI and Android ID present, the data is
            // "imei|androidID|".
            val data = StringBuilder().let {
                if (!imei.isNullOrEmpty()) {
                    it.append(imei).append("|")
                }
                if (androidID.isNotEmpty()) {
                    it.append(androidID).append("|")
                }
                if (serial.isNotEmpty()) {
                    it.append(serial).append("|")
                }
                if (hardware.isNotEmpty()) {
                    it.append(hardware)
                }

                var des: String = fallbackId
                if (it.isNotEmpty()) {
                    try {
                        des = toHexString(sha1(it.toString()))
                        if (des.isEmpty()) des = fallbackId
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                //转成30位字符
                if (des.length > 30) {
                    // SHA-1 gives 40 hex digits and the fallback gives 32, so both are cut to
                    // their first 30.
                    des = des.substring(0, 30)
                }
                //缓存
                AppCache.deviceIdCache.save(des)
            }
        }
        //读取缓存
        return AppCache.deviceIdCache.load()
    }

    //sha1 16进制串
    private fun toHexString(b: ByteArray): String {
        val hexString = StringBuilder()
        for (i in b.indices) {
            // Masking with 0xFF turns a signed byte into 0..255. Values under 0x10 get a leading
            // zero so each byte gives two digits; for example, -1 becomes FF and 5 becomes 05.
            val plainText = b[i].toInt() and 0xFF
            if (plainText < 0x10) {
                hexString.append('0')
            }
            hexString.append(Integer.toHexString(plainText))
        }
        return hexString.toString().toUpperCase(Locale.CHINA)
    }

    /**
     * 取得SHA1信息摘要
     */
    private fun sha1(string: String): ByteArray {
        try {
            //创建具有指定算法名称的信息摘要
            val md = MessageDigest.getInstance("SHA1")
            //使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            md.reset()
            val charset = Charset.forName("UTF-8")
            md.update(string.toByteArray(charset))
            return md.digest()
        } catch (e: Exception) {
            // An empty array hex-encodes to an empty string, which makes getDeviceId use
            // fallbackId.
            return "".toByteArray()
        }
    }

	/**
     * 返回设备的序列号
	 */
    private fun getSerial(): String {
        // A failure reading Build.SERIAL yields an empty string, so the serial part is left out.
        return try {
            Build.SERIAL ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

}
