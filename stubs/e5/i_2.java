// Stand-in for the event a library hands to its listener in FailoverEvent kind 10 (library not identified).
package e5;

public class i_2 {
}
