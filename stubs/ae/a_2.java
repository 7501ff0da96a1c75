// Stand-in for an unidentified library type (R8 name ae.a_2, next to kotlinx.coroutines.sync's Mutex, ae.e_2) that
// app.zenbenex.ResumeContinuation keeps in a coroutine frame slot; no member of it is used anywhere.
package ae;

public class a_2 {
}
