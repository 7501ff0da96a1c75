// Stand-in for a library transport that sends one wrapped buffer per request and attempt (real name unknown),
// under the name its callers use: e = send.
package k4;

public interface q_2 {
    void e(n4.a_2 request, int requestId, int attempt);
}
