// Stand-in for Firebase's UserAgentPublisher, under the name its callers use: a = getUserAgent.
package q9;

public class b_2 {
    public final String userAgent;

    public b_2(String userAgent) {
        this.userAgent = userAgent;
    }

    public String a() {
        return userAgent;
    }
}
