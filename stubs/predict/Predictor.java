// Stand-in for the screen host subtype DispatchTask kind 21 is handed (library role not identified), under the name
// its callers use.
package predict;

public class Predictor extends screens.ScreenHost {
}
