package com.torletro.beautycircle.utility;

/**
 * The horoscope signs, in the order of the server's horoscope lists.
 */
public final class HoroscopeUtils {
    private HoroscopeUtils() {
    }

    public static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
            "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
}
