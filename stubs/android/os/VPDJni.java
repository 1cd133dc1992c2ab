/*
 * Stand-in for the TV device's native vital-product-data interface (android.os.VPDJni), which
 * only exists on the device's firmware. No JNI here: it returns the bytes of the Android system
 * properties that hold the same facts.
 */
package android.os;

public class VPDJni {

	public byte[] getDeviceid() {
		return SystemProperties.get("ro.serialno").getBytes();
	}

	public byte[] getSoftVersion() {
		return SystemProperties.get("ro.build.version.incremental").getBytes();
	}
}
