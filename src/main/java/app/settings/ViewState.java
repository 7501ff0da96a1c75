/*
 * A mutable holder for a count and two flags, all zero or false after either constructor.
 */
package app.settings;

public final class ViewState {
  public int count;
  public boolean enabled;
  public boolean active;

  public ViewState() {
    count = 0;
    enabled = false;
    active = false;
  }

  public ViewState(int ignored) {}
}
