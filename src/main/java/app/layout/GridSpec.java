/*
 * Holds grid layout settings plus an ErrorReporter, with the constructor assigning each argument
 * to a public final field and doing no validation.
 */
package app.layout;

import reporting.ErrorReporter;

public final class GridSpec {
    public final int columns;
    public final int[] sizes;
    public final int rows;
    public final int paddingLeft;
    public final int paddingTop;
    public final int spacing;
    public final int depth;

    public final ErrorReporter theme;

    /**
     * The parameters put rows before sizes, unlike the field order, so callers must pass rows
     * third and sizes fourth.
     */
    public GridSpec(int columns, int rows, int[] sizes, int paddingLeft, int paddingTop, int spacing, int depth, ErrorReporter theme) {
        this.columns = columns;
        this.sizes = sizes;
        this.rows = rows;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.spacing = spacing;
        this.depth = depth;
        this.theme = theme;
    }

}
