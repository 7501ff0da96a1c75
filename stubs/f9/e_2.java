// Stand-in for Firebase's DefaultHeartBeatController, under the name its callers use: a_3 = the storage provider.
package f9;

public class e_2 implements h_2 {
    public final h9.a_2 a_3;

    public e_2(h9.a_2 storage) {
        this.a_3 = storage;
    }
}
