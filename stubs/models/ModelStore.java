// Stand-in for the store a model's files come from as DispatchTask kind 3 closes it, under the name its callers use.
package models;

public interface ModelStore extends AutoCloseable {
    @Override
    void close() throws Exception;
}
