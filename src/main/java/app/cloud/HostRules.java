package app.cloud;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The built-in hosts of each role and the rules a host name from the signed config must meet.
 * The built-in host is the API's default one (CloudOptions.apiUrl); the models are served from it too.
 */
public final class HostRules {
    public static final List apiHosts = List.of("api.vendor.example");
    public static final List cdnHosts = List.of("api.vendor.example");
    public static final List primaryHosts = apiHosts;

    private static final Pattern HOST = Pattern.compile("^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*(:[0-9]{1,5})?$");

    private HostRules() {
    }

    /** A plain host name, optionally with a port: no scheme, path, user or spaces. */
    public static boolean isAllowedHost(String host) {
        return host != null && HOST.matcher(host).matches();
    }

    public static String toLowerAscii(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** The URL when it is an absolute https URL with an allowed host, else null. */
    public static URI parseHttpsUrl(String s) {
        try {
            URI uri = new URI(s);
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getRawAuthority() != null && uri.getRawUserInfo() == null
                    && isAllowedHost(uri.getRawAuthority()) ? uri : null;
        } catch (Exception e) {
            return null;
        }
    }
}
