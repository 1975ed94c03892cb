/*
 * Stateless helpers. They read the app's version name and the device's identifiers and
 * connectivity from Android services, check number strings, build the MD5 request secret from an
 * IMEI and a time, and format timestamps. They also map place type codes to names and icons and
 * turn Mongolian Cyrillic text into lowercase Latin. The only shared data are the constants and
 * the transliteration table.
 */
package mn.btgt.navigator.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mn.btgt.navigator.R;

/**
 * Helpers shared by the screens, the service and CustomRequest.
 */
public class StaticLib {
    /** The version name that the manifest carries. */
    public static final String appV = "1.0";
    /** Preference keys of the last data update: its date and its row count. */
    public static final String LAST_UPDATE = "LAST_UPDATE";
    public static final String LAST_UPDATE_CC = "LAST_UPDATE_CC";

    /**
     * Applied in this order by unicodeStrLowerABC. Every replacement is Latin, so no pair rewrites
     * the output of an earlier one, and only lowercase letters are needed because the text is
     * lowered first.
     */
    private static final String[][] CYRILLIC_LATIN = {
            {"а", "a"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"д", "d"}, {"е", "ye"}, {"ё", "yo"},
            {"ж", "j"}, {"з", "z"}, {"и", "i"}, {"й", "i"}, {"к", "k"}, {"л", "l"}, {"м", "m"},
            {"н", "n"}, {"о", "o"}, {"ө", "u"}, {"п", "p"}, {"р", "r"}, {"с", "s"}, {"т", "t"},
            {"у", "u"}, {"ү", "u"}, {"ф", "f"}, {"х", "h"}, {"ц", "ts"}, {"ч", "ch"}, {"ш", "sh"},
            {"щ", "sh"}, {"ъ", ""}, {"ы", "y"}, {"ь", "i"}, {"э", "e"}, {"ю", "yu"}, {"я", "ya"}};

    /**
     * Falls back to appV when the package lookup throws.
     */
    public static String myAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return appV;
        }
    }

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // API 26 and later read the IMEI with getImei, earlier levels with the older getDeviceId.
        if (Build.VERSION.SDK_INT >= 26) {
            return tm.getImei();
        }
        return tm.getDeviceId();
    }

    public static String getAndroiId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network at all, as when a test sets it to null.
        return info != null && info.isConnected();
    }

    /** Digits only, e.g. an IMEI. */
    public static boolean isNumber(String s) {
        // matches needs the whole string to fit, so an empty string, "-1" or "12a" gives false.
        return s != null && s.matches("\\d+");
    }

    /** A whole number that Integer.parseInt reads, e.g. the error codes "3" and "-11". */
    public static boolean isNumeric(String s) {
        // At most nine digits keeps the value below Integer.MAX_VALUE (2147483647), so "999999999"
        // passes and "1234567890" fails before parseInt could overflow.
        return s != null && s.matches("-?\\d{1,9}");
    }

    /** The request secret: the hex MD5 digest of the IMEI followed by the request time. */
    public static String getSecretCode(String imei, String time) {
        try {
            // MD5 gives 16 bytes, so the hex string is always 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest((imei + time).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a Byte prints two digits, adding 256 to a negative value: 0x0f gives
                // "0f", -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String longToStrDate(long time) {
        // Formats in the device's time zone with the yyyy-MM-dd HH:mm pattern on a 24-hour clock;
        // a new formatter per call means callers on different threads never share one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /** Place type codes, as the stored places use them, and their names. */
    public static SparseArray<String> get_place_types() {
        // Codes without an entry, such as 8 or 999, give null from get; getIcon knows the same
        // codes plus 999.
        SparseArray<String> types = new SparseArray<String>();
        types.put(3, "Аймгийн төв");
        types.put(4, "Сумын төв");
        types.put(5, "Хийд, дурсгалт газар");
        types.put(6, "Гүүр, гарам");
        types.put(7, "Худаг, булаг");
        types.put(9, "Тосгон, баг");
        types.put(10, "Амралтын газар");
        types.put(11, "Уурхай");
        types.put(12, "Хилийн боомт");
        types.put(13, "Хоолны газар");
        types.put(14, "Рашаан");
        types.put(15, "Зочид буудал");
        types.put(25, "Шатахуун түгээх станц");
        types.put(26, "Хийн түгээх станц");
        types.put(27, "Нисэх буудал");
        types.put(30, "Тусгай хамгаалалттай газар");
        types.put(31, "Уул, оргил");
        return types;
    }

    public static int getIcon(int type) {
        switch (type) {
            case 3: return R.drawable.icon_province;
            case 4: return R.drawable.icon_district;
            case 5: return R.drawable.icon_monastery;
            case 6: return R.drawable.icon_bridge;
            case 7: return R.drawable.icon_well;
            case 9: return R.drawable.icon_village;
            case 10: return R.drawable.icon_resort;
            case 11: return R.drawable.icon_mine;
            case 12: return R.drawable.icon_border;
            case 13: return R.drawable.icon_food;
            case 14: return R.drawable.icon_spa;
            case 15: return R.drawable.icon_hotel;
            case 25: return R.drawable.icon_fuel;
            case 26: return R.drawable.icon_gas;
            case 27: return R.drawable.icon_airport;
            case 30: return R.drawable.icon_protected;
            case 31: return R.drawable.icon_peak;
            case 999: return R.drawable.icon_vehicle;
            // Any code not listed gets the generic place icon.
            default: return R.drawable.icon_place;
        }
    }

    /** Lower case, with Mongolian Cyrillic letters written in Latin ones: "Алтай" gives "altai". */
    public static String unicodeStrLowerABC(String s) {
        // Null becomes an empty string rather than failing.
        if (s == null) {
            return "";
        }
        String lower = s.toLowerCase();
        for (String[] pair : CYRILLIC_LATIN) {
            // Letters outside the table, such as Latin ones and digits, stay as they are; e.g.
            // "Өлгий" lowers to "өлгий" and becomes "ulgii" (ө to u, л to l, г to g, и and й to
            // i).
            lower = lower.replace(pair[0], pair[1]);
        }
        return lower;
    }
}
