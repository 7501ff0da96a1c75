// Stand-in for Play Integrity's IntegrityManager, under the name its callers use: a = requestIntegrityToken.
// Play Integrity is not available here: every request's task fails with the API's "not available" error (-1).
package h8;

public class b_2 {
    public f8.p_2 a(i_2 request) {
        f8.p_2 task = new f8.p_2();
        task.n(new Exception("-1: Integrity API error (-1): Integrity API is not available."));
        return task;
    }
}
