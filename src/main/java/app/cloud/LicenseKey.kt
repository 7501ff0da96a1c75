package app.cloud

/** The SDK key as ModelClient names it: the same `qlk_v1_...` key that [ApiKey] parses. */
typealias LicenseKey = ApiKey
