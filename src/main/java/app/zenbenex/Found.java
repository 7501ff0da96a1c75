package app.zenbenex;

public abstract class Found {
   /**
    * Set once, when the class is initialized, from IsAndroidCheck.ANDROID_VM.
    */
   public static final rc.j_2 isAndroid = oa.d_2.z(IsAndroidCheck.ANDROID_VM);
}
