/*
 * Stand-in for the device framework's android.net.wifi.WifiGlobal, which no registry serves.
 * It holds only what NetworkSettingsProvider calls, and reports the carrier from the SIM.
 */
package android.net.wifi;

import android.content.Context;
import android.telephony.TelephonyManager;

public class WifiGlobal {
	public enum AlmeroWifiVendor { VENDOR_SKT, VENDOR_KT, VENDOR_LGU }

	/** The carrier of the device's SIM (MCC+MNC), or null for no SIM or another carrier. */
	public static AlmeroWifiVendor getGuaranteedVendor(Context context) {
		TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
		String operator = (telephony == null) ? null : telephony.getSimOperator();
		if ("45005".equals(operator)) {
			return AlmeroWifiVendor.VENDOR_SKT;
		} else if ("45008".equals(operator)) {
			return AlmeroWifiVendor.VENDOR_KT;
		} else if ("45006".equals(operator)) {
			return AlmeroWifiVendor.VENDOR_LGU;
		}
		return null;
	}
}
