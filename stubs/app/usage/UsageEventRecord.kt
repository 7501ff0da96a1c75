// Stand-in for the usage-event item that SupportUtils.toEventBundles turns into bundles (library role, no
// project caller): its type and time.
package app.usage

class UsageEventRecord(val eventType: Int, val timestamp: Long)
