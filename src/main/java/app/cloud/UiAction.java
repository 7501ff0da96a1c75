package app.cloud;

/** UI-dispatcher actions by kind; kind 2 marks the sharing card as showing once the ask was shown. */
public final class UiAction implements Runnable {
    public final UiDispatcher ui;
    public final int kind;

    public UiAction(UiDispatcher ui, int kind) {
        this.ui = ui;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ui.cardVisible = true;
        }
    }
}
