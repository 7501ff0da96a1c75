// Stand-in for sqflite's OperationResult (the result sink of a batched operation), under the name its callers
// use: a = success(result), m = error(details, message) (the code is always "sqlite_error").
package lb;

public interface c_2 {
    void a(Object result);

    void m(Object details, String message);
}
