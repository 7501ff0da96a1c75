package device;

/**
 * The device description CoreConfig keeps as memoryInfo. Nothing in the project reads a member of
 * it; CoreConfig only stores it.
 */
public final class ContextFactory {
}
