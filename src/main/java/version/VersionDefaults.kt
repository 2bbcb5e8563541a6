/*
 * Creates a new Version from 1, 0 and 0 on every call.
 */
package version

/**
 * Default values for [Version].
 */
object VersionDefaults {
    fun create(): Version = Version(1, 0, 0)
}
