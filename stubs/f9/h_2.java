// Stand-in for Firebase's HeartBeatController, under the name its callers use.
package f9;

public interface h_2 {
}
