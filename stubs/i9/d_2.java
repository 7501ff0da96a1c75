// Stand-in for Firebase's FirebaseInstallations, under the name its callers use: d = getToken, c = getId. Play
// services are not available here, so both tasks fail.
package i9;

public class d_2 implements e_2 {
    public f8.p_2 d() {
        f8.p_2 task = new f8.p_2();
        task.n(new java.io.IOException("FIS unavailable"));
        return task;
    }

    public f8.p_2 c() {
        f8.p_2 task = new f8.p_2();
        task.n(new java.io.IOException("FIS unavailable"));
        return task;
    }
}
