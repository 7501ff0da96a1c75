// Stand-in for the options object handed to a broadcast receiver's background job (its library class is not
// known); callers only pass it on.
package flows;

public class FlowOptions {
}
