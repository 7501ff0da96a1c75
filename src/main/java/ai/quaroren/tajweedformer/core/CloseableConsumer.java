package ai.quaroren.tajweedformer.core;

/** Receives the resource that SupportUtils.useCloseableSuspend opened, before it is handed back. */
public interface CloseableConsumer {
    void accept(AutoCloseable closeable) throws Exception;
}
