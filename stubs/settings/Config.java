// Stand-in for the configuration type app.setup.ServiceBundle carries (its real class is not known); callers
// only hold a reference to it.
package settings;

public class Config {
}
