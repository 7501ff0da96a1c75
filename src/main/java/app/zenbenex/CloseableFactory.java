package app.zenbenex;

/** Opens the resource that SupportUtils.useCloseableSuspend hands over (called on the IO dispatcher). */
public interface CloseableFactory {
    AutoCloseable open() throws Exception;
}
