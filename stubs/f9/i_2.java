// Stand-in for Firebase's HeartBeatInfoStorage, under the name its callers use: a = its preferences,
// g(now) = whether a heartbeat is due today, d(now) = today's date text, f(date) = record it as sent.
package f9;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class i_2 {
    public final SharedPreferences a;

    public i_2(SharedPreferences preferences) {
        this.a = preferences;
    }

    public boolean g(long now) {
        return !d(now).equals(a.getString("last-used-date", null));
    }

    public String d(long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(now));
    }

    public void f(String date) {
        a.edit().putString("last-used-date", date).apply();
    }
}
