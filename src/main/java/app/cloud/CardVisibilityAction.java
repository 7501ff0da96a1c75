package app.cloud;

/** Shows or hides the sharing card, posted to the UI dispatcher. */
public final class CardVisibilityAction implements Runnable {
    public final boolean visible;
    public final UiDispatcher ui;

    public CardVisibilityAction(boolean visible, UiDispatcher ui) {
        this.visible = visible;
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.cardVisible = visible;
    }
}
