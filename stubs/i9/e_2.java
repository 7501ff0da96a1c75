// Stand-in for Firebase's FirebaseInstallationsApi, under the name its callers use.
package i9;

public interface e_2 {
}
