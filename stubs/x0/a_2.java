// Stand-in for credentials-play-services' failure delivery runnable of the sign-in-intent controller, under the
// name its callers use: hands the error to the controller's callback.
package x0;

public final class a_2 implements Runnable {
    private final b_2 controller;
    private final p0.e_2 error;

    public a_2(b_2 controller, p0.e_2 error, int kind) {
        this.controller = controller;
        this.error = error;
    }

    @Override
    public void run() {
        controller.deliver(error);
    }
}
